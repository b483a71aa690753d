/*
 * Feeds push messages to MyNotificationListenerService and checks where each alias goes. Reminder
 * and message aliases become WorkManager work. Call and drop-in aliases start VideoCallService or
 * DropInService with a typed copy of the payload. Pushes with no alias or an unknown alias start
 * and enqueue nothing. A new token schedules the registration service as a pending job.
 */
package com.nortalia.app.services

import android.app.*
import android.app.job.JobScheduler
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.work.*
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.nortalia.app.services.workers.AppointmentNotificationWorker
import com.nortalia.app.services.workers.MessagingNotificationWorker
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import testsupport.*

@RunWith(RobolectricTestRunner::class)
class MyNotificationListenerServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val listener by lazy { Robolectric.buildService(MyNotificationListenerService::class.java).create().get() }

    // Hands the listener a message that carries only the given data pairs.
    private fun push(vararg data: Pair<String, String>) = listener.onMessageReceived(RemoteMessage("push", data.toMap()))

    // Reads the states of all work tagged with the worker's class name.
    private fun work(worker: Class<*>) = WorkManager.getInstance(app).getWorkInfosByTag(worker.name).get().map { it.state }

    // Summarizes an intent as its component's class name without package, its action, then the
    // values of the given extras.
    private fun Intent.info(vararg keys: String) = listOf(component!!.shortClassName.substringAfterLast('.'), action) + keys.map { extras!!.get(it) }

    // Drains the recorded start requests. generateSequence stops at the first null.
    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.toList()

    /** routing by alias; typed copy of the payload. */
    @Test
    fun routesByAlias() {
        val dart = DartSide()
        startApp().pause().stop()
        initWorkManager()
        val texts = mapOf("Appointment.Notification.Channel.Name" to "A", "Messaging.Notification.Channel.Name" to "M",
            "Appointment.Notification.Physical.Reminder.1day.Text" to "Visit %s", "Generic.Short.Clock" to "soon")
        dart.call("CHANNEL_NAME", "setUnitConfig", Gson().toJson(mapOf("Translations" to texts)))
        // Notification 9 is posted first, so the reminder push that names it can be shown to
        // cancel it.
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java)!!.apply { notify(9, Notification()) })
        // The uppercase TRUE still selects the physical reminder text.
        push("Alias" to "BookingReminder1Day", "CallTicket" to "C1", "notificationId" to "9",
            "StartTime" to "2030-01-01T10:00+01:00", "IsPhysicalBooking" to "TRUE")
        push("Alias" to "NewMessage", "CaseId" to "7")
        push("Alias" to "CallAnswered", "CallTicket" to "C2", "UnitId" to "5")
        push("Alias" to "IncomingDropInHandshakeFromAttendant", "DropInTicket" to "D3")
        push("Alias" to "PartnerHasEnteredAppointment", "CallTicket" to "C4", "UnitId" to "8")
        idle()
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), work(AppointmentNotificationWorker::class.java))
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), work(MessagingNotificationWorker::class.java))
        assertNull(manager.getNotification(9))
        // The clock template here has no placeholder, so the time part reads soon and the physical
        // text becomes Visit soon.
        assertEquals("Visit soon", manager.getNotification(401).extras.getString(Notification.EXTRA_TEXT))
        // The first three started services follow push order. The reminder and message pushes
        // start none.
        val (stop, dropIn, ring) = startedServices()
        // A call answer stops the ringing of notification 103, and the unit id arrives as a Long.
        assertEquals(listOf("VideoCallService", "VC_stop_ringing", 103, "C2", 5L), stop.info("notificationId", "callticket", "unitId"))
        assertEquals(listOf("DropInService", "VC_start_ringing", "D3"), dropIn.info("dropin_handshakeinfo_key"))
        assertEquals(listOf("VideoCallService", "VC_start_ringing", "C4"), ring.info("callticket"))
    }

    /** No or unknown alias does nothing; onNewToken enqueues registration. */
    @Test
    fun noAliasIsOnlyLoggedAndNewTokenRegisters() {
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        initWorkManager()
        push("CaseId" to "7")
        push("Alias" to "Unknown", "CaseId" to "7")
        assertEquals(emptyList<WorkInfo.State>(), work(MessagingNotificationWorker::class.java))
        assertEquals(emptyList<Any>(), startedServices())
        val jobs = app.getSystemService(JobScheduler::class.java)!!
        assertEquals(emptyList<Any>(), jobs.allPendingJobs)
        // A new token leaves MyRegistrationIntentService as the only pending job.
        listener.onNewToken("new-token")
        assertEquals(listOf(MyRegistrationIntentService::class.java.name), jobs.allPendingJobs.map { it.service.className })
    }
}
