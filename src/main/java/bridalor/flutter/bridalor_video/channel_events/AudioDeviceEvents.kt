/*
 * Lists the three audio-device event kinds as camel-case enum constants.
 */
package bridalor.flutter.bridalor_video.channel_events

enum class AudioDeviceEvents {
    audioDevicesChanged,
    newConnectedDeviceAvailable,
    connectedDeviceUnavailable
}
