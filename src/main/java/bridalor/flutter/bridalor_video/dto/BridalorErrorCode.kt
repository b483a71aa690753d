package bridalor.flutter.bridalor_video.dto

/**
 * Error codes the plug-in sends to Dart, as the text of code.
 */
enum class BridalorErrorCode(val code: Int) {
    ActiveCall(1),
    InitError(2),
    NotFound(3),
    MissingParams(4)
}
