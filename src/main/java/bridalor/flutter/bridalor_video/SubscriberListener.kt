/*
 * Turns OpenTok subscriber callbacks into remote-participant events sent through the inherited
 * sendEvent. Most callbacks log through the plugin singleton's debug, skip streams that isMe
 * reports as the local user's, then pack the stream name, a RemoteParticipantDto and, where
 * relevant, an audio or video track DTO into one MethodChannelRemoteParticipantEventDto. Connect
 * and reconnect both report videoTrackSubscribed, and disconnect also detaches the subscriber's
 * view. Audio level updates are throttled per stream id through a map of last send times held
 * across calls. On a WebRTC error with a connected session, the session listener's
 * onStreamReceived is run again before the error is reported.
 */
package bridalor.flutter.bridalor_video

import android.view.ViewGroup
import com.opentok.android.OpentokError
import com.opentok.android.SubscriberKit
import java.util.Date
import bridalor.flutter.bridalor_video.BridalorProgrammableVideoPlugin.Companion.getInstance
import bridalor.flutter.bridalor_video.channel_events.RemoteParticipantEvents
import bridalor.flutter.bridalor_video.dto.BaseMethodChannelEventType.MethodChannelRemoteParticipantEventDto
import bridalor.flutter.bridalor_video.dto.RemoteAudioTrackDto
import bridalor.flutter.bridalor_video.dto.RemoteParticipantDto
import bridalor.flutter.bridalor_video.dto.RemoteVideoTrackDto

