/*
 * Enumerates remote-participant event kinds, with audio-track events and network quality first,
 * then the video-track events.
 */
package bridalor.flutter.bridalor_video.channel_events

enum class RemoteParticipantEvents {
    audioTrackSubscribed,
    audioTrackUnsubscribed,
    audioTrackEnabled,
    audioTrackDisabled,
    audioTrackPublished,
    audioTrackSubscriptionFailed,
    audioTrackUnpublished,
    audioTrackLevelUpdated,
    networkQualityLevelChanged,

    videoTrackSubscribed,
    videoTrackUnsubscribed,
    videoTrackEnabled,
    videoTrackDisabled,
    videoTrackPublished,
    videoTrackSubscriptionFailed,
    videoTrackUnpublished,

    /**
     * The only constant not tied to a track or to network quality.
     */
    error
}
