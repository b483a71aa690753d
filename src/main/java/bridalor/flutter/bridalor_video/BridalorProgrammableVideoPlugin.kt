/*
 * Bridges a Flutter app's Dart side to a native video session SDK on Android. When the engine
 * attaches, it creates a PluginHandler for method calls, opens six event channels whose listen and
 * cancel callbacks give each Dart-side sink to a listener object or clear it, and registers a
 * platform view factory backed by the same handler. Activity lifecycle callbacks pass the current
 * activity to the handler and the audio-notification listener, and set it to null on detach. Debug
 * text goes to logcat and is posted to the main looper, and a companion object keeps the attached
 * instance for static lookup.
 */
package bridalor.flutter.bridalor_video

import app.concurrent.BackgroundTask
import app.PathBuilder
import app.concurrent.TaskRunnable

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.opentok.android.BaseVideoCapturer
import com.opentok.android.Publisher
import com.vonage.webrtc.Camera2Enumerator

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformViewRegistry

import bridalor.flutter.bridalor_video.dto.RoomState

class BridalorProgrammableVideoPlugin : FlutterPlugin, ActivityAware {

    private var cameraCapturer: BaseVideoCapturer? = null
    private lateinit var methodChannel: MethodChannel
    private lateinit var cameraChannel: EventChannel
    private lateinit var roomChannel: EventChannel
    private lateinit var remoteParticipantChannel: EventChannel
    private lateinit var localParticipantChannel: EventChannel
    private lateinit var loggingChannel: EventChannel
    /**
     * Non-null only between onListen and onCancel of the logging channel, so postDebugLog and
     * postDebugAudioLog drop messages at any other time.
     */
    private var loggingSink: EventChannel.EventSink? = null

    private lateinit var audioNotificationChannel: EventChannel

    /**
     * Built from the application context when the engine attaches, and null before that.
     */
    var cameraEnumerator: Camera2Enumerator? = null
    /**
     * Compared by isMe. Nothing in this class assigns it or myStreamId, so both stay null until
     * other code sets them.
     */
    var myConnectionId: String? = null
    var myStreamId: String? = null

    // plugin events
    var pluginHandler: PluginHandler? = null

    private val methodChannelPrefix = "bridalor_video"
    private val LOG_TAG = "Vonage_PVideo"

    /**
     * Publishers keyed by string. Nothing here adds or removes entries, and detaching from the
     * engine leaves the map untouched.
     */
    val localPublishers = mutableMapOf<String, Publisher>()

    /**
     * These listeners exist from construction, so an event channel can hand them its sink before
     * any session starts.
     */
    var sessionListener: SessionListener = SessionListener()
    var subscriberListener: SubscriberListener = SubscriberListener()
    var localParticipantListener: LocalPublisherListener = LocalPublisherListener()

    /**
     * Declared var because onDetachedFromEngine swaps in a fresh listener.
     */
    var audioNotificationListener = AudioNotificationListener()

    /**
     * Bound to the main looper, so posted tasks run on the main thread whichever thread calls
     * debug or debugAudio.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Native debug output is on by default and audio debug output is off. Each flag gates both the
     * logcat line and the posted task.
     */
    var nativeDebug: Boolean = true
    var audioDebug: Boolean = false

    fun debug(msg: String) {
        if (nativeDebug) {
            Log.d(LOG_TAG, msg)

            // Posts the message as a task instead of handling it inline, so a caller on a
            // background thread does not run it on its own thread.
            handler.post(BackgroundTask(this, 12, msg))
        }
    }

    fun debugAudio(msg: String) {
        if (audioDebug) {
            Log.d(LOG_TAG, msg)

            handler.post(TaskRunnable(this, 22, msg))
        }
    }


    /**
     * Order matters here: pluginHandler is created first because the method channel, the camera
     * channel and the view factory all use it.
     */
    private fun onAttachedToEngine(context: Context, messenger: BinaryMessenger, registry: PlatformViewRegistry) {
        pluginHandler = PluginHandler(context)

        cameraEnumerator = Camera2Enumerator(context)

        methodChannel = MethodChannel(messenger, methodChannelPrefix)

        methodChannel.setMethodCallHandler(pluginHandler)

        cameraChannel = EventChannel(messenger, PathBuilder.join(methodChannelPrefix, "/camera"))

        // Every event channel follows the same pattern. onListen stores the Dart-side sink on its
        // owner, and onCancel nulls it, so owners must check for null before sending.
        cameraChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                this@BridalorProgrammableVideoPlugin.debug("BridalorProgrammableVideoPlugin.onAttachedToEngine => Camera eventChannel attached")
                pluginHandler?.events = events
            }