class SubscriberListener() :
    BaseListener<RemoteParticipantEvents, MethodChannelRemoteParticipantEventDto>(),
    SubscriberKit.SubscriberListener,
    SubscriberKit.VideoListener,
    SubscriberKit.StreamListener,
    SubscriberKit.AudioLevelListener {
    /**
     * Maps each stream id to the time its last audioTrackLevelUpdated event was sent; it is read
     * and written only by onAudioLevelUpdated.
     */
    private var lastAudioLevelUpdateTimestamp = mutableMapOf<String, Date>();

    // SubscriberListener

    override fun onConnected(subscriberKit: SubscriberKit) {
        getInstance?.debug("${this::class} onConnected => subscriber id is '${subscriberKit.stream.streamId}'")

        // if I am the Subscriber, dont send the event
        val isMe = getInstance?.isMe(subscriberKit.stream.streamId) ?: false
        // With no plugin instance, isMe falls back to false, so the event is still sent.
        if (isMe) return

        val track = RemoteVideoTrackDto(subscriberKit.stream)
        sendEvent(RemoteParticipantEvents.videoTrackSubscribed, MethodChannelRemoteParticipantEventDto(
            subscriberKit.stream.name,
            RemoteParticipantDto(subscriberKit),
            null,
            track))
    }

    override fun onDisconnected(subscriberKit: SubscriberKit) {
        getInstance?.debug("${this::class} onDisconnected => subscriber id is '${subscriberKit.stream.streamId}'")

        // if I am the Subscriber, dont send the event
        val isMe = getInstance?.isMe(subscriberKit.stream.connection.data, subscriberKit.stream.streamId) ?: false
        // Unlike the other callbacks, this check also passes the stream's connection data to isMe.
        if (isMe) return


        // Detaches the subscriber's view from its parent so it no longer stays in the layout; a
        // null view or a parent that is not a ViewGroup is skipped.
        subscriberKit.view?.apply {
            (parent as? ViewGroup)?.removeView(this)
        }

        // Only the name and participant are sent here; no track DTO is attached.
        sendEvent(RemoteParticipantEvents.videoTrackUnsubscribed, MethodChannelRemoteParticipantEventDto(
            subscriberKit.stream.name,
            RemoteParticipantDto(subscriberKit)))
    }

    /**
     * There is no isMe check here, and the event is the same videoTrackSubscribed that onConnected
     * sends.
     */
    override fun onReconnected(subscriberKit: SubscriberKit) {
        getInstance?.debug("${this::class} onReconnected => subscriber id is '${subscriberKit.stream?.streamId}'")

        val track = RemoteVideoTrackDto(subscriberKit.stream)
        sendEvent(RemoteParticipantEvents.videoTrackSubscribed, MethodChannelRemoteParticipantEventDto(
            subscriberKit.stream.name,
            RemoteParticipantDto(subscriberKit),
            null,
            track))
    }

    override fun onError(subscriberKit: SubscriberKit, opentokError: OpentokError) {
        getInstance?.debug("${this::class} onError => subscriber id is '${subscriberKit.stream.streamId}' error: ${opentokError.message}")

        // if I am the Subscriber, dont send the event
        val isMe = getInstance?.isMe(subscriberKit.stream.streamId) ?: false
        if (isMe) return

        // if it is a subscriber WebRTC error *and* we are already connected (have a session), we assume a stream was not received
        // so we re-trigger onStreamReceived with the connected session
        val onStreamReceivedNotCalledError = getInstance?.sessionListener?.connectedSession != null
                && opentokError.errorCode === OpentokError.ErrorCode.SubscriberWebRTCError

        // Both conditions must hold: a connected session in the session listener and a
        // SubscriberWebRTCError code. For example, a WebRTC error before the session connects, or
        // any other error code, only sends the error event.
        if (onStreamReceivedNotCalledError) {
            getInstance?.sessionListener?.onStreamReceived(
                getInstance?.sessionListener?.connectedSession!!,
                subscriberKit.stream
            )
        }

        // send the error event last
        sendEvent(RemoteParticipantEvents.error, MethodChannelRemoteParticipantEventDto(
            subscriberKit.stream.name,
            RemoteParticipantDto(subscriberKit)),
            opentokError.errorCode.errorCode,
            Exception(opentokError.message)
        )
    }


    // VideoListener
    override fun onVideoDataReceived(kit: SubscriberKit?) {
    }

    /**
     * The reason is only logged; the event carries a video track built from the stream, with the
     * audio slot null.
     */
    override fun onVideoDisabled(subscriberKit: SubscriberKit, reason: String) {
        getInstance?.debug("${this::class} onVideoDisabled => subscriber id is '${subscriberKit.stream.streamId}' reason: $reason")

        // if I am the Subscriber, dont send the event
        val isMe = getInstance?.isMe(subscriberKit.stream.streamId) ?: false
        if (isMe) return


        sendEvent(RemoteParticipantEvents.videoTrackDisabled, MethodChannelRemoteParticipantEventDto(
            subscriberKit.stream.name,
            RemoteParticipantDto(subscriberKit),
            null,
            RemoteVideoTrackDto(subscriberKit.stream)))
    }

    override fun onVideoEnabled(subscriberKit: SubscriberKit, reason: String) {
        getInstance?.debug("${this::class} onVideoEnabled => subscriber id is '${subscriberKit.stream.streamId}' reason: $reason")

        // if I am the Subscriber, dont send the event
        val isMe = getInstance?.isMe(subscriberKit.stream.streamId) ?: false
        if (isMe) return


        sendEvent(RemoteParticipantEvents.videoTrackEnabled, MethodChannelRemoteParticipantEventDto(
            subscriberKit.stream.name,
            RemoteParticipantDto(subscriberKit),
            null,
            RemoteVideoTrackDto(subscriberKit.stream)))
    }

    /**
     * Disable warnings and their lifting send no event.
     */
    override fun onVideoDisableWarning(kit: SubscriberKit?) {
    }

    override fun onVideoDisableWarningLifted(kit: SubscriberKit?) {
    }


    // Audio Level Listener
    override fun onAudioLevelUpdated(subscriberKit: SubscriberKit, audioLevel: Float) {
        val streamId = subscriberKit.stream.streamId

        val isMe = getInstance?.isMe(subscriberKit.stream.streamId) ?: false
        if (isMe) return

        // throtle audio
        val now = Date();
        // With no earlier entry, Int.MAX_VALUE (about 2.1 billion ms) is the baseline, and epoch
        // milliseconds are far larger, so the first update for a stream passes the check.
        val diffTime = now.time - (lastAudioLevelUpdateTimestamp[streamId]?.time ?: Int.MAX_VALUE.toLong())

        // Only the time of a sent update is stored. After a send at 0 ms, updates at 150 ms (diff
        // 150) are dropped and one at 250 ms (diff 250) is sent, which allows about five events
        // per second per stream.
        if (diffTime > 200) {
            lastAudioLevelUpdateTimestamp[streamId] = now

            // Only this event passes the level into RemoteAudioTrackDto; the enable and disable
            // events use the one-argument form.
            sendEvent(RemoteParticipantEvents.audioTrackLevelUpdated, MethodChannelRemoteParticipantEventDto(
                subscriberKit.stream.name,
                RemoteParticipantDto(subscriberKit),
                RemoteAudioTrackDto(subscriberKit, audioLevel)))
        }
    }


    // Audio Listener
    override fun onAudioDisabled(subscriberKit: SubscriberKit) {
        getInstance?.debug("${this::class} onAudioDisabled => subscriber id is '${subscriberKit.stream.streamId}'")

        // if I am the Subscriber, dont send the event
        val isMe = getInstance?.isMe(subscriberKit.stream.streamId) ?: false
        if (isMe) return


        // The audio track goes in the third slot, and no video track is passed.
        sendEvent(RemoteParticipantEvents.audioTrackDisabled, MethodChannelRemoteParticipantEventDto(
            subscriberKit.stream.name,
            RemoteParticipantDto(subscriberKit),
            RemoteAudioTrackDto(subscriberKit)))
    }

    override fun onAudioEnabled(subscriberKit: SubscriberKit) {
        getInstance?.debug("${this::class} onAudioEnabled => subscriber id is '${subscriberKit.stream.streamId}'")

        // if I am the Subscriber, dont send the event
        val isMe = getInstance?.isMe(subscriberKit.stream.streamId) ?: false
        if (isMe) return


        sendEvent(RemoteParticipantEvents.audioTrackEnabled, MethodChannelRemoteParticipantEventDto(
            subscriberKit.stream.name,
            RemoteParticipantDto(subscriberKit),
            RemoteAudioTrackDto(subscriberKit)))
    }


}
