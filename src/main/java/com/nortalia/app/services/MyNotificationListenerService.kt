/*
 * Receives push messages, reads the "Alias" entry of their data map and routes each known alias to
 * one of two paths. Booking and conversation aliases copy typed payload fields into a WorkManager
 * Data. They then enqueue a one-time AppointmentNotificationWorker or MessagingNotificationWorker
 * tagged with an action string. Call and drop-in aliases instead send a PendingIntent to
 * VideoCallService or DropInService carrying the ticket from the payload. A token refresh hands
 * off to MyRegistrationIntentService, which fetches and registers the token itself.
 */
package com.nortalia.app.services

import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.nortalia.app.services.models.CloudMessageData
import com.nortalia.app.services.workers.AppointmentNotificationWorker
import com.nortalia.app.services.workers.MessagingNotificationWorker
import com.nortalia.app.util.AppConstants

class MyNotificationListenerService : FirebaseMessagingService() {
    /**
     * The constant names are the wire values. An incoming alias is compared against toString(),
     * which is the constant name since none is overridden, so matching is exact and
     * case-sensitive: "BookingReminder1Day" matches, "bookingreminder1day" is ignored.
     */
    enum class MessageAliases {
        PartnerHasEnteredAppointment,
        IncomingDropInHandshakeFromAttendant,
        CallAnswered,
        BookingReminder1Day,
        BookingReminder1Hour,
        BookingReminderLate,
        BookingInvitation,
        BookingCancellation,
        BookingRebooked,
        NewMessage,
        NewMessageConversation,
        NewMessageConversationReminder,
    }

