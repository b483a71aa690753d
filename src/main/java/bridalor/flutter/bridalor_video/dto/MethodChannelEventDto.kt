/*
 * Wraps one named event with an optional payload and an optional error.
 */
package bridalor.flutter.bridalor_video.dto

data class MethodChannelEventDto<T>(val name:String, val data: T?, val error: BridalorExceptionDto?)
