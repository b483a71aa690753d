/*
 * Enumerates twelve room-level event kinds: connection lifecycle, participant and stream changes,
 * recording, and dominant speaker.
 */
package bridalor.flutter.bridalor_video.channel_events

enum class RoomEvents {
    connectFailure,
    connected,
    disconnected,
    onParticipantConnected,
    onParticipantDisconnected,
    onParticipantStreamCreated,
    onParticipantStreamDropped,
    reconnected,
    reconnecting,
    recordingStarted,
    recordingStopped,
    dominantSpeakerChanged;
}
