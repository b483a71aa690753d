/*
 * Carries an error code and message, filling nulls with -1 and "Unknown error".
 */
package bridalor.flutter.bridalor_video.dto

data class BridalorExceptionDto(
    val code: Int,
    val message: String,
) {
    constructor(code: Int?, e: Exception?) : this(
        code = code ?: -1,
        message = e?.message ?:  "Unknown error"
    )
}
