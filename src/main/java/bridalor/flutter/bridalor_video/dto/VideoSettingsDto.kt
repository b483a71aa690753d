/*
 * Wraps a list of video devices as one settings value.
 */
package bridalor.flutter.bridalor_video.dto

data class VideoSettingsDto(
    val devices: List<VideoDeviceDto>
)
