/*
 * Enumerates three video codecs: VP8, VP9 and H264.
 */
package bridalor.flutter.bridalor_video.dto

enum class VideoCodec {
    VP8,
    VP9,
    H264
}
