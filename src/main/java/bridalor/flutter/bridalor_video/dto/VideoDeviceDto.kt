/*
 * Pairs a video device id with its label.
 */
package bridalor.flutter.bridalor_video.dto

data class VideoDeviceDto (
    val deviceId: String,
    val label: String
)
