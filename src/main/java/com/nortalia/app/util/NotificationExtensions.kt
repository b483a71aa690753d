/*
 * Shows or cancels a notification by id through the system NotificationManager; notifying with an
 * id that is already shown replaces that notification.
 */
package com.nortalia.app.util

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

fun Context.showNotification(id: Int, notification: Notification) {
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id, notification)
}

fun Context.cancelNotification(id: Int) {
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
}
