/*
 * Drives each video plug-in method from the Dart side and checks its effects on the app. It covers
 * channel attach and detach, debug logging, connect options and audio focus, room, local and
 * remote track events, remote playback, audio output devices, cameras, platform views and
 * disconnect. Remote activity comes from peer sessions in the same room. Callbacks the plug-in
 * registered are read out with sdk() and called directly, and TaskRunnable with a selector fires
 * error and forced-mute callbacks. Most tests listen on a channel first, act, idle, and then
 * compare event names in order.
 */
package bridalor.flutter.bridalor_video

import android.content.Context
import android.hardware.camera2.CameraManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.view.ViewGroup
import app.concurrent.TaskRunnable
import com.opentok.android.AudioDeviceManager
import com.opentok.android.BaseAudioDevice
import com.opentok.android.Connection
import com.opentok.android.MuteForcedInfo
import com.opentok.android.OpentokError
import com.opentok.android.OpentokError.Domain.PublisherErrorDomain
import com.opentok.android.OpentokError.Domain.SubscriberErrorDomain
import com.opentok.android.Session
import com.opentok.android.SubscriberKit
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformViewFactory
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.util.ReflectionHelpers
import testsupport.idle

/** One test per job of the video plug-in, played from Dart with the SDK stand-in as the cloud. */
class VideoPluginJobsTest : VideoHost() {

