/*
 * Bridges an OpenTok session's callbacks to typed room events sent through the inherited
 * sendEvent. setSession installs this object as the session, connection and reconnection listener,
 * and it must run before any stream arrives because it also supplies the context used to build
 * subscribers. Session callbacks update roomState, and each RoomEvents message carries a RoomDto
 * holding the current state and the first local publisher. Remote streams are tracked in the
 * subscribers list, which is filled by onStreamReceived and emptied by onStreamDropped. Local
 * publishers and the isMe checks come from the plugin singleton.
 */
package bridalor.flutter.bridalor_video

import android.content.Context
import android.util.Log

import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber

import bridalor.flutter.bridalor_video.channel_events.RoomEvents
import bridalor.flutter.bridalor_video.dto.BaseMethodChannelEventType
import bridalor.flutter.bridalor_video.dto.LocalParticipantDto
import bridalor.flutter.bridalor_video.dto.RemoteParticipantDto
import bridalor.flutter.bridalor_video.dto.RoomDto
import bridalor.flutter.bridalor_video.dto.RoomState

class SessionListener : BaseListener<RoomEvents, BaseMethodChannelEventType.MethodChannelRoomEventDto>(), Session.SessionListener, Session.ConnectionListener, Session.ReconnectionListener {
    private val TAG = "SessionListener"
    private var session: Session? = null
    private val subscribers: MutableList<Subscriber> = ArrayList()
    private lateinit var context: Context
    /**
     * Recomputed on every read from the first entry of the plugin's publisher map, so it is null
     * when no plugin instance or no publisher exists.
     */
    private val localParticipantDto: LocalParticipantDto?
        get() {
            val primaryLocalPublisher = localPublisher
            return if (primaryLocalPublisher != null) LocalParticipantDto(primaryLocalPublisher) else null
        }

    private val localPublisher: Publisher?
        get() {
            return BridalorProgrammableVideoPlugin.getInstance?.localPublishers?.values?.firstOrNull()
        }

    /**
     * A different session, or null, disconnects the previously held one first. Passing the same
     * session again only refreshes the context and listeners.
     */
    fun setSession(context: Context, session: Session?) {
        if (this.session != session) {
            this.session?.disconnect()
        }
        this.context = context
        this.session = session
        session?.let(::setListeners)
    }

    /**
     * These five codes count as losing the connection, so onError reports them as a disconnect
     * rather than a connect failure.
     */
    private fun isDisconnected(opentokError: OpentokError): Boolean {
        return opentokError.errorCode == OpentokError.ErrorCode.ConnectionDropped
                || opentokError.errorCode == OpentokError.ErrorCode.ConnectionFailed
                || opentokError.errorCode == OpentokError.ErrorCode.ConnectionTimedOut
                || opentokError.errorCode == OpentokError.ErrorCode.ConnectionRefused
                || opentokError.errorCode == OpentokError.ErrorCode.SessionDisconnected
    }

    private fun setListeners(session: Session) {
        session.setSessionListener(this)
        session.setConnectionListener(this)
        session.setReconnectionListener(this)
    }

    internal fun debug(msg: String) {
        Log.d(TAG, msg)
    }

    /**
     * Returns the same list object that the stream callbacks modify, typed read-only.
     */
    val allSubscribers: List<Subscriber>
        get() = subscribers
    val connectedSession: Session?
        get() = session
    /**
     * Starts as disconnected and is changed only by the connect, disconnect and reconnect
     * callbacks. Every outgoing RoomDto carries its value at send time.
     */
    private var roomState = RoomState.disconnected
    val connectionRoomState: RoomState?
        get() = roomState

    init {
        session?.let(::setListeners)
    }

