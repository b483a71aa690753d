/*
 * Bridges DropInService and Dart over one MethodChannel on the Flutter engine cached under
 * FlutterMethodChannel.FLUTTER_ENGINE_ID. Construction registers the object as handler; if that
 * fails, the service is told to shut down and every outgoing call becomes a no-op. Outgoing calls
 * send lowercased method names. Incoming calls are matched case-insensitively against the enum and
 * forwarded to the service, which stops itself after some of them. One instance serves a service
 * until onFlutterEngineCreated replaces it.
 */
package com.nortalia.app.services

import com.nortalia.app.util.AppConstants
import com.nortalia.app.util.cancelNotification
import com.nortalia.app.util.flutterbridge.FlutterMethodChannel
import com.nortalia.app.util.flutterbridge.JsonUtil

import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

internal class DropInServiceFlutterMethodChannel(private val dropInService: DropInService) :
    MethodCallHandler {
  companion object {
    const val CHANNEL_NAME = "com.nortalia.app/services/dropin"
  }

  // Dart -> Android
  enum class SupportedDropInServiceMethods {
    /**
     * Names Dart may call; RespondToAttendant and OnServiceStarted have no branch in onMethodCall
     * and get notImplemented.
     */
    QueueInfo,
    LeaveQueue,
    OnDequeued,
    OnHandshakeRequestReceived,
    RespondToAttendant,
    TicketInfoReceived,
    DismissCall,
    OnServiceStarted,
    OnCallHandled
  }
  /**
   * Resolved once at construction. Any exception, including the !! on a missing engine, leaves it
   * null after calling onDropInClientDestroyed, which stops the service.
   */
  private val methodChannel: MethodChannel? =
      try {
        val flutterEngine = FlutterEngineCache.getInstance().get(FlutterMethodChannel.FLUTTER_ENGINE_ID)
        val localMethodChannel =
            MethodChannel(flutterEngine!!.dartExecutor.binaryMessenger, CHANNEL_NAME)
        localMethodChannel.setMethodCallHandler(this)

        localMethodChannel
      } catch (e: Exception) {
        dropInService.onDropInClientDestroyed()
        e.printStackTrace()
        null
      }

  /**
   * Drops the call without error when no channel was created.
   */
  private fun invokeMethod(method: String, arguments: Any?) {
    methodChannel?.invokeMethod(method, arguments)
  }

  // Android -> Dart
  fun onServiceStarted() {
    // Names are lowercased before sending; for example, OnServiceStarted goes out as
    // onservicestarted.
    invokeMethod("OnServiceStarted".lowercase(), null)
  }

  fun respondToAttendant(handshakeKey: String) {
    invokeMethod("RespondToAttendant".lowercase(), handshakeKey)
  }

  fun leaveQueue() {
    invokeMethod("LeaveQueue".lowercase(), null)
  }

  fun dismissCall(handshakeKey: String) {
    val input = RespondToAttendantInput(handshakeKey)
    // Unlike respondToAttendant, which sends the bare key, this sends the key as Gson JSON of
    // RespondToAttendantInput.
    val jsonInput = JsonUtil().gson.toJson(input)
    invokeMethod("DismissCall".lowercase(), jsonInput)
  }

  fun dispose() {
    // Only unregisters the handler; the channel object itself is kept.
    methodChannel?.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // Matches regardless of case, so dismisscall and DismissCall both select DismissCall; unknown
    // names give null and fall through to notImplemented.
    val method = SupportedDropInServiceMethods.entries.find { it.name.equals(call.method, ignoreCase = true) }
    when (method) {
      SupportedDropInServiceMethods.DismissCall -> {
        // The ringing notification posted by DropInService.
        dropInService.cancelNotification(AppConstants.NOTIF_ID_CALL_INCOMING_CALL)
        result.success(null)
      }
      SupportedDropInServiceMethods.OnCallHandled -> {
        dropInService.cancelNotification(AppConstants.NOTIF_ID_CALL_INCOMING_CALL)
        result.success(null)
      }
      SupportedDropInServiceMethods.LeaveQueue -> {
        // Answers Dart before asking the service to stop.
        result.success(null)
        dropInService.stopSelf()
      }
      SupportedDropInServiceMethods.OnDequeued -> {
        // Expects the argument to be a JSON string that Gson maps onto DropInDequeueInfo.
        val jsonString = call.arguments.toString()
        val dequeueInfo = JsonUtil().gson.fromJson(jsonString, DropInDequeueInfo::class.java)
        dropInService.onDequeued(dequeueInfo)

        result.success(null)
        dropInService.stopSelf()
      }
      SupportedDropInServiceMethods.OnHandshakeRequestReceived -> {
        val jsonString = call.arguments.toString()
        val handshakeInfo = JsonUtil().gson.fromJson(jsonString, DropInHandshakeInfo::class.java)
        dropInService.onHandshakeRequest(handshakeInfo)

        result.success(null)
      }
      SupportedDropInServiceMethods.QueueInfo -> {
        val jsonString = call.arguments.toString()
        val queueInfo = JsonUtil().gson.fromJson(jsonString, QueueInfo::class.java)
        dropInService.onQueueInfoUpdated(queueInfo)

        result.success(null)
      }
      SupportedDropInServiceMethods.TicketInfoReceived -> {
        // The argument is used as the raw ticket string, not parsed as JSON.
        val dropInTicket = call.arguments.toString()
        dropInService.displayForegroundNotification(dropInTicket)
        result.success(null)
      }
      else -> {
        result.notImplemented()
      }
    }
  }
}
