/*
 * Read-only record of one audio device; only companionDeviceId may be null.
 */
package bridalor.flutter.bridalor_video.dto

data class AudioDeviceDto(
    val id: String,
    val name: String,
    val isBluetooth: Boolean,
    val companionDeviceId: String?,
    val isSelected: Boolean,
    val deviceType: AudioDeviceTypeDto
)