    override fun onConnected(session: Session) {
        debug("onConnected => session id is '" + session.sessionId + "'")
        // Adopts the session when a connection completes without setSession having stored one, so
        // publish and unpublish have a target.
        if (this.session == null) {
            this.session = session
            setListeners(session)
        }
        // Only the first local publisher is published automatically. An empty map publishes
        // nothing.
        BridalorProgrammableVideoPlugin.getInstance?.localPublishers
                ?.let { if (it.isNotEmpty()) session.publish(BridalorProgrammableVideoPlugin.getInstance?.localPublishers?.values?.first()) }
        // The state is set before sending so the connected event reports connected.
        roomState = RoomState.connected
        sendEvent(RoomEvents.connected, BaseMethodChannelEventType.MethodChannelRoomEventDto(RoomDto(session, roomState, localParticipantDto)))
    }

    override fun onDisconnected(session: Session) {
        // Clearing the session first makes later publish and unpublish calls no-ops until a new
        // session is set or connected.
        this.session = null
        debug("onDisconnected => session id is '" + session.sessionId + "'")
        roomState = RoomState.disconnected
        sendEvent(RoomEvents.disconnected, BaseMethodChannelEventType.MethodChannelRoomEventDto(RoomDto(session, roomState, localParticipantDto)))
    }

    override fun onConnectionCreated(session: Session, connection: Connection) {
        debug("onConnectionCreated => session id is '" + session.sessionId + "'" + ", connection id is '" + connection.connectionId + "', connection data is '" + connection.data + "'")
        // Connections the plugin recognises as its own produce no participant event.
        if (BridalorProgrammableVideoPlugin.getInstance?.isMe(
                        connection.data,
                        connection.data) == true) {
            debug("onConnectionCreated => connection is mine. Connection id '" + connection.connectionId + "'")
            return
        }
        sendEvent(RoomEvents.onParticipantConnected, BaseMethodChannelEventType.MethodChannelRoomEventDto(RoomDto(session, roomState, localParticipantDto), remoteParticipant = RemoteParticipantDto(connection)))
    }

    override fun onConnectionDestroyed(session: Session, connection: Connection) {
        debug("onConnectionDestroyed => session id is '" + session.sessionId + "'" + ", connection id is '" + connection.connectionId + "', connection data is '" + connection.data + "'")
        sendEvent(RoomEvents.onParticipantDisconnected, BaseMethodChannelEventType.MethodChannelRoomEventDto(RoomDto(session, roomState, localParticipantDto), remoteParticipant = RemoteParticipantDto(connection)))
    }

    override fun onError(session: Session, opentokError: OpentokError) {
        debug("onError => session id is '" + session.sessionId + "'"
                + ", error is " + opentokError.message
                + ", code is " + opentokError.errorCode
                + ", exception is " + opentokError.exception
                + ", domain is " + opentokError.errorDomain)
        // For example, ConnectionDropped goes through onDisconnected and emits disconnected with
        // the session cleared. Any other code is sent as connectFailure together with its numeric
        // code and exception.
        if (isDisconnected(opentokError)) {
            onDisconnected(session)
            return;
        }
        sendEvent(RoomEvents.connectFailure, BaseMethodChannelEventType.MethodChannelRoomEventDto(RoomDto(session, roomState, localParticipantDto)), opentokError.errorCode.errorCode, opentokError.exception)
    }

    override fun onReconnected(session: Session) {
        // Same adoption as in onConnected, in case the session reference was cleared, for instance
        // by a disconnect-class error.
        if (this.session == null) {
            this.session = session
            setListeners(session)
        }
        roomState = RoomState.connected
        debug("onReconnected => session id is '" + session.sessionId + "'")
        sendEvent(RoomEvents.reconnected, BaseMethodChannelEventType.MethodChannelRoomEventDto(RoomDto(session, roomState, localParticipantDto)))
    }

    override fun onReconnecting(session: Session) {
        debug("onReconnecting => session id is '" + session.sessionId + "'")
        roomState = RoomState.reconnecting
        sendEvent(RoomEvents.reconnecting, BaseMethodChannelEventType.MethodChannelRoomEventDto(RoomDto(session, roomState, localParticipantDto)))
    }

