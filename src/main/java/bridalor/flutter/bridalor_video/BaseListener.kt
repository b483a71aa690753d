/*
 * Serializes a named event with an optional payload and error into a JSON string and pushes it to
 * a Flutter event sink; subclasses fix the event type T and payload type.
 */
package bridalor.flutter.bridalor_video

import com.google.gson.Gson

import io.flutter.plugin.common.EventChannel

import bridalor.flutter.bridalor_video.dto.BaseMethodChannelEventType
import bridalor.flutter.bridalor_video.dto.MethodChannelEventDto
import bridalor.flutter.bridalor_video.dto.BridalorExceptionDto

open class BaseListener<T, DataType : BaseMethodChannelEventType?> {

    var events: EventChannel.EventSink? = null

    fun sendEvent(event: T, data: DataType?, code: Int? = null, e: Exception? = null) {
        val dto = MethodChannelEventDto(
            name = event.toString(),
            data = data,
            error = e?.let {
                BridalorExceptionDto(code = code, e = it)
            }
        )
        // With no sink attached the event is silently dropped.
        events?.success(Gson().toJson(dto))
    }
}
