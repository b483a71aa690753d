/*
 * Runs the app end to end on Robolectric with a Flutter engine whose Dart-side handlers are set by
 * the test itself. The engine goes into FlutterEngineCache before MainActivity is built, because
 * the activity takes its engine from there. The activity then pushes its route over
 * flutter/navigation, where a handler prints it. Calls on the bridge channel and the video plug-in
 * channel follow, then the registration and push services run. Finally the main looper is drained,
 * so that posted work and notifications appear before the activity is torn down.
 */
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import bridalor.flutter.bridalor_video.BridalorProgrammableVideoPlugin
import com.google.firebase.messaging.RemoteMessage
import com.nortalia.app.services.MyNotificationListenerService
import com.nortalia.app.services.MyRegistrationIntentService
import com.nortalia.app.ui.MainActivity
import com.nortalia.app.util.flutterbridge.FlutterMethodChannel
import com.nortalia.app.util.VRoute
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app on Robolectric (the Application and MainActivity from the manifest) and plays the
 * Dart side over the engine's messenger: it answers the calls native code makes and prints each
 * call and event it gets.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {

    /**
     * One object serves as both a method-call result and an event sink, so every answer or event
     * that reaches it, successful or not, is printed under the given label.
     */
    private fun printer(label: String) = object : MethodChannel.Result, EventChannel.EventSink {
        override fun success(result: Any?) = println("dart <- $label: $result")
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("dart <- $label error $errorCode: $errorMessage")
        override fun notImplemented() = println("dart <- $label: not implemented")
        override fun endOfStream() = println("dart <- $label: end of stream")
    }

    @Test
    fun run() {
        // The Dart side of a pre-warmed engine registers its handlers before the app starts.
        val app = RuntimeEnvironment.getApplication()
        // MainActivity.onCreate takes its engine from the cache under FLUTTER_ENGINE_ID, so
        // caching this engine first lets the activity use the messenger whose handlers are set
        // below.
        val engine = FlutterEngine(app)
        FlutterEngineCache.getInstance().put(FlutterMethodChannel.FLUTTER_ENGINE_ID, engine)
        val dart = engine.dartExecutor.binaryMessenger as DartMessenger
        // Every call on this channel is answered with true, so a native caller waiting on a result
        // gets one.
        dart.setDartMethodHandler("CHANNEL_NAME") { call, result ->
            println("dart -> ${call.method}(${call.arguments})")
            result.success(true)
        }
        // MainActivity.pushRoute invokes pushRoute here with the route string; no result is sent
        // back.
        dart.setDartMethodHandler("flutter/navigation") { call, _ -> println("dart -> navigation ${call.method}(${call.arguments})") }

        // setup() runs create, start and resume, so onCreate pushes /home/ and the
        // started-activity count in VisibaApplication rises to one.
        val controller = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, VRoute(Uri.parse("/home/")))).setup()
        println("app: started ${controller.get().javaClass.simpleName}, video plug-in attached: ${BridalorProgrammableVideoPlugin.getInstance != null}")
        // Delivering a second intent goes through onNewIntent, which replaces the activity's
        // intent and pushes /appointments/42 to the navigation handler above.
        controller.newIntent(MainActivity.newIntent(controller.get(), VRoute(Uri.parse("/appointments/42"))))

        // Subscribes to the four event channels, so any event sent on them is printed as it
        // arrives.
        for (channel in listOf("room", "local", "remote", "logging")) {
            dart.listen("bridalor_video/$channel", null, printer("bridalor_video/$channel"))
        }

        dart.invokeNative("CHANNEL_NAME", "getAppMetaData", null, printer("getAppMetaData"))
        // The translations sent here include the title key the new-message notification reads: the
        // worker looks it up as Messaging.Notification.NewMessage plus .Title.
        dart.invokeNative("CHANNEL_NAME", "setUnitConfig", """{"Translations":{"Messaging.Notification.Channel.Name":"Messages","Messaging.Notification.NewMessage.Title":"New message"}}""", printer("setUnitConfig"))
        dart.invokeNative("CHANNEL_NAME", "unknownMethod", null, printer("unknownMethod"))

        // The registration job fetches the push token and hands it to Dart.
        Robolectric.buildService(MyRegistrationIntentService::class.java).create().get().onHandleWork(Intent())
        // A push message without a known alias is only logged.
        Robolectric.buildService(MyNotificationListenerService::class.java).create().get()
            .onMessageReceived(RemoteMessage("push", mapOf("Alias" to "Unknown")))
        // A new-message push: the worker loads the config through Dart, then notifies.
        Robolectric.buildService(MyNotificationListenerService::class.java).create().get()
            .onMessageReceived(RemoteMessage("push", mapOf("Alias" to "NewMessage", "CaseId" to "7")))

        dart.invokeNative("bridalor_video", "Debug", mapOf("native" to true, "audio" to false), printer("Debug"))
        dart.invokeNative("bridalor_video", "GetVideoDevices", null, printer("GetVideoDevices"))
        dart.invokeNative("bridalor_video", "LocalVideoTrackCreate", mapOf("name" to "camera"), printer("LocalVideoTrackCreate"))

        // Forty rounds of draining the main looper, with a 50 ms real pause between them, give
        // about two seconds for work posted from background threads, such as the worker's
        // runOnUIThread block, to reach the main thread and run.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Prints each shown notification's title, or its channel id when it has no title.
        println("app: notifications shown: ${notifications.map { it.extras.getString(Notification.EXTRA_TITLE) ?: it.channelId }}")
        // Stopping the activity brings the started count back to zero, and destroy detaches the
        // engine's plug-ins.
        controller.pause().stop().destroy()
        println("app: stopped")
    }
}
