/*
 * Registers Android notification channels for appointments, drop-ins, calls and messaging, and
 * supplies NotificationCompat builders preset for urgent and ringing notifications. Each public
 * get...Channel method sets its channel's id, importance, sound and vibration and reads the
 * visible name from AppText. It then passes through getNotificationChannelId into
 * createNotificationChannel, which registers the channel with the system NotificationManager and
 * returns the id. Callers pass that id to headsUp, maxPrio or maxPrioRinging, so the matching
 * channel getter should run before a notification is posted on it. The object keeps no state of
 * its own; the system holds the channels.
 */
package com.nortalia.app.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.nortalia.app.R
import com.nortalia.app.util.flutterbridge.AppText

@Suppress("unused")
object NotificationHelper {
    /**
     * Adds the settings every channel shares (green lights, full lock-screen visibility) to the
     * per-channel ones, registers the channel and returns channelId unchanged. Android does not
     * change the sound or vibration of an already registered id, so edits to those reach existing
     * installs only under a new id.
     */
    private fun createNotificationChannel(
        notificationManager: NotificationManager,
        channelId: String,
        channelName: String,
        importance: Int,
        sound: Uri?,
        vibrationPattern: LongArray,
        enableVibration: Boolean,
        bypassDnd: Boolean
    ): String {
        // Marks the channel sound as a notification sound for audio routing; it is used only when
        // a sound is given.
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.enableLights(true)
        channel.lightColor = Color.GREEN
        channel.enableVibration(enableVibration)
        channel.vibrationPattern = vibrationPattern
        // A null sound skips setSound, so the channel keeps the system default notification sound
        // rather than going silent.
        sound?.let { channel.setSound(it, audioAttributes) }
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        channel.setBypassDnd(bypassDnd)
        notificationManager.createNotificationChannel(channel)
        return channelId
    }

    /**
     * Forwards every argument unchanged, so all channel getters share one registration path.
     */
    private fun getNotificationChannelId(
        notificationManager: NotificationManager,
        channelId: String,
        channelName: String,
        importance: Int,
        sound: Uri?,
        vibrationPattern: LongArray,
        enableVibration: Boolean,
        bypassDnd: Boolean
    ): String {
        return createNotificationChannel(notificationManager, channelId, channelName, importance, sound, vibrationPattern, enableVibration, bypassDnd)
    }

    fun getAppointmentNotificationChannel(context: Context, appText: AppText): String {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "appointment_notification"
        // The !! throws if the key has no translation, because AppText returns null when no
        // default is given; the key must exist in the translation map.
        val channelName = appText["Appointment.Notification.Channel.Name"]!!
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val sound = null
        val vibrationPattern = LongArray(0)
        val enableVibration = false
        val bypassDnd = false
        return getNotificationChannelId(notificationManager, channelId, channelName, importance, sound, vibrationPattern, enableVibration, bypassDnd)
    }

    fun getDropInNotificationChannel(context: Context, appText: AppText): String {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "dropin_notification"
        val channelName = appText["DropIn.Notification.Channel.Name"]!!
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val sound = null
        val vibrationPattern = LongArray(0)
        val enableVibration = false
        val bypassDnd = false
        return getNotificationChannelId(notificationManager, channelId, channelName, importance, sound, vibrationPattern, enableVibration, bypassDnd)
    }

    /**
     * Incoming-call channel with maximum importance, a bundled ringtone, vibration and DND bypass.
     * It reads the same name key as getVideoCallNotificationChannel but has its own id, so users
     * see two channels with the same name.
     */
    fun getMaxPrioRingingChannel(context: Context, appText: AppText): String {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "incomingcall_notification"
        val channelName = appText["VideoCall.Notification.Channel.Name"]!!
        val sound = context.uriForResource(R.raw.phone_ringtone)
        return getNotificationChannelId(
            notificationManager = notificationManager,
            channelId = channelId,
            channelName = channelName,
            importance = NotificationManager.IMPORTANCE_MAX,
            sound = sound,
            vibrationPattern = longArrayOf(0, 500, 1000),
            enableVibration = true,
            bypassDnd = true
        )
    }

    fun getMessagingNotificationChannel(context: Context, appText: AppText): String {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "messaging_notification"
        val channelName = appText["Messaging.Notification.Channel.Name"]!!
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val sound = null
        val vibrationPattern = longArrayOf(100)
        val enableVibration = true
        val bypassDnd = false
        return getNotificationChannelId(notificationManager, channelId, channelName, importance, sound, vibrationPattern, enableVibration, bypassDnd)
    }

    /**
     * Quiet call channel: default importance, no custom sound and vibration off.
     */
    fun getVideoCallNotificationChannel(context: Context, appText: AppText): String {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "videocall_notification"
        val channelName = appText["VideoCall.Notification.Channel.Name"]!!
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val sound = null
        val vibrationPattern = LongArray(0)
        val enableVibration = false
        val bypassDnd = false

        return getNotificationChannelId(notificationManager, channelId, channelName, importance, sound, vibrationPattern, enableVibration, bypassDnd)
    }
    /**
     * Same as maxPrio plus a vibrate pattern. Like maxPrio it sets no small icon, so the caller
     * must add one before posting, because Android rejects a notification without one.
     */
    fun headsUp(context: Context, channelId: String): NotificationCompat.Builder {
        return maxPrio(context, channelId).apply {
            setVibrate(longArrayOf(100))
        }
    }

    /**
     * PRIORITY_MAX ranks the notification only on Android versions before channels; on newer
     * versions the importance of channelId decides.
     */
    fun maxPrio(context: Context, channelId: String): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, channelId)
            .setPriority(NotificationCompat.PRIORITY_MAX)
    }

    /**
     * Call-style builder with its own vibration (0 wait, 400 on, 800 off), ringtone and icon. The
     * vibration and sound apply only where channels don't; otherwise the channel's settings win.
     */
    fun maxPrioRinging(context: Context, channelId: String): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, channelId).apply {
            setPriority(NotificationCompat.PRIORITY_MAX)
            setCategory(NotificationCompat.CATEGORY_CALL)
            setVibrate(longArrayOf(0, 400, 800))
            setSound(context.uriForResource(R.raw.phone_ringtone))
            // Ongoing stops the user from swiping it away, while auto-cancel still removes it when
            // it is tapped.
            setOngoing(true)
            setAutoCancel(true)
            setSmallIcon(R.drawable.ic_launcher)
        }
    }
}