    override fun onStreamDropped(session: Session, stream: Stream) {
        debug("onStreamDropped => session id is '" + session.sessionId
                + "'" + ", stream id is '" + stream.streamId
                + "', stream type was '" + stream.streamVideoType + "'")
        // The local participant's own stream has no subscriber entry, so it is skipped.
        if (BridalorProgrammableVideoPlugin.getInstance?.isMe(stream.streamId) == true) {
            return;
        }
        // Matching is by stream id alone. An unknown stream sends no event.
        val subscriber = subscribers.firstOrNull { it.stream.streamId == stream.streamId }
        subscriber?.let {
            subscribers.remove(it)
            // Detaching all four listeners stops the plugin's subscriber listener from receiving
            // callbacks for the removed subscriber.
            it.setSubscriberListener(null)
            it.setStreamListener(null)
            it.setVideoListener(null)
            it.setAudioLevelListener(null)
            sendEvent(RoomEvents.onParticipantStreamDropped, BaseMethodChannelEventType.MethodChannelRoomEventDto(RoomDto(session, roomState, localParticipantDto), remoteParticipant = RemoteParticipantDto(it)))
        }
    }

    override fun onStreamReceived(session: Session, stream: Stream) {
        debug("onStreamReceived => session id is '" + session.sessionId + "'" +
                ", stream id is '" + stream.streamId + "'" +
                ", stream name is '" + stream.name + "'" +
                ", \n" +
                "            stream type was '" + stream.streamVideoType + "'" +
                " stream connection data is '" + stream.connection.data + "'" + "\n" +
                "            my connection ID is '" + BridalorProgrammableVideoPlugin.getInstance?.myConnectionId + "'")
        // Skips streams whose connection data or stream id the plugin reports as its own, so the
        // user never subscribes to themselves.
        if (BridalorProgrammableVideoPlugin.getInstance?.isMe(stream.connection.data, stream.streamId) == true) {
            debug("onStreamReceived => stream is mine. Stream id '" + stream.streamId + "'")
            return;
        }

        val streamType = stream.streamVideoType
        // A subscriber is replaced when it has the same stream id or comes from the same
        // connection data, and also has the same video type. For example, a participant who
        // republishes the camera under a new stream id replaces the old camera subscriber. A
        // screen stream from that connection differs in type, so it is kept alongside.
        val existingSubscriber = subscribers.firstOrNull { (it.stream.streamId == stream.streamId || it.stream.connection.data == stream.connection.data) && it.stream.streamVideoType == streamType }
        existingSubscriber?.let {
            debug("onStreamReceived => subscriber already exists. Remove existing subscriber. Stream id '" + stream.streamId + "'")
            // Goes through onStreamDropped with the old stream, so a dropped event is sent before
            // the created event for the new stream.
            onStreamDropped(session, it.stream)
        }
        // Uses the context from setSession. Because it is lateinit, this throws if setSession was
        // never called.
        val subscriber = Subscriber.Builder(context, stream).build()
        // One shared plugin listener handles subscriber, stream, video and audio-level callbacks
        // for every remote stream.
        subscriber.setSubscriberListener(BridalorProgrammableVideoPlugin.getInstance?.subscriberListener)
        subscriber.setStreamListener(BridalorProgrammableVideoPlugin.getInstance?.subscriberListener)
        subscriber.setVideoListener(BridalorProgrammableVideoPlugin.getInstance?.subscriberListener)
        subscriber.setAudioLevelListener(BridalorProgrammableVideoPlugin.getInstance?.subscriberListener)
        // Asks for 20 frames per second for each remote video.
        subscriber.preferredFrameRate = 20F
        session.subscribe(subscriber)
        // Added only after subscribe, so the list holds subscribers that have been handed to the
        // session.
        subscribers.add(subscriber)
        sendEvent(RoomEvents.onParticipantStreamCreated, BaseMethodChannelEventType.MethodChannelRoomEventDto(RoomDto(session, roomState, localParticipantDto), remoteParticipant = RemoteParticipantDto(subscriber)))
    }

    /**
     * Does nothing while no session is held.
     */
    fun publish(publisher: Publisher) {
        session?.publish(publisher)
    }

    fun unpublish(publisher: Publisher) {
        session?.unpublish(publisher)
    }

}
