/*
 * Wraps a list of AudioDeviceDto entries, possibly empty, as one value.
 */
package bridalor.flutter.bridalor_video.dto

data class AudioSettingsDto(val audioDevices: List<AudioDeviceDto>)
