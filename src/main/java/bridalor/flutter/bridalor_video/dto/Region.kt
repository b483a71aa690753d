/*
 * Enum of three region constants, with no further data attached.
 */
package bridalor.flutter.bridalor_video.dto

enum class Region {
  Gll, De1, Ie1
}