    /**
     * Request code 0 is fixed, and PendingIntent identity ignores extras. So calls with the same
     * action share one PendingIntent, and FLAG_UPDATE_CURRENT overwrites its ticket, unit id and
     * notification id with the latest values. Different actions, such as start and stop ringing,
     * stay distinct.
     */
    private fun actionIntent(
        notificationId: Int? = null,
        action: String,
        callTicket: String,
        unitId: Long
    ): PendingIntent =
        PendingIntent.getService(
            this, 0,
            Intent(this, VideoCallService::class.java)
                .setAction(action)
                .putExtra("notificationId", notificationId)
                .putExtra("callticket", callTicket)
                .putExtra("unitId", unitId),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

    private fun handleEnterAppointment(
        notificationId: Int? = null,
        action: String,
        callTicket: String,
        unitId: Long
    ) {
        // Sending the service PendingIntent starts VideoCallService with the built intent right
        // away, with no worker in between.
        actionIntent(notificationId, action, callTicket, unitId).send()
    }

    /**
     * Adds the worker action to the shared input and enqueues one independent request. Every push
     * creates a new request, so repeated pushes are not merged.
     */
    private fun handleAppointmentMessage(builder: Data.Builder, action: String) {
        builder.putString(CloudMessageData.Action.keyName, action)
        val work = OneTimeWorkRequest.Builder(AppointmentNotificationWorker::class.java)
            .setInputData(builder.build())
            .build()
        WorkManager
            .getInstance(this)
            .beginWith(work)
            .enqueue()
    }

    /**
     * Same flow as handleAppointmentMessage, but for MessagingNotificationWorker. The builder
     * already holds the payload fields copied in handleAliasedMessage.
     */
    private fun handleMessageConversationMessage(builder: Data.Builder, action: String) {
        builder.putString(CloudMessageData.Action.keyName, action)
        val work = OneTimeWorkRequest.Builder(MessagingNotificationWorker::class.java)
            .setInputData(builder.build())
            .build()
        WorkManager
            .getInstance(this)
            .beginWith(work)
            .enqueue()
    }

    /**
     * Fills the worker input first and then dispatches on the alias. Only the worker branches use
     * the builder; the call and drop-in branches read message.data again directly.
     */
    private fun handleAliasedMessage(messageAlias: String, message: RemoteMessage) {
        val builder = Data.Builder()

        // Copy the known payload fields into the worker input, converted to their typed values
        message.data.forEach {
            // Keys not listed here are dropped. Numeric fields are parsed at this point, so a unit
            // id of "42" becomes Long 42, while a non-numeric value throws NumberFormatException
            // before any dispatch happens.
            if (it.key == CloudMessageData.UnitId.keyName) {
                builder.putLong(CloudMessageData.UnitId.keyName, it.value.toLong())
            } else if (it.key == CloudMessageData.ReceptionId.keyName) {
                builder.putLong(CloudMessageData.ReceptionId.keyName, it.value.toLong())
            } else if (it.key == CloudMessageData.StartTime.keyName) {
                builder.putString(CloudMessageData.StartTime.keyName, it.value)
            } else if (it.key == CloudMessageData.NotificationId.keyName) {
                builder.putInt(CloudMessageData.NotificationId.keyName, it.value.toInt())
            } else if (it.key == CloudMessageData.CallTicket.keyName) {
                builder.putString(CloudMessageData.CallTicket.keyName, it.value)
            } else if (it.key == CloudMessageData.CaseId.keyName) {
                builder.putLong(CloudMessageData.CaseId.keyName, it.value.toLong())
            } else if (it.key == CloudMessageData.IsPhysicalBooking.keyName) {
                // toBoolean gives true only for "true" in any letter case. Other text, such as "1"
                // or "yes", is stored as false.
                builder.putBoolean(
                    CloudMessageData.IsPhysicalBooking.keyName,
                    it.value.toBoolean()
                )
            }
        }

        // There is no else branch. An alias matching no constant is ignored after its fields were
        // parsed, and nothing is enqueued or sent.
        when (messageAlias) {

            MessageAliases.NewMessage.toString() -> handleMessageConversationMessage(
                builder,
                MessagingNotificationWorker.ACTION_NEW_MESSAGE
            )

            MessageAliases.NewMessageConversation.toString() -> handleMessageConversationMessage(
                builder,
                MessagingNotificationWorker.ACTION_NEW_MESSAGE_CONVERSATION
            )

            MessageAliases.NewMessageConversationReminder.toString() -> handleMessageConversationMessage(
                builder,
                MessagingNotificationWorker.ACTION_NEW_MESSAGE_CONVERSATION_REMINDER
            )

            // Both call aliases need the call ticket and unit id in the payload, because a missing
            // key makes !! throw NullPointerException. Start ringing passes no notification id.
            MessageAliases.PartnerHasEnteredAppointment.toString() -> handleEnterAppointment(
                action = VideoCallService.ACTION_START_RINGING,
                callTicket = message.data[CloudMessageData.CallTicket.keyName]!!,
                unitId = message.data[CloudMessageData.UnitId.keyName]!!.toLong()
            )

            // Unlike start ringing, stop ringing passes the fixed NOTIF_ID_CALL_CALL_ANSWERED as
            // its notificationId.
            MessageAliases.CallAnswered.toString() -> handleEnterAppointment(
                AppConstants.NOTIF_ID_CALL_CALL_ANSWERED,
                VideoCallService.ACTION_STOP_RINGING,
                callTicket = message.data[CloudMessageData.CallTicket.keyName]!!,
                unitId = message.data[CloudMessageData.UnitId.keyName]!!.toLong()
            )

            // The drop-in ticket is not among the fields copied into the builder, so it is read
            // from message.data here, and !! throws if it is absent.
            MessageAliases.IncomingDropInHandshakeFromAttendant.toString() -> handleDropIn(
                dropinTicket = message.data[CloudMessageData.DropInTicket.keyName]!!
            )

            MessageAliases.BookingInvitation.toString() -> handleAppointmentMessage(
                builder, AppointmentNotificationWorker.ACTION_BOOKING_INVITATION
            )

            MessageAliases.BookingCancellation.toString() -> handleAppointmentMessage(
                builder, AppointmentNotificationWorker.ACTION_CANCELLED
            )

            MessageAliases.BookingRebooked.toString() -> handleAppointmentMessage(
                builder,
                AppointmentNotificationWorker.ACTION_REBOOKED
            )

            MessageAliases.BookingReminder1Day.toString() -> handleAppointmentMessage(
                builder,
                AppointmentNotificationWorker.ACTION_1DAY_REMINDER
            )

            MessageAliases.BookingReminder1Hour.toString() -> handleAppointmentMessage(
                builder,
                AppointmentNotificationWorker.ACTION_1HOUR_REMINDER
            )

            MessageAliases.BookingReminderLate.toString() -> handleAppointmentMessage(
                builder,
                AppointmentNotificationWorker.ACTION_LATE_REMINDER
            )
        }
    }

    /**
     * Uses the same PendingIntent pattern as actionIntent, aimed at DropInService with a fixed
     * notification id. The ticket travels under the extra key "dropin_handshakeinfo_key".
     */
    private fun handleDropIn(
        dropinTicket: String
    ) {
        PendingIntent.getService(
            this, 0,
            Intent(this, DropInService::class.java)
                .setAction(DropInService.ACTION_START_RINGING)
                .putExtra("notificationId", AppConstants.NOTIF_ID_DROPIN_HANDSHAKE)
                .putExtra("dropin_handshakeinfo_key", dropinTicket),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        ).send()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // A message whose data map has no "Alias" entry is only logged and otherwise dropped.
        val messageAlias = message.data.get("Alias")
        val from = message.from
        Log.d(TAG, "Push From: $from")
        Log.d(TAG, "Push Alias: $messageAlias")
        if (messageAlias != null) {
           handleAliasedMessage(messageAlias, message)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The new token is not passed along. An empty Intent is enqueued, and the registration
        // service asks FirebaseMessaging for the current token itself.
        MyRegistrationIntentService.enqueueWork(this, Intent())
    }

    companion object {
        /**
         * canonicalName can be null in Java reflection, hence the literal fallback.
         */
        private val TAG: String =
            MyNotificationListenerService::class.java.canonicalName ?: "MyNotificationListenerService"
    }
}
