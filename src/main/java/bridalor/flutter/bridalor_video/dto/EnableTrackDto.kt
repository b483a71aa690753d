/*
 * Pairs a track identifier with the enabled state to apply to it.
 */
package bridalor.flutter.bridalor_video.dto

data class EnableTrackDto(val trackId: String, val enabled: Boolean)
