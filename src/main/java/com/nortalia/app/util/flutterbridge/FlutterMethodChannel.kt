/*
 * Connects native Android code with a cached Flutter engine over one method channel, in both
 * directions. Calls into Flutter (config loading, token refresh, notification registration) send
 * gson JSON on the main thread, and each reply is turned into a Boolean-style callback. Calls from
 * Flutter are dispatched in onMethodCall by name; they update the session store and
 * application-wide config, start services or enqueue downloads. The companion keeps one shared
 * instance, and createInstanceWithEngine must run first because createChannel needs the cached
 * engine and methodChannel is lateinit.
 */
package com.nortalia.app.util.flutterbridge

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import com.nortalia.app.SharedApp
import com.nortalia.app.VisibaApplication
import com.nortalia.app.services.DropInService
import com.nortalia.app.services.MyRegistrationIntentService
import com.nortalia.app.services.VideoCallService
import com.nortalia.app.services.workers.IdpRefreshWorker

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterMethodChannel(
    @SuppressLint("StaticFieldLeak")
    val context: Context,
    @SuppressLint("StaticFieldLeak")
    private val sessionStore: SessionStore
) : MethodChannel.MethodCallHandler {

    /**
     * Assigned only in createChannel; calling invokeMethod before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var methodChannel: MethodChannel

    private fun invokeMethod(
        methodName: String,
        argument: String,
        callback: ((response: Any?) -> Unit) = {}
    ) {
        methodChannel.invokeMethod(methodName, argument, object : MethodChannel.Result {
            override fun success(result: Any?) {
                Log.d(TAG, "Successfully called flutter method: $methodName result: $result")
                // A null reply becomes true, so callers that cast to Boolean see success;
                // ensureConfigLoaded and refreshIdpToken cast the result, so Flutter is expected
                // to reply with a Boolean or nothing.
                callback(result ?: true)
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Log.d(
                    TAG,
                    "Failed to call Flutter method $methodName " +
                            "ERROR DETAILS: " +
                            "$errorMessage $errorDetails $errorCode"
                )
                // Errors map to false, so callers get one failure value whatever the cause.
                callback(false)
            }

            override fun notImplemented() {
                Log.d(
                    TAG,
                    "This could be the result of the FlutterMethodChannel never being started in the Flutter Module check for that! " +
                            "It could also be that he Function was not implemented in the Flutter Module. Double check the name? $methodName"
                )
                // A missing Dart handler is treated the same as an error, so the callback still
                // fires with false.
                callback(false)
            }
        }
        )
    }

    fun createChannel() {
        // Expects the engine to be cached under FLUTTER_ENGINE_ID already;
        // createInstanceWithEngine puts it there just before calling this, and the !! throws
        // otherwise.
        val flutterEngine = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID)
        val binaryMessenger = flutterEngine!!.dartExecutor.binaryMessenger
        // Registering this object as the handler routes Flutter-initiated calls to onMethodCall.
        methodChannel =
            MethodChannel(binaryMessenger, CHANNEL_NAME).apply { setMethodCallHandler(this@FlutterMethodChannel) }
    }

    /**
     * Sends the global URL, application id and version code as JSON; configDone receives true when
     * Flutter replies with success or null.
     */
    fun ensureConfigLoaded(configDone: (Boolean) -> Unit) {
        runOnUIThread {
            val methodName = NativeToFlutterMethods.EnsureConfigLoaded.getChannelMethodName()
            val wrapper = FlutterAppMetaDataWrapper(
                SharedApp.getGlobalUrl(),
                SharedApp.applicationId,
                SharedApp.getAppVersionCode()
            )
            val json = JsonUtil().gson.toJson(wrapper)
            invokeMethod(methodName, json) { configDone(it as Boolean) }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Names come from FlutterToNative.getChannelMethodName, e.g. DownloadFile matches
        // "downloadFile"; any other name gets notImplemented.
        when (call.method) {
            FlutterToNative.DownloadFile.getChannelMethodName() -> run {
                val url = Uri.parse(call.argument("DownloadUrl"))
                val name = call.argument<String>("Name")
                val request = DownloadManager.Request(url)
                request.setDescription(VisibaApplication.appText.get("Chat.File.Download.Description.Text"))
                request.setTitle(name)
                // Session auth headers are copied onto the download request so the file can be
                // fetched with the user's session.
                for ((key, value) in sessionStore.buildAuthHeaders()) {
                    request.addRequestHeader(key, value)
                }
                request.allowScanningByMediaScanner()
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // The file is saved in the public Downloads folder under the Name argument.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
                val manager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                manager.enqueue(request)
                // The reply goes back as soon as the request is queued, before the download
                // finishes.
                result.success(null)
            }
            FlutterToNative.ReportCrash.getChannelMethodName() -> run {
                val handler = Handler(Looper.getMainLooper())
                // Recording is posted to the main looper, so the reply below is sent before the
                // exception is recorded.
                handler.post {
                    val errorMessage = call.arguments.toString()
                    FirebaseCrashlytics.getInstance().recordException(Throwable(errorMessage))
                }
                result.success(null)
            }
            FlutterToNative.SendSessionAccessToken.getChannelMethodName() -> run {
                // Arguments are serialized back to JSON and parsed again, which turns whatever
                // structure the channel delivered into the typed args class.
                val deserialized = JsonUtil().gson.fromJson(
                    JsonUtil().gson.toJson(call.arguments),
                    FlutterIdpAccessTokenArgs::class.java
                )
                sessionStore.setIdpSessionToken(
                    IdpAccessTokenData(
                        deserialized.accessToken,
                        deserialized.refreshToken,
                        deserialized.expiresIn,
                        deserialized.isGuest,
                        deserialized.expiresAt
                    ),
                    false
                )
                // Periodic refresh is scheduled only when wasRefreshed is false, using expiresIn
                // for its timing.
                if (!deserialized.wasRefreshed) {
                    IdpRefreshWorker.startPeriodicIdpRefresh(
                        context.applicationContext,
                        deserialized.expiresIn
                    )
                }
                // Push registration is enqueued again after each new token.
                MyRegistrationIntentService.enqueueWork(context, Intent())
                result.success(null)
            }
            FlutterToNative.Logout.getChannelMethodName() -> run {
                sessionStore.setNotAuthed(true)
                result.success(null)
            }

            FlutterToNative.TriggerPushRegistration.getChannelMethodName() -> run {
                MyRegistrationIntentService.enqueueWork(context, Intent())
                result.success(null)
            }

            FlutterToNative.StartDropInService.getChannelMethodName() -> run {
                DropInService.start(context)
                result.success(null)
            }
            FlutterToNative.StartVideoCallService.getChannelMethodName() -> run {
                VideoCallService.start(context)
                result.success(null)
            }
            FlutterToNative.SetGlobalConfig.getChannelMethodName() -> run {
                result.success(null)
            }
            FlutterToNative.SetAppConfig.getChannelMethodName() -> run {
                // Here the argument must be a JSON string; any other type makes the cast throw.
                val deserialized = JsonUtil().gson.fromJson(
                    call.arguments as String,
                    FlutterAppConfigWrapper::class.java
                )
                VisibaApplication.appConfigPackageDto = deserialized.appConfig
                result.success(null)
            }
            FlutterToNative.SetUnitConfig.getChannelMethodName() -> run {
                val deserialized = JsonUtil().gson.fromJson(
                    call.arguments as String,
                    UnitConfigDto::class.java
                )
                VisibaApplication.unitConfigDto = deserialized
                // The text lookup is rebuilt from the new translations, so later lookups such as
                // the download description use them; the !! throws if the JSON was the literal
                // null.
                VisibaApplication.appText = AppText(context, deserialized!!.translations)

                MyRegistrationIntentService.enqueueWork(context, Intent())
                result.success(null)
            }
            FlutterToNative.SetFeatureToggles.getChannelMethodName() -> run {
                JsonUtil().gson.fromJson(
                    JsonUtil().gson.toJson(call.arguments),
                    FlutterFeatureToggleWrapper::class.java
                )
                result.success(null)
            }
            // Returns the same metadata JSON that ensureConfigLoaded sends.
            FlutterToNative.GetAppMetaData.getChannelMethodName() -> {
                val wrapper = FlutterAppMetaDataWrapper(
                    SharedApp.getGlobalUrl(),
                    SharedApp.applicationId,
                    SharedApp.getAppVersionCode()
                )
                result.success(JsonUtil().gson.toJson(wrapper))
            }
             FlutterToNative.KeepScreenAwake.getChannelMethodName() -> {
                 // TODO: Implement
                 result.success(null)
             }
            else -> result.notImplemented()
        }
    }

    /**
     * Asks Flutter to refresh the token; onRefreshed gets true on success or a null reply, false
     * on error or a missing handler.
     */
    fun refreshIdpToken(
        flutterIdpAccessTokenArgs: FlutterIdpAccessTokenArgs,
        onRefreshed: (Boolean) -> Unit,
    ) {
        runOnUIThread {
            val methodName = NativeToFlutterMethods.RefreshIdpToken.getChannelMethodName()
            val json = JsonUtil().gson.toJson(flutterIdpAccessTokenArgs)
            invokeMethod(methodName, json) { onRefreshed(it as Boolean) }
        }
    }

    fun registerForNotifications(flutterCloudMessagingDataWrapper: FlutterCloudMessagingDataWrapper) {
        runOnUIThread {
            val methodName = NativeToFlutterMethods.RegisterForNotifications.getChannelMethodName()
            // Uses the default no-op callback, so the outcome is only logged.
            invokeMethod(methodName, JsonUtil().gson.toJson(flutterCloudMessagingDataWrapper))
        }
    }

    companion object {
        const val FLUTTER_ENGINE_ID = "visiba_engine_id"
        private const val CHANNEL_NAME = "CHANNEL_NAME"
        private val TAG = FlutterMethodChannel::class.java.simpleName
        /**
         * Replaced on every createInstanceWithEngine call.
         */
        var instance: FlutterMethodChannel? = null
        var flutterEngineListener: IFlutterEngineListener? = null

        fun createInstanceWithEngine(context: Context, newEngine: FlutterEngine?) {
            // 1. Use the provided engine
            var engine = newEngine
            
            // 2. If not provided, try to get the cached one
            if (engine == null) {
                engine = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID)
            }
            
            // 3. If still null, create new one
            if (engine == null) {
                 // A new engine runs the default Dart entrypoint so the Dart side starts before
                 // the channel is used.
                 engine = FlutterEngine(context)
                 engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            }

            // Cache the engine
            FlutterEngineCache.getInstance().put(FLUTTER_ENGINE_ID, engine)
            
            // Create and configure channel
            val flutterMethodChannel = FlutterMethodChannel(context, VisibaApplication.sessionStore)
            // Must follow the cache put above, since createChannel reads the engine back from the
            // cache.
            flutterMethodChannel.createChannel()
            instance = flutterMethodChannel
            
            // Notify listener of the engine
            flutterEngineListener?.onFlutterEngineCreated(engine)
        }

        /**
         * Creates the shared instance on first use; later calls reuse it.
         */
        fun ensureConfigLoaded(context: Context, configDone: (Boolean) -> Unit) {
            if (instance == null) {
                createInstanceWithEngine(context, null)
            }

            instance?.ensureConfigLoaded(configDone)
        }
    }
}