    @Test
    fun attachesChannelsAndViewFactoryThenDetaches() {
        val log = listen("logging")
        // Listening on the other five channels makes the plug-in write one attach line per channel
        // to the logging channel.
        listOf("camera", "room", "remote", "local", "audio_notification").forEach { listen(it) }
        idle()
        // Each log line is cut between "=> " and " eventChannel attached", which leaves the
        // listener names in attach order.
        assertEquals(listOf("Logging", "Camera", "Room", "RemoteParticipant", "LocalParticipant", "AudioNotification"),
            log.values.map { it.toString().substringAfter("=> ").substringBefore(" eventChannel attached") })
        val registry = dart.engine.platformViewsController.registry
        // registerViewFactory returns false because the plug-in already registered this view type.
        assertFalse(registry.registerViewFactory("bridalor_video/views", object : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
            override fun create(context: Context?, viewId: Int, args: Any?) = throw AssertionError()
        }))
        val plugin = plugin
        // Destroying the activity clears the handler's activity. Detaching from the engine then
        // clears the singleton, after which Debug is no longer handled.
        app.pause().stop().destroy()
        assertNull(plugin.pluginHandler!!.activity)
        plugin.onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding(dart.app, dart.messenger, registry))
        assertNull(BridalorProgrammableVideoPlugin.getInstance)
        assertTrue(call("Debug", mapOf("native" to true, "audio" to true)).notImplemented)
    }

    @Test
    fun debugFlagsGateWhatReachesTheLoggingChannel() {
        val log = listen("logging")
        // Debug answers with the native flag it was given.
        assertEquals(false, call("Debug", mapOf("native" to false, "audio" to true)).value)
        call("GetAudioSettings")
        idle()
        // With native off and audio on, the audio listener logs but the method-call receive line
        // is missing. Flipping both flags below swaps which side logs.
        assertTrue(log.values.any { "AudioNotificationListener::getAudioSettings" in it.toString() })
        assertTrue(log.values.none { "received GetAudioSettings" in it.toString() })
        log.values.clear()
        call("Debug", mapOf("native" to true, "audio" to false))
        call("GetAudioSettings")
        idle()
        assertTrue(log.values.any { "PluginHandler::onMethodCall => received GetAudioSettings" in it.toString() })
        assertTrue(log.values.none { "AudioNotificationListener::" in it.toString() })
    }

    @Test
    fun connectTakesAudioFocusAndOpensTheConfiguredSession() {
        // The proxy, allow-list and encryption options are appended to the connect JSON and should
        // show up on the session.
        val reply = connect(extra = ""","setIpWhiteList":true,"proxyUrl":"https://proxy","encryptionSecret":"s3cret"""")
        assertEquals(room, reply.value)
        assertNotNull(shadowOf(audio).lastAudioFocusRequest)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertEquals("https://proxy", session.sdk<String>("proxyUrl"))
        assertEquals(true, session.sdk<Boolean>("ipWhitelist"))
        assertEquals("s3cret", session.sdk<String>("encryptionSecret"))
        // The token passed to Connect becomes the data of the session's own connection.
        assertEquals("me", session.sdk<Connection>("connection").data)
    }

    @Test
    fun roomEventsFollowTheOtherParticipant() {
        val events = listen("room")
        connect()
        val bob = peer("bob")
        // Bob publishes, unpublishes and leaves. This yields stream created, stream dropped and
        // participant disconnected, in that order.
        bob.unpublish(bob.publishCamera("bob-cam"))
        bob.disconnect()
        idle()
        // The reconnection callbacks have no peer-side trigger, so the registered listener is
        // fetched and called directly.
        val reconnection = session.sdk<Session.ReconnectionListener>("reconnectionListener")
        reconnection.onReconnecting(session)
        reconnection.onReconnected(session)
        assertEquals(listOf("connected", "onParticipantConnected", "onParticipantStreamCreated", "onParticipantStreamDropped",
            "onParticipantDisconnected", "reconnecting", "reconnected"), events.names())
        // The participant identity comes from the connection data, here the token "bob".
        assertEquals("bob", events.event("onParticipantConnected").getJSONObject("data")
            .getJSONObject("remoteParticipant").getString("bridalorIdentity"))
    }

    @Test
    fun localTrackIsPublishedToggledAndReleased() {
        connect()
        val local = listen("local")
        track()
        val publisher = plugin.localPublishers.getValue("cam")
        // A null errorCode means success. Both disable calls act on the publisher named cam.
        assertNull(call("LocalVideoTrackEnable", """{"trackId":"cam","enabled":false}""").errorCode)
        assertNull(call("LocalAudioTrackEnable", """{"trackId":"cam","enabled":false}""").errorCode)
        assertFalse(publisher.publishVideo || publisher.publishAudio)
        // Selector 13 on the publisher feeds a publish error, and selector 16 on the session feeds
        // a MuteForcedInfo, into the plug-in's callbacks.
        TaskRunnable(publisher, 13, OpentokError(PublisherErrorDomain, OpentokError.ErrorCode.PublisherUnableToPublish, "no")).run()
        TaskRunnable(session, 16, MuteForcedInfo()).run()
        // Release answers with a single null value and empties localPublishers.
        assertEquals(listOf(null), call("LocalVideoTrackRelease").values)
        idle()
        assertEquals(listOf("videoTrackPublished", "videoTrackPublicationFailed", "audioTrackDisabled", "videoTrackUnpublished"), local.names())
        // The failure carries 1500 as its code for the PublisherUnableToPublish error.
        assertEquals(1500, local.event("videoTrackPublicationFailed").getJSONObject("error").getInt("code"))
        assertTrue(plugin.localPublishers.isEmpty())
    }

    @Test
    fun remoteTrackChangesReachDart() {
        connect()
        val remote = listen("remote")
        val camera = peer("bob").publishCamera("bob-cam")
        val subscriber = subscribers.single()
        // Toggling the peer's flags off and then on produces the subscriber's disabled and enabled
        // events, video first and then audio.
        camera.publishVideo = false
        camera.publishVideo = true
        camera.publishAudio = false
        camera.publishAudio = true
        idle()
        // The audio-level, error (selector 18) and disconnect callbacks are called directly on the
        // subscriber, adding the last three events.
        subscriber.sdk<SubscriberKit.AudioLevelListener>("audioLevelListener").onAudioLevelUpdated(subscriber, 0.5f)
        TaskRunnable(subscriber, 18, OpentokError(SubscriberErrorDomain, OpentokError.ErrorCode.UnknownError, "odd")).run()
        subscriber.sdk<SubscriberKit.SubscriberListener>("subscriberListener").onDisconnected(subscriber)
        assertEquals(listOf("videoTrackSubscribed", "videoTrackDisabled", "videoTrackEnabled", "audioTrackDisabled",
            "audioTrackEnabled", "audioTrackLevelUpdated", "error", "videoTrackUnsubscribed"), remote.names())
        // The 0.5f level reaches Dart unchanged as 0.5.
        assertEquals(0.5, remote.event("audioTrackLevelUpdated").getJSONObject("data")
            .getJSONObject("remoteAudioTrack").getDouble("audioLevel"), 0.0)
    }

    @Test
    fun remoteAudioPlaybackIsSwitchedAndRead() {
        connect()
        peer("bob").publishCamera("bob-cam")
        val sid = subscribers.single().stream.streamId
        // Playback is read and switched by stream id, and it starts out enabled.
        assertEquals(true, call("IsRemoteAudioTrackPlaybackEnabled", mapOf("sid" to sid)).value)
        assertNull(call("RemoteAudioTrackEnable", """{"trackId":"$sid","enabled":false}""").errorCode)
        assertEquals(false, call("IsRemoteAudioTrackPlaybackEnabled", mapOf("sid" to sid)).value)
    }

    @Test
    fun audioOutputIsListedChosenAndFollowsDevices() {
        val shadow = shadowOf(audio)
        val speaker = device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2)
        shadow.setAvailableCommunicationDevices(listOf(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, 1), speaker))
        // Selecting the entry with id "2" makes the device whose id is 2 the communication device
        // and puts the audio device into SpeakerPhone mode.
        call("SetAudioSettings", """{"audioDevices":[{"id":"2","name":"n2","isBluetooth":false,"isSelected":true,"deviceType":"Speaker"}]}""")
        assertSame(speaker, audio.communicationDevice)
        assertEquals(BaseAudioDevice.OutputMode.SpeakerPhone, AudioDeviceManager.getAudioDevice().outputMode)
        val devices = JSONObject(call("GetAudioSettings").value as String).getJSONArray("audioDevices")
        // Each device is reduced to id:isSelected:deviceType, which shows the speaker selected
        // after the switch.
        assertEquals(listOf("1:false:Earpiece", "2:true:Speaker"), (0 until devices.length()).map { devices.getJSONObject(it) }
            .map { "${it["id"]}:${it["isSelected"]}:${it["deviceType"]}" })

        val notes = listen("audio_notification")
        track() // starts following audio route changes
        val headset = device(AudioDeviceInfo.TYPE_WIRED_HEADSET, 3)
        // Adding a wired headset with notification moves the communication route to it and sends
        // its name, n3, to Dart.
        shadow.addAvailableCommunicationDevice(headset, true)
        assertSame(headset, audio.communicationDevice)
        assertEquals("n3", notes.event("newConnectedDeviceAvailable").getJSONObject("data").getString("deviceName"))
        // Removing the headset reports a wired device as gone, and the notifications end with
        // audioDevicesChanged.
        shadow.removeAvailableCommunicationDevice(headset, true)
        assertTrue(notes.event("connectedDeviceUnavailable").getJSONObject("data").getBoolean("wired"))
        assertEquals("audioDevicesChanged", notes.names().last())
        val nextHeadset = device(AudioDeviceInfo.TYPE_WIRED_HEADSET, 4)
        shadow.addAvailableCommunicationDevice(nextHeadset, true) // the removed one no longer holds the route
        assertSame(nextHeadset, audio.communicationDevice)
    }

    @Test
    fun camerasAreListedAndThePublisherCameraCycles() {
        val cameras = shadowOf(dart.app.getSystemService(CameraManager::class.java))
        // Two cameras, ids 0 and 1. Both listing methods return the same JSON, with each id reused
        // as its label.
        listOf("0", "1").forEach { cameras.addCamera(it, ShadowCameraCharacteristics.newCameraCharacteristics()) }
        val expected = """{"devices":[{"deviceId":"0","label":"0"},{"deviceId":"1","label":"1"}]}"""
        assertEquals(expected, call("GetVideoDevices").value)
        assertEquals(expected, call("GetSources").value)
        track()
        val publisher = plugin.localPublishers.getValue("cam")
        // SetVideoDevice moves the publisher to camera 1. With only two cameras, SwitchCamera then
        // cycles back to 0.
        assertEquals(true, call("SetVideoDevice", """{"deviceId":"1","label":"1"}""").value)
        assertEquals("1", publisher.sdk<String>("cameraId"))
        assertEquals(true, call("SwitchCamera").value)
        assertEquals("0", publisher.sdk<String>("cameraId"))
    }

    @Test
    fun localAndRemoteViewsAreShownAndDisposed() {
        connect()
        track()
        peer("bob").publishCamera("bob-cam")
        val subscriber = subscribers.single()
        val views = dart.engine.platformViewsController
        // The creation arguments choose the content: isLocal hosts the cam publisher's view, and
        // remoteParticipantSid hosts that stream's subscriber view.
        val local = views.createView("bridalor_video/views", 1, mapOf("isLocal" to true))
        val remote = views.createView("bridalor_video/views", 2, mapOf("remoteParticipantSid" to subscriber.stream.streamId))
        assertSame(plugin.localPublishers.getValue("cam").view, (local.view as ViewGroup).getChildAt(0))
        assertSame(subscriber.view, (remote.view as ViewGroup).getChildAt(0))
        // A regular remote view sets the renderer's scale style to fill.
        assertEquals("STYLE_VIDEO_FILL", subscriber.renderer.sdk<Map<String, String>>("styles")["STYLE_VIDEO_SCALE"])
        // Disposing the platform view detaches the subscriber view from its host.
        remote.dispose()
        assertNull(subscriber.view.parent)
    }

    @Test
    fun disconnectLeavesTheRoomAndGivesBackAudio() {
        // The track is created before connecting and is published only once the session connects.
        track()
        val publisher = plugin.localPublishers.getValue("cam")
        val events = listen("room")
        connect()
        assertNotNull(publisher.stream) // published once connected
        // Disconnect answers true. It then unpublishes, empties localPublishers, abandons audio
        // focus and restores normal audio mode.
        assertEquals(true, call("Disconnect").value)
        idle()
        assertEquals(listOf("connected", "disconnected"), events.names())
        assertNull(publisher.stream)
        assertTrue(plugin.localPublishers.isEmpty())
        assertNotNull(shadowOf(audio).lastAbandonedAudioFocusRequest)
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        assertTrue(call("Teleport").notImplemented)
    }

    /** An output device named "n<id>" as the audio system lists it. */
    private fun device(type: Int, id: Int): AudioDeviceInfo = AudioDeviceInfoBuilder.newBuilder().setType(type).build().also {
        // Reflection reaches the port behind the built AudioDeviceInfo to set the role, name and
        // id.
        val port = ReflectionHelpers.getField<Any>(it, "mPort")
        ReflectionHelpers.setField(port, "mRole", 2) // AudioPort.ROLE_SINK
        ReflectionHelpers.setField(port, "mName", "n$id")
        // The id lives on the port handle, and it is the number that SetAudioSettings and
        // GetAudioSettings match as a string.
        ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(port, "mHandle"), "mId", id)
    }
}
