/*
 * Checks the rules behind the plug-in's methods. Connect is refused when audio focus fails or the
 * options are not JSON, and it is not repeated once connected. Missing parameters and unknown
 * tracks get error codes. A track name is published only once. Session errors become connect
 * failures unless the connection dropped. The plug-in's own connection is skipped, and a second
 * stream replaces a subscriber. WebRTC errors resubscribe, and audio levels are throttled per
 * stream. Views are mocked, left empty or fitted for screen share.
 */
package bridalor.flutter.bridalor_video

import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import app.concurrent.TaskRunnable
import com.opentok.android.OpentokError
import com.opentok.android.OpentokError.Domain.SessionErrorDomain
import com.opentok.android.OpentokError.Domain.SubscriberErrorDomain
import com.opentok.android.OpentokError.ErrorCode
import com.opentok.android.SubscriberKit
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testsupport.idle

/** The checks the plug-in's jobs rest on: refusals, error codes, skipped and replaced streams, throttling, views. */
class VideoPluginRulesTest : VideoHost() {

    @Test
    fun connectIsRefusedWhileAudioIsBusyOrOptionsAreBadAndNotRepeated() {
        // A failed focus request makes Connect answer error code 1 and leaves no session.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        assertEquals("1", connect().errorCode) // ActiveCall
        assertNull(plugin.sessionListener.connectedSession)
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        assertEquals("2", call("Connect", "not json").errorCode) // InitError
        assertNull(plugin.sessionListener.connectedSession)
        connect()
        val first = session
        // A second Connect answers with the room name and keeps the same session object.
        assertEquals(room, connect().value) // already connected
        assertSame(first, session)
    }

    @Test
    fun missingParametersAreReported() {
        // When either flag is missing the answer is code 4 and neither flag is applied, so
        // nativeDebug stays true.
        assertEquals("4", call("Debug", mapOf("native" to false)).errorCode)
        assertEquals("4", call("Debug", mapOf("audio" to true)).errorCode)
        assertTrue(plugin.nativeDebug) // neither flag applied
        assertEquals("MISSING_PARAMS", call("LocalVideoTrackCreate", mapOf("enable" to true)).errorCode)
        // The message names the missing parameter.
        assertEquals("MISSING_PARAMS" to "The parameter 'enable' was not given",
            call("LocalVideoTrackCreate", mapOf("name" to "cam")).run { errorCode to errorMessage })
        assertTrue(plugin.localPublishers.isEmpty())
        assertEquals("MISSING_PARAMS", call("IsRemoteAudioTrackPlaybackEnabled", mapOf("other" to 1)).errorCode)
    }

    @Test
    fun callsForAMissingTrackAnswerNotFound() {
        // Local track calls answer 3 for an unknown track id, while the remote calls answer
        // NOT_FOUND.
        assertEquals("3", call("LocalVideoTrackEnable", """{"trackId":"cam","enabled":true}""").errorCode)
        assertEquals("3", call("LocalAudioTrackEnable", """{"trackId":"cam","enabled":true}""").errorCode)
        assertEquals("NOT_FOUND", call("RemoteAudioTrackEnable", """{"trackId":"x","enabled":false}""").errorCode)
        assertEquals("NOT_FOUND", call("IsRemoteAudioTrackPlaybackEnabled", mapOf("sid" to "x")).errorCode)
    }

    @Test
    fun aTrackNameIsPublishedOnce() {
        connect()
        val local = listen("local")
        track()
        val publisher = plugin.localPublishers.getValue("cam")
        // A second create with the same name keeps the single publisher and sends no second
        // published event.
        track()
        assertSame(publisher, plugin.localPublishers.values.single())
        assertEquals(listOf("videoTrackPublished"), local.names())
    }

    @Test
    fun sessionErrorsAreConnectFailuresUnlessTheConnectionIsGone() {
        connect()
        val events = listen("room")
        val session = session
        // Selector 14 on the session feeds a session error. An unknown error becomes
        // connectFailure with code -1 and keeps the session. ConnectionDropped instead sends
        // disconnected and clears it.
        TaskRunnable(session, 14, OpentokError(SessionErrorDomain, ErrorCode.UnknownError, "odd")).run()
        assertNotNull(plugin.sessionListener.connectedSession)
        TaskRunnable(session, 14, OpentokError(SessionErrorDomain, ErrorCode.ConnectionDropped, "gone")).run()
        assertEquals(listOf("connectFailure", "disconnected"), events.names())
        assertEquals(-1, events.event("connectFailure").getJSONObject("error").getInt("code"))
        assertNull(plugin.sessionListener.connectedSession)
    }

