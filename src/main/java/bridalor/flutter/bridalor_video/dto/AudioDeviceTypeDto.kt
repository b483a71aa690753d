/*
 * Enumerates five audio device kinds, used as AudioDeviceDto.deviceType.
 */
package bridalor.flutter.bridalor_video.dto

enum class AudioDeviceTypeDto {
    Bluetooth,
    Wired,
    Speaker,
    Earpiece,
    Unknown
}
