/*
 * Runs a started Android service that mirrors a drop-in queue session kept on the Dart side of a
 * cached Flutter engine. Dart calls reach it through DropInServiceFlutterMethodChannel. A ticket
 * promotes the service to foreground with an ongoing notification, queue updates rewrite that
 * notification's text, and a handshake request either opens the queue screen or posts an insistent
 * ringing notification. Notification buttons come back as service intents that handleActionIntent
 * forwards to Dart as leave or dismiss calls. The channel object is shared state that is replaced
 * whenever a new engine is created, and the started flag limits the start signal to Dart to once
 * per service lifetime.
 */
package com.nortalia.app.services

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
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
import com.nortalia.app.util.flutterbridge.FlutterMethodChannel
import com.nortalia.app.util.flutterbridge.IFlutterEngineListener
import com.nortalia.app.util.showNotification

import io.flutter.embedding.engine.FlutterEngine

import java.time.ZonedDateTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DropInService : BaseService(), IFlutterEngineListener {
  /**
   * Backing field for the channel below; it is null until first use and is overwritten in
   * onFlutterEngineCreated so that calls go to the newest engine.
   */
  private var _dropInServiceFlutterMethodChannel: DropInServiceFlutterMethodChannel? = null
  /**
   * Creates the channel on first access. Construction registers it as handler on the cached
   * engine, and if that fails the constructor stops this service.
   */
  private val dropInServiceFlutterMethodChannel: DropInServiceFlutterMethodChannel
    get() {
      if (_dropInServiceFlutterMethodChannel == null) {
        _dropInServiceFlutterMethodChannel = DropInServiceFlutterMethodChannel(this)
      }

      return _dropInServiceFlutterMethodChannel!!
    }


  /**
   * Set on the first onStartCommand and cleared in onDestroy, so repeated startService calls do
   * not resend the start signal to Dart.
   */
  private var started = false
  /**
   * Kept from displayForegroundNotification so onQueueInfoUpdated can rebuild the same ongoing
   * notification with new text; it stays null until a ticket arrives.
   */
  private var ongoingNotificationBuilder: NotificationCompat.Builder? = null

  /**
   * Last queue info applied, used to skip reposting when the place in queue has not changed.
   */
  private var latestQueueInfo : QueueInfo? = null

  companion object {
    const val ACTION_START_RINGING = "VC_start_ringing"
    const val ACTION_CALL_DISMISSED = "VC_call_dismissed"

    private const val ACTION_LEAVE = "VC_leave_queue"

    /**
     * Builds the MainActivity intent that opens the drop-in queue deep link for the handshake's
     * ticket.
     */
    private fun generateDropInQueueAnswerIntent(
      context: Context, info: DropInHandshakeInfo, pickup: Boolean): Intent
      {
        var deepLinkRoute: String = DeepLinkRoutes(context).dropInQueue
        // Kotlin's String.replace matches the literal text .* here, not a regex, so a route such
        // as x/.* with ticket 42 becomes x/42.
        deepLinkRoute = deepLinkRoute.replace(".*", info.ticket)

        return MainActivity.newIntent(context, VRoute(deepLinkRoute.toUri()))
      }

    /**
     * Starts the service with no action, so handleActionIntent matches no branch and only the
     * start logic in onStartCommand runs.
     */
    fun start(context: Context) {
      val intent = Intent(context, DropInService::class.java)
      context.startService(intent)
    }

    /**
     * Starts the service with one of the action constants, which handleActionIntent dispatches.
     */
    fun start(context: Context, action: String) {
      val intent = Intent(context, DropInService::class.java).setAction(action)
      context.startService(intent)
    }

    const val CHANNELID = "dropin_notification"
    const val ARG_DROPINHANDSHAKEINFO_KEY = "dropin_handshakeinfo_key"
  }

  /**
   * Wraps a service intent carrying the notification id to cancel and an optional handshake key.
   * Every such PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so two calls with the
   * same action share one PendingIntent whose extras come from the latest call.
   */
  private fun actionIntent(notificationId: Int, action: String, info : DropInHandshakeInfo? = null) : PendingIntent {
    val intent = Intent(this, DropInService::class.java).setAction(action)
    intent.putExtra("notificationId", notificationId)
    intent.putExtra(ARG_DROPINHANDSHAKEINFO_KEY, info?.handshakeKey)

    return PendingIntent.getService(
        this,
        0,
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
  }

  override fun onFlutterEngineCreated(flutterEngine: FlutterEngine) {
    // If a Flutter engine was created, we need to point the Flutter Method Channel to the new
    // instance
    _dropInServiceFlutterMethodChannel = DropInServiceFlutterMethodChannel(this)
    // Re-announces the service to Dart on the new engine, because the earlier start signal went to
    // the old one.
    dropInServiceFlutterMethodChannel.onServiceStarted()
  }

  fun onHandshakeRequest(handshakeInfo: DropInHandshakeInfo) {
    startRinging(handshakeInfo)
  }

  /**
   * When the app is active, opens the queue screen directly. Otherwise posts a ringing
   * notification whose answer button opens that screen and whose dismiss button or swipe sends
   * ACTION_CALL_DISMISSED back to this service.
   */
  private fun startRinging(info : DropInHandshakeInfo) {
    val dismissIntent = generateDropInQueueAnswerIntent(this, info, false)
    val answerIntent = generateDropInQueueAnswerIntent(this, info, true)

    PendingIntent.getActivity(
        this,
        0,
        dismissIntent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    // The method channel cancels the ringing notification's id when Dart dismisses or handles
    // the call.
    val dismissSwipeIntent = actionIntent(AppConstants.NOTIF_ID_CALL_INCOMING_CALL, ACTION_CALL_DISMISSED, info)
    val answerActivityIntent = PendingIntent.getActivity(
        this,
        0,
        answerIntent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    val incomingCall = RemoteViews(this.packageName, R.layout.view_notification_incomingcall)

    // Deferred so that the notification is built only when the app is not active; it captures the
    // pending intents created above.
    val showRingingNotification = {
      val appText = VisibaApplication.appText

      incomingCall.setOnClickPendingIntent(
          R.id.answerButton,
          answerActivityIntent
      ) // Reuse the activity.
      incomingCall.setOnClickPendingIntent(R.id.dismissButton, dismissSwipeIntent)

      incomingCall.setTextViewText(
          R.id.infoText,
          appText.get("IncomingCall.Info.IncomingCall.Text")
      )
      incomingCall.setTextViewText(
          R.id.answerButton,
          appText.get("IncomingCall.Answer.Button.Title")
      )
      incomingCall.setTextViewText(
          R.id.dismissButton,
          appText.get("IncomingCall.Dismiss.Button.Title")
      )

      val nb = NotificationHelper.maxPrioRinging(
          this,
          NotificationHelper.getMaxPrioRingingChannel(
              this,
              appText
          )
      )
      nb.run {
        // The same RemoteViews serves as the legacy, collapsed and expanded content.
        setContent(incomingCall)
        setAutoCancel(true)

        // custom style view
        setCustomContentView(incomingCall)
        setCustomBigContentView(incomingCall) // support for expanded notification

        // Android removes the notification once the handshake expires; for example,
        // validForSeconds 60 gives 60000 ms.
        setTimeoutAfter((info.validForSeconds * 1000).toLong())
        // Swiping the notification away reports a dismissal just as the dismiss button does.
        setDeleteIntent(dismissSwipeIntent)
      }

      val notification = nb.build()
      notification.flags = Notification.FLAG_INSISTENT
      showNotification(AppConstants.NOTIF_ID_CALL_INCOMING_CALL, notification)
    }

    // If the user launched the app we show the call directly, else a notification pops up
    if (getApplicationIsActive())
    {
      // Needed because a Service has no task of its own in which to start an activity.
      dismissIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      startActivity(dismissIntent)
    }
    else
    {
      // Builds and posts the notification off the main thread.
      CoroutineScope(Dispatchers.IO).launch {
        showRingingNotification()
      }
    }
  }

  /**
   * Drops the ongoing queue notification; the channel stops the service right after this call.
   */
  fun onDequeued(dequeueInfo: DropInDequeueInfo) {
    cancelNotification(AppConstants.NOTIF_ID_DROPIN_ONGOING)
  }

  /**
   * Called by the channel when it cannot attach to the Flutter engine; clears the handshake
   * notification and ends the service.
   */
  fun onDropInClientDestroyed() {
    cancelNotification(AppConstants.NOTIF_ID_DROPIN_HANDSHAKE)
    stopSelf()
  }

  /**
   * Promotes the service to foreground with the ongoing drop-in notification, which opens the
   * queue screen and offers a leave action.
   */
  fun displayForegroundNotification(dropInTicket: String) {
    var deepLinkRoute: String = DeepLinkRoutes(this).dropInQueue
    // Uses the same literal .* placeholder replacement as generateDropInQueueAnswerIntent.
    deepLinkRoute = deepLinkRoute.replace(".*", dropInTicket)

    val activityIntent = MainActivity.newIntent(
        this,
        VRoute(deepLinkRoute.toUri())
    )
    val pendingIntent = PendingIntent.getActivity(
        this,
        0,
        activityIntent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    // Leave action routed to handleActionIntent, which cancels this notification id and tells Dart
    // to leave the queue.
    val leavePendingIntent = actionIntent(AppConstants.NOTIF_ID_DROPIN_ONGOING, ACTION_LEAVE)

    val appText = VisibaApplication.appText

    val nb = NotificationHelper.maxPrio(
            this,
            NotificationHelper.getDropInNotificationChannel(
                this,
                appText
            )
        )

    nb.run {
      setSmallIcon(R.drawable.ic_notification_default) // Required or else we get a Runtime-Exception
      setContentIntent(pendingIntent)
      setContentTitle(appText.get("DropIn.NavigationBar.Title"))
      setOngoing(true)

      addAction(
        R.drawable.ic_notification_mic_64,
        appText.get("DropIn.Button.LeaveQueue.Title"),
        leavePendingIntent)
    }

    // Kept so that queue updates reuse the channel, title, intents and action set here.
    ongoingNotificationBuilder = nb

    // Using NOTIF_ID_DROPIN_ONGOING lets onQueueInfoUpdated replace this notification by reposting
    // under the same id.
    startForeground(AppConstants.NOTIF_ID_DROPIN_ONGOING, nb.build())
  }

  fun onQueueInfoUpdated(queueInfo: QueueInfo) {
    // Update ongoing notification (Queue info)
    val appText = VisibaApplication.appText

    // Does nothing until displayForegroundNotification has stored a builder, so queue info that
    // arrives before the ticket is dropped without being recorded.
    ongoingNotificationBuilder?.run {
      setContentText(appText.format("DropIn.PopupBar.PlaceInQueue", queueInfo.placeInQueue))
      val notification = this.build()

      if (notification != null) {
        // Only update the view if the count has changed
        if(latestQueueInfo == null || latestQueueInfo?.placeInQueue != queueInfo.placeInQueue)
        {
          // For example, place 3 followed by 3 is not reposted, but 3 followed by 2 is;
          // latestQueueInfo is updated either way.
          showNotification(AppConstants.NOTIF_ID_DROPIN_ONGOING, notification)
        }

        latestQueueInfo = queueInfo
      }
    }
  }

  /**
   * Started-only service; binding returns no binder.
   */
  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  /**
   * Handles Intents (actions) that trigger the service to start. Those actions are defined by the
   * companion object constants.
   * @param intent
   */
  override fun handleActionIntent(intent: Intent) {
    // Is -1 when the intent has no notificationId extra, as with intents from start(context).
    val notificationId = intent.getIntExtra("notificationId", -1)
    val dropInHandshakeInfoKey: String? = intent.getStringExtra(ARG_DROPINHANDSHAKEINFO_KEY)
    cancelNotification(notificationId)

    when (intent.action) {
      ACTION_START_RINGING -> {
        // Builds handshake info locally, valid for 60 seconds, with the key from the extra. The !!
        // requires callers to include ARG_DROPINHANDSHAKEINFO_KEY.
        val expirationDate = ZonedDateTime.now().plusSeconds(60)
        val handshakeInfo =
                DropInHandshakeInfo(
                        "Not provided",
                        dropInHandshakeInfoKey!!,
                        expirationDate,
                        60)
        startRinging(handshakeInfo)
      }
      ACTION_CALL_DISMISSED -> {
        // Dart receives the key wrapped as JSON; the notification itself was already cancelled
        // above.
        dropInServiceFlutterMethodChannel.dismissCall(dropInHandshakeInfoKey!!)
      }
      ACTION_LEAVE -> {
        // Only signals Dart; this branch does not stop the service itself.
        dropInServiceFlutterMethodChannel.leaveQueue()
      }
    }
  }

  /**
   * Every start first handles its action and re-registers this service as the engine listener, but
   * only the first start sends OnServiceStarted. START_NOT_STICKY means Android does not recreate
   * the service after killing it.
   */
  override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
    handleActionIntent(intent)

    FlutterMethodChannel.flutterEngineListener = this

    // We don't want to re-start the service every time its started again
    if (started) {
      return START_NOT_STICKY
    }

    started = true

    dropInServiceFlutterMethodChannel.onServiceStarted()

    return START_NOT_STICKY
  }

  override fun onDestroy() {
    // Detaches the handler so the engine no longer routes Dart calls to this stopped service.
    dropInServiceFlutterMethodChannel.dispose()
    FlutterMethodChannel.flutterEngineListener = null
    started = false

    super.onDestroy()
  }
}