    @Test
    fun ownConnectionsAndStreamsAreSkipped() {
        connect("me")
        track()
        val events = listen("room")
        peer("me").publishCamera("me-too") // the same participant, joined a second time
        peer("bob").publishCamera("bob-cam")
        // Only bob's connection and stream produce events and a subscriber. The second session
        // whose data is also "me" is skipped.
        assertEquals(listOf("onParticipantConnected", "onParticipantStreamCreated"), events.names())
        assertEquals("bob", subscribers.single().stream.connection.data)
    }

    @Test
    fun aSecondStreamOfTheSameConnectionReplacesItsSubscriber() {
        connect()
        val bob = peer("bob")
        bob.publishCamera("first")
        val events = listen("room")
        // Bob's second stream drops the subscriber of the first stream and then creates one for
        // the new stream.
        bob.publishCamera("second")
        assertEquals("second", subscribers.single().stream.name)
        assertEquals(listOf("onParticipantStreamDropped", "onParticipantStreamCreated"), events.names())
    }

    @Test
    fun aSubscriberWebRtcErrorResubscribesReplacingTheStream() {
        connect()
        peer("bob").publishCamera("bob-cam")
        val events = listen("room")
        val remote = listen("remote")
        val old = subscribers.single()
        // Selector 18 feeds a subscriber error. An unknown error keeps the subscriber. A WebRTC
        // error replaces it with a new subscriber on the same stream and clears the old one's
        // listener, and each error is also sent to Dart.
        TaskRunnable(old, 18, OpentokError(SubscriberErrorDomain, ErrorCode.UnknownError, "odd")).run()
        assertSame(old, subscribers.single())
        TaskRunnable(old, 18, OpentokError(SubscriberErrorDomain, ErrorCode.SubscriberWebRTCError, "rtc")).run()
        idle()
        val now = subscribers.single()
        assertNotSame(old, now)
        assertEquals(old.stream.streamId, now.stream.streamId)
        assertNull(old.sdk<Any?>("subscriberListener"))
        assertEquals(listOf("onParticipantStreamDropped", "onParticipantStreamCreated"), events.names())
        assertEquals(listOf("error", "error", "videoTrackSubscribed"), remote.names())
    }

    @Test
    fun audioLevelsReachDartAtMostEvery200MsPerStream() {
        connect()
        peer("ann").publishCamera("ann-cam")
        peer("bob").publishCamera("bob-cam")
        val remote = listen("remote")
        val (ann, bob) = subscribers
        fun level(s: SubscriberKit, v: Float) = s.sdk<SubscriberKit.AudioLevelListener>("audioLevelListener").onAudioLevelUpdated(s, v)
        level(ann, 0.25f)
        level(ann, 0.5f)
        level(bob, 0.75f)
        // Ann's second level, within 200 ms, is dropped. Bob's level is kept because his stream is
        // counted on its own. After 250 ms, Ann's next level passes, giving 0.25, 0.75 and 1.0.
        Thread.sleep(250)
        level(ann, 1f)
        assertEquals(listOf(0.25, 0.75, 1.0), remote.json().map {
            it.getJSONObject("data").getJSONObject("remoteAudioTrack").getDouble("audioLevel")
        })
    }

    @Test
    fun viewsAreMockedFittedForScreenShareOrLeftEmpty() {
        connect()
        peer("bob").publishCamera("bob-cam")
        val subscriber = subscribers.single()
        val sid = subscriber.stream.streamId
        fun view(id: Int, args: Map<String, Any>): ViewGroup =
            dart.engine.platformViewsController.createView("bridalor_video/views", id, args).view as ViewGroup
        fun ViewGroup.child(): View? = if (childCount == 0) null else getChildAt(0)
        // isMock yields a MockView. A plain local view and a remote view with an unknown sid stay
        // empty.
        assertTrue(view(1, mapOf("isMock" to true, "isLocal" to true)).child() is MockView)
        assertNull(view(2, mapOf("isLocal" to true)).child())
        assertNull(view(3, mapOf("remoteParticipantSid" to "x")).child())
        view(4, mapOf("remoteParticipantSid" to sid, "isScreenSharingTrack" to true))
        // A screen-sharing view switches the renderer's scale style to fit.
        assertEquals("STYLE_VIDEO_FIT", subscriber.renderer.sdk<Map<String, String>>("styles")["STYLE_VIDEO_SCALE"])
        val again = view(5, mapOf("remoteParticipantSid" to sid)) // the view moves to its new host
        assertSame(again, subscriber.view.parent)
    }
}
