/*
 * Runs as a started service driven by intent actions. A ringing action handles an incoming call, a
 * stop action clears the ringing notification, and any other intent puts the service in the
 * foreground with an ongoing-call notification. Every intent first cancels the notification whose
 * id it carries. When the app is active, ringing opens the call's appointment at once. Otherwise
 * it posts an insistent notification whose answer button opens that appointment and whose dismiss
 * button or swipe sends the stop action back to this service.
 */
package com.nortalia.app.services

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.net.toUri
import com.nortalia.app.R
import com.nortalia.app.VisibaApplication
import com.nortalia.app.services.base.BaseService
import com.nortalia.app.ui.MainActivity
import com.nortalia.app.ui.navigation.DeepLinkRoutes
import com.nortalia.app.util.AppConstants
import com.nortalia.app.util.NotificationHelper
import com.nortalia.app.util.VRoute
import com.nortalia.app.util.cancelNotification
import com.nortalia.app.util.showNotification

/**
 * Holds the ongoing video call notification and rings for an incoming call, whose answer opens
 * the appointment of the call ticket.
 */
class VideoCallService : BaseService() {
  companion object {
    const val ACTION_START_RINGING = "VC_start_ringing"
    const val ACTION_STOP_RINGING = "VC_stop_ringing"

    /**
     * The intent has no action, so handleActionIntent shows the ongoing-call notification.
     */
    fun start(context: Context) {
      context.startService(Intent(context, VideoCallService::class.java))
    }
  }

  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  /**
   * START_NOT_STICKY means the system does not recreate the service after killing it unless start
   * intents are still pending, so this is not called again with a null intent.
   */
  override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
    handleActionIntent(intent)
    return START_NOT_STICKY
  }

  override fun handleActionIntent(intent: Intent) {
    // An intent without a notificationId extra cancels id -1.
    cancelNotification(intent.getIntExtra("notificationId", -1))
    when (intent.action) {
      // The callticket extra is required for this action; without it the non-null assertion
      // throws.
      ACTION_START_RINGING -> startRinging(intent.getStringExtra("callticket")!!)
      ACTION_STOP_RINGING -> cancelNotification(AppConstants.NOTIF_ID_CALL_INCOMING_CALL)
      else -> showOngoingCall()
    }
  }

  /**
   * With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for an equal intent is
   * kept and only takes the new extras.
   */
  private fun pendingFlags() = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

  private fun showOngoingCall() {
    val appText = VisibaApplication.appText
    val nb = NotificationHelper.maxPrio(this, NotificationHelper.getVideoCallNotificationChannel(this, appText))
    nb.run {
      setSmallIcon(R.drawable.ic_notification_default)
      setContentTitle(appText.get("VideoCall.Notification.Channel.Name"))
      setContentIntent(PendingIntent.getActivity(this@VideoCallService, 0, Intent(this@VideoCallService, MainActivity::class.java), pendingFlags()))
      setOngoing(true)
    }
    // startForeground ties the service to this notification, which stays shown while the service
    // is in the foreground.
    startForeground(AppConstants.NOTIF_ID_CALL_ONGOING, nb.build())
  }

  private fun startRinging(callTicket: String) {
    // This is a string replace, not a regex: the literal .* in the pattern becomes the ticket, so
    // a pattern ending in /.* with ticket abc ends in /abc.
    val route = DeepLinkRoutes(this).appointmentCase.replace(".*", callTicket)
    val answerIntent = MainActivity.newIntent(this, VRoute(route.toUri()))

    // If the user is in the app the call opens directly, else the ringing notification pops up.
    if (getApplicationIsActive()) {
      // A service has no activity task of its own, so starting an activity from it needs
      // FLAG_ACTIVITY_NEW_TASK.
      answerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      startActivity(answerIntent)
      return
    }

    val stopIntent = Intent(this, VideoCallService::class.java).setAction(ACTION_STOP_RINGING)
    // The dismiss button and the notification's delete intent both send ACTION_STOP_RINGING to
    // this service, which then cancels the incoming-call notification.
    val dismissIntent = PendingIntent.getService(this, 0, stopIntent, pendingFlags())
    val appText = VisibaApplication.appText
    val incomingCall = RemoteViews(packageName, R.layout.view_notification_incomingcall)
    // The answer intent carries the route as its data, so PendingIntents for different tickets are
    // not merged by FLAG_UPDATE_CURRENT.
    incomingCall.setOnClickPendingIntent(R.id.answerButton, PendingIntent.getActivity(this, 0, answerIntent, pendingFlags()))
    incomingCall.setOnClickPendingIntent(R.id.dismissButton, dismissIntent)
    incomingCall.setTextViewText(R.id.infoText, appText.get("IncomingCall.Info.IncomingCall.Text"))
    incomingCall.setTextViewText(R.id.answerButton, appText.get("IncomingCall.Answer.Button.Title"))
    incomingCall.setTextViewText(R.id.dismissButton, appText.get("IncomingCall.Dismiss.Button.Title"))

    val nb = NotificationHelper.maxPrioRinging(this, NotificationHelper.getMaxPrioRingingChannel(this, appText))
    nb.setCustomContentView(incomingCall)
    nb.setCustomBigContentView(incomingCall)
    nb.setDeleteIntent(dismissIntent)
    val notification = nb.build()
    // FLAG_INSISTENT repeats the notification's sound until it is cancelled or the notification
    // shade is opened.
    notification.flags = notification.flags or Notification.FLAG_INSISTENT
    showNotification(AppConstants.NOTIF_ID_CALL_INCOMING_CALL, notification)
  }
}
