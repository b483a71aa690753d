/*
 * Turns an appointment payload in the worker's input data into a local notification. doWork reads
 * the payload and dismisses the notification whose id it names. It then waits on the UI thread for
 * the app configuration to load before it looks up the title and body for the action. Both texts
 * come from appText keys chosen by action, with the start time rendered as a short date-and-time
 * argument. Tapping the notification opens MainActivity on the appointment deep link built from
 * the call ticket.
 */
package com.nortalia.app.services.workers

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.nortalia.app.R
import com.nortalia.app.VisibaApplication
import com.nortalia.app.services.models.CloudMessageData
import com.nortalia.app.services.workers.base.BaseWorker
import com.nortalia.app.ui.MainActivity
import com.nortalia.app.ui.navigation.DeepLinkRoutes
import com.nortalia.app.util.AppConstants
import com.nortalia.app.util.NotificationHelper
import com.nortalia.app.util.VRoute
import com.nortalia.app.util.cancelNotification
import com.nortalia.app.util.showNotification
import com.nortalia.app.util.flutterbridge.DateTimeDisplay
import com.nortalia.app.util.flutterbridge.FlutterMethodChannel
import com.nortalia.app.util.flutterbridge.formatShortDate
import com.nortalia.app.util.flutterbridge.formatShortTime
import com.nortalia.app.util.flutterbridge.runOnUIThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.time.ZonedDateTime

class AppointmentNotificationWorker(val context: Context, val params: WorkerParameters) : BaseWorker(context, params) {
    /**
     * An unknown action gives null, and the notification is then built without a title.
     */
    private fun getTitleText(action: String): String? {
        // The one-day, one-hour and late reminders share one title key; only invitations,
        // rebookings and cancellations get their own.
        return when (action) {
            ACTION_BOOKING_INVITATION -> VisibaApplication.appText.get("Appointment.Notification.Booking.Created.Title")
            ACTION_1DAY_REMINDER -> VisibaApplication.appText.get("Appointment.Notification.Reminder.Title")
            ACTION_1HOUR_REMINDER -> VisibaApplication.appText.get("Appointment.Notification.Reminder.Title")
            ACTION_REBOOKED -> VisibaApplication.appText.get("Appointment.Notification.Rebooked.Title")
            ACTION_CANCELLED -> VisibaApplication.appText.get("Appointment.Notification.Cancelled.Title")
            ACTION_LATE_REMINDER -> VisibaApplication.appText.get("Appointment.Notification.Reminder.Title")
            else -> null
        }
    }
    /**
     * Only the one-day and one-hour reminders pick a Physical key when isPhysicalBooking is true.
     * Rebooked and cancelled always use their Physical text key and take no time argument.
     */
    private fun getContentText(action: String, isPhysicalBooking: Boolean, startDate: ZonedDateTime): String? {
        return when (action) {
            ACTION_BOOKING_INVITATION -> VisibaApplication.appText.format("Appointment.Notification.Booking.Created.Text", startDate.formatDateTimeArg())
            ACTION_1DAY_REMINDER -> VisibaApplication.appText.format(if (isPhysicalBooking) "Appointment.Notification.Physical.Reminder.1day.Text" else "Appointment.Notification.Reminder.1day.Text", startDate.formatDateTimeArg())
            ACTION_1HOUR_REMINDER -> VisibaApplication.appText.format(if (isPhysicalBooking) "Appointment.Notification.Physical.Reminder.1hour.Text" else "Appointment.Notification.Reminder.1hour.Text", startDate.formatDateTimeArg())
            ACTION_REBOOKED -> VisibaApplication.appText.get("Appointment.Notification.Physical.Rebooked.Text")
            ACTION_CANCELLED -> VisibaApplication.appText.get("Appointment.Notification.Physical.Cancelled.Text")
            ACTION_LATE_REMINDER -> VisibaApplication.appText.format("Appointment.Notification.Reminder.Late.Text", startDate.formatDateTimeArg())
            else -> null
        }
    }

