/*
 * Reads the action, case id and an earlier notification id from the worker's input, cancels that
 * earlier notification and picks a notification id and text key for the action. Showing the
 * notification is handed to the main thread and waits for FlutterMethodChannel to load the config.
 * After that, the texts are read from VisibaApplication.appText. doWork returns success as soon as
 * that work is queued, so the result does not tell whether the notification appeared.
 */
package com.nortalia.app.services.workers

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
import com.nortalia.app.util.flutterbridge.FlutterMethodChannel
import com.nortalia.app.util.flutterbridge.runOnUIThread
import com.nortalia.app.util.showNotification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shows the new-message notifications in the messaging channel, one id per action; tapping opens
 * the message's case.
 */
class MessagingNotificationWorker(val context: Context, val params: WorkerParameters) : BaseWorker(context, params) {

    override fun doWork(): Result {
        // The action must be in the input data; if it is missing, this throws and the work fails.
        val action = params.inputData.getString(CloudMessageData.Action.keyName)!!
        // A missing case id gives 0, which still builds a route, for case 0.
        val caseId = params.inputData.getLong(CloudMessageData.CaseId.keyName, 0)
        context.cancelNotification(params.inputData.getInt(CloudMessageData.NotificationId.keyName, -1))

        // Each action has its own notification id, so a new message and a conversation message can
        // be shown side by side; any action other than the first two, including an unknown one, is
        // treated as the reminder. For example, VC_new_message gives NOTIF_ID_MESSAGING_NEWMESSAGE
        // and the key Messaging.Notification.NewMessage.
        val (notificationId, textKey) = when (action) {
            ACTION_NEW_MESSAGE -> AppConstants.NOTIF_ID_MESSAGING_NEWMESSAGE to "Messaging.Notification.NewMessage"
            ACTION_NEW_MESSAGE_CONVERSATION -> AppConstants.NOTIF_ID_MESSAGING_NEWMESSAGE_CONVERSATION to "Messaging.Notification.NewMessageConversation"
            else -> AppConstants.NOTIF_ID_MESSAGING_NEWMESSAGE_CONVERSATION_REMINDER to "Messaging.Notification.NewMessageConversationReminder"
        }

        // The texts are looked up once the config, and with it the translations, is loaded.
        runOnUIThread {
            FlutterMethodChannel.ensureConfigLoaded(context) {
                // Launched on the main dispatcher, so the notification is built on the main thread
                // whichever thread runs this callback.
                CoroutineScope(Dispatchers.Main).launch {
                    showMessageNotification(notificationId, textKey, caseId)
                }
            }
        }
        return Result.success()
    }

    private fun showMessageNotification(notificationId: Int, textKey: String, caseId: Long) {
        val appText = VisibaApplication.appText
        val uri = Uri.parse(DeepLinkRoutes(context).appointmentCase.replace(".*", caseId.toString()))
        // Request code 0 is shared by all case notifications; the route in the intent's data keeps
        // their PendingIntents apart, and FLAG_UPDATE_CURRENT refreshes the one for the same case.
        val pendingActivityIntent = PendingIntent.getActivity(
            context,
            0,
            MainActivity.newIntent(context, VRoute(uri)),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Title and text are looked up as the key plus .Title and .Text, as in
        // Messaging.Notification.NewMessage.Text.
        val text = appText.get("$textKey.Text")
        val builder = NotificationHelper.headsUp(context, NotificationHelper.getMessagingNotificationChannel(context, appText))
        builder.setSmallIcon(R.drawable.ic_notification_default)
        builder.setContentIntent(pendingActivityIntent)
        builder.setContentTitle(appText.get("$textKey.Title"))
        builder.setContentText(text)
        // BigTextStyle shows the full text when the notification is expanded; otherwise the
        // content text is cut to one line.
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(text))
        builder.setAutoCancel(true)
        // Posting under a fixed id per action replaces the previous notification of that kind
        // rather than adding another.
        context.showNotification(notificationId, builder.build())
    }

    companion object {
        const val ACTION_NEW_MESSAGE = "VC_new_message"
        const val ACTION_NEW_MESSAGE_CONVERSATION = "VC_new_message_conversation"
        const val ACTION_NEW_MESSAGE_CONVERSATION_REMINDER = "VC_new_message_conversation_reminder"
    }
}
