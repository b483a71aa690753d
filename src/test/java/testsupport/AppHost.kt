package testsupport

import android.app.Application
import android.os.Looper
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.nortalia.app.ui.MainActivity
import com.nortalia.app.util.flutterbridge.FlutterMethodChannel
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A reply to a call, or the events of a channel, as Dart receives them. */
class Reply : MethodChannel.Result, EventChannel.EventSink {
    val values = mutableListOf<Any?>()
    var errorCode: String? = null
    var errorMessage: String? = null
    var notImplemented = false
    val value: Any? get() = values.lastOrNull()

    override fun success(result: Any?) { values.add(result) }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        this.errorCode = errorCode
        this.errorMessage = errorMessage
    }
    override fun notImplemented() { notImplemented = true }
    override fun endOfStream() {}
}

/**
 * The Dart side of a fresh engine put in the engine cache, as a pre-warmed engine is: it records
 * the calls native code makes on the app's channel and answers them with [answer].
 */
class DartSide {
    val app: Application = RuntimeEnvironment.getApplication()
    val engine = FlutterEngine(app)
    val messenger = engine.dartExecutor.binaryMessenger as DartMessenger
    val calls = mutableListOf<MethodCall>()
    val routes = mutableListOf<Any?>()
    var answer: (MethodCall) -> Any? = { true }

    init {
        FlutterMethodChannel.instance = null
        FlutterEngineCache.getInstance().put(FlutterMethodChannel.FLUTTER_ENGINE_ID, engine)
        messenger.setDartMethodHandler("CHANNEL_NAME") { call, result ->
            calls.add(call)
            result.success(answer(call))
        }
        messenger.setDartMethodHandler("flutter/navigation") { call, _ -> routes.add(call.arguments) }
    }

    fun call(channel: String, method: String, arguments: Any? = null): Reply =
        Reply().also { messenger.invokeNative(channel, method, arguments, it) }

    fun listen(channel: String): Reply = Reply().also { messenger.listen(channel, null, it) }

    fun callsOf(method: String) = calls.filter { it.method == method }
}

/** WorkManager runs enqueued work at once on the calling thread. */
fun initWorkManager() {
    WorkManagerTestInitHelper.initializeTestWorkManager(
        RuntimeEnvironment.getApplication(),
        Configuration.Builder().setExecutor(SynchronousExecutor()).build()
    )
}

fun startApp(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

/** Runs what is posted to the main looper, waiting a little for work on other threads. */
fun idle(rounds: Int = 1) {
    repeat(rounds) {
        if (it > 0) Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