    /**
     * Fills the "Generic.Short.Clock" template with the short date and short time of this value's
     * local value; empty while the template has no translation.
     */
    private fun ZonedDateTime.formatDateTimeArg(): String {
        val dateTimeDisplay = DateTimeDisplay(this)
        return VisibaApplication.appText.format("Generic.Short.Clock", dateTimeDisplay.localValue.formatShortDate(), dateTimeDisplay.localValue.formatShortTime()).orEmpty()
    }

    private fun showAppointmentReminderNotification(title: String?, text: String?, callTicketId: String, unitId: Long)
    {
        val deepLinkRoutes = DeepLinkRoutes(context)
        // String.replace is literal here, so the route's .* text is swapped for the ticket: a
        // route a/.* with ticket T7 becomes a/T7.
        val urlWithCallTicket = deepLinkRoutes.appointmentCase.replace(".*", callTicketId)
        val uri = Uri.parse(urlWithCallTicket)

        val activityIntent = MainActivity.newIntent(context, VRoute(uri))
        // Every call uses request code 0, so intents that compare equal share one PendingIntent,
        // and FLAG_UPDATE_CURRENT gives it this intent's extras.
        val pendingActivityIntent = PendingIntent.getActivity(
            context,
            0,
            activityIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val channelId = NotificationHelper.getAppointmentNotificationChannel(context, VisibaApplication.appText)
        val builder =
            NotificationHelper.headsUp(context, channelId)

        builder.setSmallIcon(R.drawable.ic_stat_notification_weekly)
        builder.setContentIntent(pendingActivityIntent)
        builder.setContentTitle(title)

        val bigTextStyle = NotificationCompat.BigTextStyle()
        // The same text goes to the expanded style and to the collapsed content line below.
        bigTextStyle.bigText(text)
        builder.setStyle(bigTextStyle)

        builder.setContentText(text)
        val notification: Notification = builder.build()

        // Every appointment notification is posted under the same id.
        context.showNotification(AppConstants.NOTIF_ID_BOOKING_REMINDER, notification)
    }

    /**
     * Always reports success once the work is handed to the UI thread, so WorkManager does not
     * retry a failure while building or posting the notification.
     */
    override fun doWork(): Result {
        val notificationId =
            params.inputData.getInt(CloudMessageData.NotificationId.keyName, -1)
        val callTicket = params.inputData.getString(CloudMessageData.CallTicket.keyName)
        val unitId = params.inputData.getLong(CloudMessageData.UnitId.keyName, 0)
        // The start time must be text that ZonedDateTime.parse accepts; otherwise doWork throws
        // before anything is dismissed or shown.
        val startTime = ZonedDateTime.parse(params.inputData.getString(CloudMessageData.StartTime.keyName))
        val isPhysicalBooking = params.inputData.getBoolean(CloudMessageData.IsPhysicalBooking.keyName, false)
        // Dismisses the named notification before its replacement is built; without a
        // NotificationId entry this is called with -1.
        context.cancelNotification(notificationId)

        // A payload without an Action entry throws here, after the old notification has already
        // been dismissed.
        val action = params.inputData.getString(CloudMessageData.Action.keyName)!!

        runOnUIThread {
            FlutterMethodChannel.ensureConfigLoaded(context) {
                // Title and text are looked up only after the configuration has loaded. The ticket
                // is unwrapped here, so a missing CallTicket fails inside this coroutine rather
                // than in doWork.
                CoroutineScope(Dispatchers.Main).launch {
                    val title = getTitleText(action)
                    val text = getContentText(action, isPhysicalBooking, startTime)
                    showAppointmentReminderNotification(title, text, callTicket!!, unitId)
                }
            }
        }

        return Result.success()
    }

    companion object {
        const val CHANNELID = "appointment_notification"
        /**
         * These are the values of the Action input entry; any other value leaves both title and
         * text null.
         */
        const val ACTION_BOOKING_INVITATION = "VC_booking_invitation"
        const val ACTION_1DAY_REMINDER = "VC_1day_reminder"
        const val ACTION_1HOUR_REMINDER = "VC_1hour_reminder"
        const val ACTION_REBOOKED = "VC_rebooked"
        const val ACTION_CANCELLED = "VC_cancelled"
        const val ACTION_LATE_REMINDER = "VC_late_reminder"
    }
}