            override fun onCancel(arguments: Any?) {
                this@BridalorProgrammableVideoPlugin.debug("BridalorProgrammableVideoPlugin.onAttachedToEngine => Camera eventChannel detached")
                pluginHandler?.events = null
            }
        })

        roomChannel = EventChannel(messenger, PathBuilder.join(methodChannelPrefix, "/room"))

        roomChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                this@BridalorProgrammableVideoPlugin.debug("BridalorProgrammableVideoPlugin.onAttachedToEngine => Room eventChannel attached")
                sessionListener.events = events
            }

            override fun onCancel(arguments: Any?) {
                this@BridalorProgrammableVideoPlugin.debug("BridalorProgrammableVideoPlugin.onAttachedToEngine => Room eventChannel detached")
                sessionListener.events = null
            }
        })

        remoteParticipantChannel = EventChannel(messenger, PathBuilder.join(methodChannelPrefix, "/remote"))

        remoteParticipantChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                this@BridalorProgrammableVideoPlugin.debug("BridalorProgrammableVideoPlugin.onAttachedToEngine => RemoteParticipant eventChannel attached")
                subscriberListener.events = events
            }

            override fun onCancel(arguments: Any?) {
                this@BridalorProgrammableVideoPlugin.debug("BridalorProgrammableVideoPlugin.onAttachedToEngine => RemoteParticipant eventChannel detached")
                subscriberListener.events = null
            }
        })

        localParticipantChannel = EventChannel(messenger, PathBuilder.join(methodChannelPrefix, "/local"))

        localParticipantChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                this@BridalorProgrammableVideoPlugin.debug("BridalorProgrammableVideoPlugin.onAttachedToEngine => LocalParticipant eventChannel attached")
                localParticipantListener.events = events
            }

            override fun onCancel(arguments: Any?) {
                this@BridalorProgrammableVideoPlugin.debug("BridalorProgrammableVideoPlugin.onAttachedToEngine => LocalParticipant eventChannel detached")
                localParticipantListener.events = null
            }
        })

        // The sink stored here is the one the companion's post functions write to.
        loggingChannel = EventChannel(messenger, PathBuilder.join(methodChannelPrefix, "/logging"))

        loggingChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                this@BridalorProgrammableVideoPlugin.debug("BridalorProgrammableVideoPlugin.onAttachedToEngine => Logging eventChannel attached")
                loggingSink = events
            }

            override fun onCancel(arguments: Any?) {
                this@BridalorProgrammableVideoPlugin.debug("BridalorProgrammableVideoPlugin.onAttachedToEngine => Logging eventChannel detached")
                loggingSink = null
            }
        })

        audioNotificationChannel = EventChannel(messenger, PathBuilder.join(methodChannelPrefix, "/audio_notification"))

        audioNotificationChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                this@BridalorProgrammableVideoPlugin.debug("BridalorProgrammableVideoPlugin.onAttachedToEngine => AudioNotification eventChannel attached")
                audioNotificationListener.events = events
            }

            override fun onCancel(arguments: Any?) {
                this@BridalorProgrammableVideoPlugin.debug("BridalorProgrammableVideoPlugin.onAttachedToEngine => AudioNotification eventChannel detached")
                audioNotificationListener.events = null
            }
        })

        // The non-null assertion holds because pluginHandler was assigned at the top of this
        // method.
        val viewFactory: ParticipantViewFactory = ParticipantViewFactory(
                StandardMessageCodec.INSTANCE, pluginHandler!!
        )
        // Dart creates participant views by this view type name, and both view creation and the
        // method channel go through the same handler instance.
        registry.registerViewFactory("$methodChannelPrefix/views", viewFactory)
    }


    companion object {
        @JvmStatic
        fun postDebugLog(plugin: BridalorProgrammableVideoPlugin, message: String) {
            plugin.loggingSink?.success(message)
        }

        @JvmStatic
        fun postDebugAudioLog(plugin: BridalorProgrammableVideoPlugin, message: String) {
            plugin.loggingSink?.success(message)
        }

        @JvmStatic
        private var instance: BridalorProgrammableVideoPlugin? = null

        val getInstance: BridalorProgrammableVideoPlugin?
            get() {
                return instance
            }
    }

    /**
     * True only while the session listener reports the connected room state.
     */
    internal val isConnected: Boolean
        get() = sessionListener.connectionRoomState == RoomState.connected

    /**
     * A match on either ID counts. A null connectionId becomes an empty string first, so with
     * connectionId null and myConnectionId null the comparison is "" == null, which is false, and
     * only the stream ID can match.
     */
    fun isMe(connectionId: String?, streamId: String): Boolean {
        return (connectionId ?: "") == myConnectionId || streamId == myStreamId
    }

    fun isMe(streamId: String): Boolean {
        return streamId == myStreamId
    }

    /**
     * The static instance is published before setup, so it is visible while the channels are being
     * created.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        instance = this
        val applicationContext: Context = binding.applicationContext
        val messenger: BinaryMessenger = binding.binaryMessenger

        onAttachedToEngine(applicationContext, messenger, binding.platformViewRegistry)
    }

    /**
     * Clearing every handler stops Dart calls and stream subscriptions from reaching this object
     * after detach. The audio listener is replaced so that a later attach starts fresh.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        audioNotificationListener = AudioNotificationListener()
        instance = null
        methodChannel.setMethodCallHandler(null)
        cameraChannel.setStreamHandler(null)
        roomChannel.setStreamHandler(null)
        remoteParticipantChannel.setStreamHandler(null)
        loggingChannel.setStreamHandler(null)
        localParticipantChannel.setStreamHandler(null)
        audioNotificationChannel.setStreamHandler(null)
    }

    /**
     * init runs only on first attach. The reattach after a config change only updates the activity
     * references.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        audioNotificationListener.activity = binding.activity
        pluginHandler?.activity = binding.activity
        audioNotificationListener.init(binding.activity)
    }

    /**
     * Activity references are dropped during configuration changes so no destroyed activity is
     * held. They come back in onReattachedToActivityForConfigChanges.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        audioNotificationListener.activity = null
        pluginHandler?.activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        audioNotificationListener.activity = binding.activity
        pluginHandler?.activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        audioNotificationListener.activity = null
        pluginHandler?.activity = null
    }

    
}
