/*
 * Names five audio codecs as enum constants, in mixed letter case.
 */
package bridalor.flutter.bridalor_video.dto

enum class AudioCodec {
    G722,
    Opus,
    PCMU,
    PCMA,
    ISAC
}
