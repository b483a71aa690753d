/*
 * Enumerates seven local-participant event kinds covering audio and video track publication and
 * network quality.
 */
package bridalor.flutter.bridalor_video.channel_events

enum class LocalParticipantEvents {
    audioTrackPublished,
    audioTrackPublicationFailed,
    audioTrackDisabled,
    videoTrackPublished,
    videoTrackUnpublished,
    videoTrackPublicationFailed,
    networkQualityLevelChanged,
}
