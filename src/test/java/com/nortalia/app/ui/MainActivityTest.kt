/*
 * Checks that MainActivity passes the routes of its launch and new intents to Dart. It also checks
 * that tapping posted notifications opens the activity at each notification's own route.
 */
package com.nortalia.app.ui

import android.app.NotificationManager
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.nortalia.app.services.MyNotificationListenerService
import com.nortalia.app.util.VRoute
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import testsupport.*

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** newIntent opens the app at its VRoute (decoded, slashes trimmed). */
    @Test
    fun newIntentOpensAppAtRoute() {
        val dart = DartSide()
        val app = RuntimeEnvironment.getApplication()
        // The launch route is percent-decoded, %2F to a slash and %20 to a space, and its outer
        // slashes are trimmed, giving a/b c.
        val controller = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, VRoute(Uri.parse("//a%2Fb%20c/")))).setup()
        // A new intent to the running activity sends its route as well.
        controller.newIntent(MainActivity.newIntent(app, VRoute(Uri.parse("nortalia://app/appointment/case/7"))))
        assertEquals(listOf("a/b c", "nortalia://app/appointment/case/7"), dart.routes)
        // A Debug call on the video channel with native and audio set returns true.
        assertEquals(true, dart.call("bridalor_video", "Debug", mapOf("native" to true, "audio" to true)).value)
    }

    /** Notifications with different routes each open the app at their own route when tapped. */
    @Test
    fun eachNotificationOpensItsOwnRoute() {
        val dart = DartSide()
        val app = RuntimeEnvironment.getApplication()
        startApp()
        initWorkManager()
        val texts = mapOf("Appointment.Notification.Channel.Name" to "A", "Messaging.Notification.Channel.Name" to "M")
        dart.call("CHANNEL_NAME", "setUnitConfig", Gson().toJson(mapOf("Translations" to texts)))
        val listener = Robolectric.buildService(MyNotificationListenerService::class.java).create().get()
        listener.onMessageReceived(RemoteMessage("push", mapOf("Alias" to "BookingReminder1Hour", "CallTicket" to "C1", "StartTime" to "2030-01-01T10:00Z")))
        listener.onMessageReceived(RemoteMessage("push", mapOf("Alias" to "NewMessage", "CaseId" to "555")))
        idle()
        // Routes from startup are cleared, so only the taps are counted.
        dart.routes.clear()
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        for (id in listOf(401, 301)) {
            // Sending the PendingIntent only records the activity start. Building an activity from
            // that intent makes MainActivity deliver the route.
            manager.getNotification(id).contentIntent.send()
            Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        }
        assertEquals(listOf("nortalia://app/appointment/case/C1", "nortalia://app/appointment/case/555"), dart.routes)
    }
}
