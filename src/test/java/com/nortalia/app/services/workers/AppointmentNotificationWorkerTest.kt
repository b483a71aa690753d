/*
 * Runs AppointmentNotificationWorker through WorkManager and checks notification 401. Each action
 * picks its title and text, and the booking time appears in the local zone and locale. A missing
 * start time fails the work. setUp pins a German locale and the Stockholm zone. A DartSide answers
 * the worker's EnsureConfigLoaded call by pushing the translations, so the worker has texts when
 * it builds the notification.
 */
package com.nortalia.app.services.workers

import android.app.*
import androidx.work.*
import com.google.gson.Gson
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import testsupport.*
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AppointmentNotificationWorkerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Saved because setUp changes the process-wide default locale and time zone. tearDown restores
     * them for later tests.
     */
    private val locale = Locale.getDefault()
    private val zone = TimeZone.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        TimeZone.setDefault(zone)
    }

    /**
     * Enqueues one worker run with the given action, idles until it finishes and returns its final
     * state.
     */
    private fun run(action: String, physical: Boolean = false, start: String? = "2030-01-01T09:00Z"): WorkInfo.State {
        val input = workDataOf("Action" to action, "CallTicket" to "C1", "StartTime" to start, "IsPhysicalBooking" to physical)
        val work = OneTimeWorkRequestBuilder<AppointmentNotificationWorker>().setInputData(input).build()
        WorkManager.getInstance(app).enqueue(work)
        idle()
        return WorkManager.getInstance(app).getWorkInfoById(work.id).get()!!.state
    }

    /**
     * Title and text of notification 401. This throws if no notification is posted.
     */
    private fun texts() = manager.getNotification(401).extras.run { getString(Notification.EXTRA_TITLE) to getString(Notification.EXTRA_TEXT) }

    @Before
    fun setUp() {
        Locale.setDefault(Locale.GERMANY)
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"))
        val n = "Appointment.Notification"
        val texts = mapOf("$n.Channel.Name" to "A", "Generic.Short.Clock" to "%s %s", "$n.Booking.Created.Title" to "Booked",
            "$n.Booking.Created.Text" to "New %s", "$n.Reminder.Title" to "Reminder", "$n.Reminder.1day.Text" to "Day %s",
            "$n.Physical.Reminder.1day.Text" to "Visit day %s", "$n.Reminder.1hour.Text" to "Hour %s",
            "$n.Physical.Reminder.1hour.Text" to "Visit hour %s", "$n.Reminder.Late.Text" to "Late %s", "$n.Rebooked.Title" to "Rebooked",
            "$n.Physical.Rebooked.Text" to "Moved", "$n.Cancelled.Title" to "Cancelled", "$n.Physical.Cancelled.Text" to "Off")
        // Dart answers EnsureConfigLoaded by sending the unit config.
        val dart = DartSide()
        // Answering EnsureConfigLoaded pushes the translations before the handler replies true.
        dart.answer = {
            if (it.method == "EnsureConfigLoaded") dart.call("CHANNEL_NAME", "setUnitConfig", Gson().toJson(mapOf("Translations" to texts)))
            true
        }
        startApp()
        initWorkManager()
    }

    /** notification 401 with texts, local date and time, and deep link. */
    @Test
    fun reminderNotification() {
        assertEquals(WorkInfo.State.SUCCEEDED, run("VC_1hour_reminder"))
        // The UTC start is shown one hour later in the Stockholm zone, in German short date form.
        // The clock template %s %s joins date and time, which fill the reminder's %s.
        assertEquals("Reminder" to "Hour 01.01.30 10:00", texts())
        val shown = manager.getNotification(401)
        assertEquals("appointment_notification", shown.channelId)
        assertEquals("nortalia://app/appointment/case/C1", shadowOf(shown.contentIntent).savedIntent.getStringExtra("route"))
    }

    /** Title and text per action; no start time fails the work. */
    @Test
    fun titleAndTextPerAction() {
        val at = "01.01.30 10:00"
        for ((action, physical, expected) in listOf(
            Triple("VC_1hour_reminder", true, "Reminder" to "Visit hour $at"),
            Triple("VC_booking_invitation", false, "Booked" to "New $at"), Triple("VC_1day_reminder", false, "Reminder" to "Day $at"),
            Triple("VC_1day_reminder", true, "Reminder" to "Visit day $at"), Triple("VC_late_reminder", false, "Reminder" to "Late $at"),
            Triple("VC_rebooked", false, "Rebooked" to "Moved"), Triple("VC_cancelled", false, "Cancelled" to "Off"),
            Triple("VC_other", false, null to null),
        )) {
            run(action, physical)
            // The action name is the failure message. For VC_other, 401 must be present with
            // neither title nor text.
            assertEquals(action, expected, texts())
        }
        // Cleared first, so the null check below shows the failing run posted nothing.
        app.getSystemService(NotificationManager::class.java)!!.cancel(401)
        assertEquals(WorkInfo.State.FAILED, run("VC_booking_invitation", start = null))
        assertNull(manager.getNotification(401))
    }
}
