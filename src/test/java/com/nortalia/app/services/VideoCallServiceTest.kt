/*
 * Runs VideoCallService under Robolectric with the app in the background and translations loaded.
 * It checks the ongoing-call notification, the background ringing notification and its stop
 * intent. It also checks that the service opens the appointment instead when the app is in front.
 */
package com.nortalia.app.services

import android.app.*
import android.content.Intent
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import testsupport.*

@RunWith(RobolectricTestRunner::class)
class VideoCallServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    // Created lazily once per test. Every start() runs a command on this same instance.
    private val service by lazy { Robolectric.buildService(VideoCallService::class.java).create() }
    private lateinit var dart: DartSide

    @Before
    fun setUp() {
        dart = DartSide()
        startApp().pause().stop()
        val texts = mapOf("VideoCall.Notification.Channel.Name" to "Video calls")
        dart.call("CHANNEL_NAME", "setUnitConfig", Gson().toJson(mapOf("Translations" to texts)))
    }

    private fun start(intent: Intent): VideoCallService = service.withIntent(intent).startCommand(0, 1).get()

    // A ring request for call ticket C9. The ticket ends up in the appointment route.
    private fun ring() = start(Intent(app, VideoCallService::class.java).setAction("VC_start_ringing").putExtra("callticket", "C9"))

    /** start shows ongoing call notification 102. */
    @Test
    fun startShowsOngoingCall() {
        dart.call("CHANNEL_NAME", "startVideoCallService")
        // The bridge only requests the start, so the recorded intent is run through the
        // controller.
        val svc = start(shadowOf(app).nextStartedService)
        val shown = shadowOf(svc).lastForegroundNotification
        assertEquals(102, shadowOf(svc).lastForegroundNotificationId)
        assertEquals("videocall_notification" to "Video calls", shown.channelId to shown.extras.getString(Notification.EXTRA_TITLE))
        // The ongoing flag keeps the call notification from being swiped away.
        assertTrue(shown.flags and Notification.FLAG_ONGOING_EVENT != 0)
    }

    /** In the background ringing shows 104; VC_stop_ringing removes it. */
    @Test
    fun ringsAndStopsInBackground() {
        ring()
        val ringing = notifications.getNotification(104)
        assertEquals("incomingcall_notification", ringing.channelId)
        assertTrue(ringing.flags and Notification.FLAG_INSISTENT != 0)
        val stop = shadowOf(ringing.deleteIntent).savedIntent
        assertEquals("VC_stop_ringing", stop.action)
        // Sending the stop intent to the service cancels 104.
        start(stop)
        assertNull(notifications.getNotification(104))
    }

    /** With the app in front the call opens the appointment. */
    @Test
    fun opensAppointmentWhenActive() {
        // With the app back in front before ringing, the service opens the activity and posts no
        // ringing notification.
        startApp()
        ring()
        assertEquals("nortalia://app/appointment/case/C9", shadowOf(app).nextStartedActivity.getStringExtra("route"))
        assertNull(notifications.getNotification(104))
    }
}
