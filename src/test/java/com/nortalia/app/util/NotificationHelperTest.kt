/*
 * Creates every NotificationHelper channel from translated names. It checks each channel's
 * settings as one joined string, so a change in id, name, importance, vibration, DND bypass or
 * sound fails the test.
 */
package com.nortalia.app.util

import android.app.*
import android.provider.Settings
import com.nortalia.app.util.flutterbridge.AppText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {
    /** five channels with translated names and their settings. */
    @Test
    fun createsFiveChannels() {
        val app = RuntimeEnvironment.getApplication()
        // Only four names are given, because the ringing channel reuses the VideoCall name.
        val names = listOf("Appointment", "DropIn", "Messaging", "VideoCall").associate { "$it.Notification.Channel.Name" to "$it name" }
        val texts = AppText(app, names)
        val ids = listOf(
            NotificationHelper.getAppointmentNotificationChannel(app, texts),
            NotificationHelper.getDropInNotificationChannel(app, texts),
            NotificationHelper.getMessagingNotificationChannel(app, texts),
            NotificationHelper.getVideoCallNotificationChannel(app, texts),
            NotificationHelper.getMaxPrioRingingChannel(app, texts),
        )
        val manager = app.getSystemService(NotificationManager::class.java)!!
        // Each channel is flattened to id, name, importance, vibration pattern, vibrate flag, DND
        // bypass and sound.
        val actual = ids.map { id ->
            manager.getNotificationChannel(id).run {
                assertEquals(Notification.VISIBILITY_PUBLIC, lockscreenVisibility)
                "$id|$name|$importance|${vibrationPattern.toList()}|${shouldVibrate()}|${canBypassDnd()}|$sound"
            }
        }
        // All channels but the ringing one use importance 3 (IMPORTANCE_DEFAULT) and the default
        // notification sound. The ringing channel uses importance 5 (IMPORTANCE_MAX), a raw
        // ringtone resource, a vibration pattern and DND bypass.
        val sound = Settings.System.DEFAULT_NOTIFICATION_URI
        assertEquals(listOf(
            "appointment_notification|Appointment name|3|[]|false|false|$sound",
            "dropin_notification|DropIn name|3|[]|false|false|$sound",
            "messaging_notification|Messaging name|3|[100]|true|false|$sound",
            "videocall_notification|VideoCall name|3|[]|false|false|$sound",
            "incomingcall_notification|VideoCall name|5|[0, 500, 1000]|true|true|android.resource://com.nortalia.app/raw/phone_ringtone",
        ), actual)
    }
}
