/*
 * Pushes the three message aliases through MyNotificationListenerService. It checks that each one
 * posts its own notification in the messaging channel, with translated title and text and a case
 * route.
 */
package com.nortalia.app.services.workers

import android.app.*
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.nortalia.app.services.MyNotificationListenerService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import testsupport.*

@RunWith(RobolectricTestRunner::class)
class MessagingNotificationWorkerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** notifications 301, 302, 303 in the messaging channel. */
    @Test
    fun messagePushesShowNotifications() {
        val dart = DartSide()
        // Notification id per alias. The id is also sent as CaseId.
        val kinds = mapOf(301 to "NewMessage", 302 to "NewMessageConversation", 303 to "NewMessageConversationReminder")
        val n = "Messaging.Notification"
        // Builds Title and Text keys for each alias, plus the channel name.
        val texts = kinds.values.flatMap { listOf("$n.$it.Title" to "$it title", "$n.$it.Text" to "$it text") }.toMap() + ("$n.Channel.Name" to "M")
        startApp()
        dart.call("CHANNEL_NAME", "setUnitConfig", Gson().toJson(mapOf("Translations" to texts)))
        initWorkManager()
        val listener = Robolectric.buildService(MyNotificationListenerService::class.java).create().get()
        for ((id, kind) in kinds) {
            listener.onMessageReceived(RemoteMessage("push", mapOf("Alias" to kind, "CaseId" to "$id")))
            idle()
            val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)
            assertEquals("messaging_notification", shown.channelId)
            assertEquals("$kind title" to "$kind text", shown.extras.getString(Notification.EXTRA_TITLE) to shown.extras.getString(Notification.EXTRA_TEXT))
            // The route ends with the CaseId, here equal to the notification id.
            assertEquals("nortalia://app/appointment/case/$id", shadowOf(shown.contentIntent).savedIntent.getStringExtra("route"))
        }
    }
}
