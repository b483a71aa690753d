/*
 * Turns OpenTok publisher callbacks for the local participant into LocalParticipantEvents, which
 * are sent through BaseListener's sendEvent. Each event carries the stream name and a
 * LocalParticipantDto built from the PublisherKit. When the stream is created, its id and
 * connection data are stored on the plugin instance. When it is destroyed, the listeners are
 * detached from the assigned publisher.
 */
package bridalor.flutter.bridalor_video

import android.util.Log
import com.opentok.android.BaseVideoRenderer
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Stream
import bridalor.flutter.bridalor_video.channel_events.LocalParticipantEvents
import bridalor.flutter.bridalor_video.dto.BaseMethodChannelEventType.MethodChannelLocalParticipantEventDto
import bridalor.flutter.bridalor_video.dto.LocalParticipantDto

class LocalPublisherListener : BaseListener<LocalParticipantEvents, MethodChannelLocalParticipantEventDto>(), PublisherKit.PublisherListener, PublisherKit.MuteListener {

    // Assigned by the owner so the listeners can be detached once the stream is destroyed
    var publisher: Publisher? = null
    val logTag = "LocalPublisherListener"

    override fun onError(publisherKit: PublisherKit, opentokError: OpentokError) {
        Log.d(logTag, "onError => error: $opentokError")
        // If the publisher has no stream, the name falls back to "destroyed". The SDK error code
        // and exception are passed along with the failure event.
        sendEvent(LocalParticipantEvents.videoTrackPublicationFailed, MethodChannelLocalParticipantEventDto(publisherKit.stream?.name
                ?: "destroyed", LocalParticipantDto(publisherKit)), opentokError.errorCode.errorCode, opentokError.exception)
    }

    override fun onStreamCreated(publisherKit: PublisherKit, stream: Stream) {
        Log.d(logTag, "onStreamCreated => stream id: ${stream.streamId}")
        // Makes the local renderer fill its view when it scales video.
        publisherKit.renderer.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL)
        // Safe calls mean nothing is stored when the plugin instance is null.
        BridalorProgrammableVideoPlugin.getInstance?.myStreamId = stream.streamId
        BridalorProgrammableVideoPlugin.getInstance?.myConnectionId = stream.connection.data
        sendEvent(LocalParticipantEvents.videoTrackPublished, MethodChannelLocalParticipantEventDto(stream.name, LocalParticipantDto(publisherKit)))
    }

    override fun onStreamDestroyed(publisherKit: PublisherKit, stream: Stream) {
        Log.d(logTag, "onStreamDestroyed => stream id: ${stream.streamId}")
        // Detaching works only if the owner set publisher beforehand. While it is null, both
        // listeners stay attached.
        publisher?.setPublisherListener(null)
        publisher?.setMuteListener(null)
        sendEvent(LocalParticipantEvents.videoTrackUnpublished, MethodChannelLocalParticipantEventDto(stream.name, LocalParticipantDto(publisherKit)))
    }

    override fun onMuteForced(publisherKit: PublisherKit) {
        Log.d(logTag, "onMuteForced")
        // A forced mute is reported to the channel as the audio track being disabled.
        sendEvent(LocalParticipantEvents.audioTrackDisabled, MethodChannelLocalParticipantEventDto(publisherKit.stream.name, LocalParticipantDto(publisherKit)))
    }
}
