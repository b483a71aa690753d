/*
 * Drives DropInService under Robolectric through the Flutter bridge. A DartSide messenger sends
 * method calls on the drop-in channel, and toDart records each call the service sends back. Each
 * test first backgrounds the app, loads translations with setUnitConfig, asks the bridge to start
 * the service, and then runs the recorded start intent through a ServiceController. start() reuses
 * that controller, so later intents, including those saved in notification PendingIntents, reach
 * the same service instance, which tearDown destroys.
 */
package com.nortalia.app.services

import android.app.*
import android.content.Intent
import com.google.gson.Gson
import com.nortalia.app.util.flutterbridge.FlutterMethodChannel
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import testsupport.*

@RunWith(RobolectricTestRunner::class)
class DropInServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val dropIn = "com.nortalia.app/services/dropin"
    private lateinit var dart: DartSide
    // Every call the service sends to Dart on the drop-in channel, as method and arguments, in
    // arrival order.
    private val toDart = mutableListOf<Pair<String, Any?>>()
    // Null until the first start(). It is kept so every later intent reaches the same service, and
    // it is destroyed in tearDown.
    private var service: ServiceController<DropInService>? = null

    @Before
    fun setUp() {
        // The listener field is static, so it is cleared here to keep an engine listener set
        // during an earlier test from reaching this one.
        FlutterMethodChannel.flutterEngineListener = null
        dart = DartSide()
        dart.messenger.setDartMethodHandler(dropIn) { call, result -> toDart.add(call.method to call.arguments); result.success(null) }
    }

    @After
    fun tearDown() {
        service?.destroy()
    }

    // Started through the bridge, with the app in the background.
    private fun startService(): DropInService {
        // Started, paused and stopped, the activity is in the background, which the ringing tests
        // rely on.
        startApp().pause().stop()
        // The notifications are checked against these translations. The place text is a format
        // string, so place 3 reads Place 3.
        val texts = mapOf("DropIn.Notification.Channel.Name" to "Drop-in", "VideoCall.Notification.Channel.Name" to "Calls",
            "DropIn.NavigationBar.Title" to "In queue", "DropIn.Button.LeaveQueue.Title" to "Leave", "DropIn.PopupBar.PlaceInQueue" to "Place %d")
        dart.call("CHANNEL_NAME", "setUnitConfig", Gson().toJson(mapOf("Translations" to texts)))
        dart.call("CHANNEL_NAME", "startDropInService")
        // Robolectric only records the start request, so the queued intent is taken from the
        // shadow application and run through a controller by hand.
        return start(shadowOf(app).nextStartedService)
    }

    private fun start(intent: Intent): DropInService {
        // The service is created once. Later calls reuse the controller, so onStartCommand runs
        // again on the same instance.
        val controller = service ?: Robolectric.buildService(DropInService::class.java, intent).create().also { service = it }
        return controller.withIntent(intent).startCommand(0, 1).get()
    }

    private fun call(method: String, arguments: Any? = null) = dart.call(dropIn, method, arguments)

    private fun route(intent: PendingIntent) = shadowOf(intent).savedIntent.getStringExtra("route")

    private fun text(id: Int) = notifications.getNotification(id)?.extras?.getString(Notification.EXTRA_TEXT)

    /** announced once; a ticket shows notification 202 with deep link and leave action. */
    @Test
    fun ticketShowsQueueNotification() {
        val svc = startService()
        // A second start command must not announce the service to Dart again.
        start(Intent(app, DropInService::class.java))
        assertEquals(listOf("onservicestarted" to null), toDart)
        assertEquals(listOf<Any?>(null), call("TicketInfoReceived", "T1").values)
        val shown = shadowOf(svc).lastForegroundNotification
        assertEquals(202, shadowOf(svc).lastForegroundNotificationId)
        assertEquals("In queue", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("nortalia://app/dropin/queue/T1", route(shown.contentIntent))
        assertEquals("Leave", shown.actions.single().title)
        // Running the leave action's saved intent through the service sends leavequeue to Dart.
        start(shadowOf(shown.actions.single().actionIntent).savedIntent)
        assertEquals("leavequeue" to null, toDart.last())
    }

    /** The place in queue is re-posted only when it changes. */
    @Test
    fun queueInfoRepostsOnlyOnNewPlace() {
        startService()
        call("QueueInfo", """{"placeInQueue":3}""")
        assertNull(notifications.getNotification(202))
        call("TicketInfoReceived", "T1")
        call("QueueInfo", """{"placeInQueue":3}""")
        assertEquals("Place 3", text(202))
        // After an outside cancel, the same place 3 is not reposted. The service therefore
        // compares against the last place it posted, not against what is shown.
        app.getSystemService(NotificationManager::class.java)!!.cancel(202)
        call("QueueInfo", """{"placeInQueue":3}""")
        assertNull(text(202))
        call("QueueInfo", """{"placeInQueue":2}""")
        assertEquals("Place 2", text(202))
    }

    /** A handshake rings (104); DismissCall, OnCallHandled and the swipe end it. */
    @Test
    fun handshakeRingsInBackground() {
        startService()
        // A validForSeconds of 30 becomes the ringing notification's timeoutAfter of 30,000 ms.
        val handshake = """{"handshakeKey":"hk","ticket":"T1","validUntil":"2030-01-01T10:00:00+01:00","validForSeconds":30}"""
        for (end in listOf("DismissCall", "OnCallHandled", "swipe")) {
            call("OnHandshakeRequestReceived", handshake)
            // The ringing notification is posted asynchronously. This polls up to 100 times,
            // idling between tries, and fails on !! if it never appears.
            val ringing = (1..100).firstNotNullOfOrNull { notifications.getNotification(104) ?: run { idle(2); null } }!!
            assertEquals("incomingcall_notification" to 30_000L, ringing.channelId to ringing.timeoutAfter)
            assertTrue(ringing.flags and Notification.FLAG_INSISTENT != 0)
            // A swipe is played back by sending the delete intent's saved intent to the service.
            if (end == "swipe") start(shadowOf(ringing.deleteIntent).savedIntent) else call(end)
            assertNull(notifications.getNotification(104))
        }
        // Only the last message, from the swipe round, is checked: Dart is told the call was
        // dismissed, with just the handshake key.
        assertEquals("dismisscall" to """{"handshakeKey":"hk"}""", toDart.last())
    }

    /** With the app in front VC_start_ringing opens the queue screen. */
    @Test
    fun ringingOpensActivityWhenActive() {
        startService()
        // Bringing the activity to the front makes the service open it instead of ringing.
        startApp()
        start(Intent(app, DropInService::class.java).setAction("VC_start_ringing").putExtra("dropin_handshakeinfo_key", "T7"))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("nortalia://app/dropin/queue/T7", opened.getStringExtra("route"))
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertNull(notifications.getNotification(104))
    }

    /** OnDequeued removes the queue notification; it and LeaveQueue stop the service; unknown is notImplemented. */
    @Test
    fun dequeueAndLeaveStopService() {
        val svc = startService()
        assertTrue(call("Unknown").notImplemented)
        call("TicketInfoReceived", "T1")
        call("OnDequeued", """{"callTicket":"T1"}""")
        assertNull(notifications.getNotification(202))
        assertTrue(shadowOf(svc).isStoppedBySelf)
        // Destroying and clearing the controller makes the next start() build a fresh service.
        service!!.destroy()
        service = null
        val again = start(Intent(app, DropInService::class.java))
        assertEquals(listOf("onservicestarted", "onservicestarted"), toDart.map { it.first })
        // Spelled leaveQueue here, the leave call still stops the service.
        call("leaveQueue")
        assertTrue(shadowOf(again).isStoppedBySelf)
    }

    /** A new engine rebuilds the channel. */
    @Test
    fun newEngineRebuildsChannel() {
        val svc = startService()
        val newDart = DartSide()
        val calls = mutableListOf<String>()
        newDart.messenger.setDartMethodHandler(dropIn) { call, result -> calls.add(call.method); result.success(null) }
        // When the app starts with the new engine, the running service announces itself on a
        // channel bound to that engine.
        startApp()
        assertEquals(listOf("onservicestarted"), calls)
        newDart.call(dropIn, "TicketInfoReceived", "T2")
        assertEquals("nortalia://app/dropin/queue/T2", route(shadowOf(svc).lastForegroundNotification.contentIntent))
    }
}
