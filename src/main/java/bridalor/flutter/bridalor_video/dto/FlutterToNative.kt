/*
 * Lists the method names that can be invoked across the channel, each exposed as a string name
 * through channelMethodName.
 */
package bridalor.flutter.bridalor_video.dto

import java.util.Locale

enum class FlutterToNative {
    Debug,
    Connect,
    Disconnect,
    SetAudioSettings,
    GetAudioSettings,
    GetVideoDevices,
    SetVideoDevice,
    LocalAudioTrackEnable,
    LocalVideoTrackCreate,
    LocalVideoTrackEnable,
    LocalVideoTrackPublish,
    RemoteAudioTrackEnable,
    IsRemoteAudioTrackPlaybackEnabled,
    SwitchCamera,
    GetSources,
    GetStats,
    LocalVideoTrackUnpublish,
    LocalVideoTrackRelease,
    RemoteAudioTrackEnablePlayback,
    RemoteAudioTrackIsPlaybackEnabled,
    CameraCapturerSetTorch;


    /**
     * Uppercases only the first character, using the root locale so the result does not depend on
     * the device language. Every constant already starts with a capital, so Connect stays
     * "Connect".
     */
    val channelMethodName: String get() {
        return name.replaceFirstChar { it.titlecase(Locale.ROOT) }
    }
}
