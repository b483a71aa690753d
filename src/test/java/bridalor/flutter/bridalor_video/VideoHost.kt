/*
 * Base class for the video plug-in tests. Before each test it creates a DartSide and starts the
 * app, so every test begins with the plug-in attached to a live engine. The getters read the
 * plug-in singleton, its connected session, its subscribers and the AudioManager on every access,
 * so they reflect the state after each call. Helpers send method calls, listen on event channels
 * under the plug-in's prefix, connect to a room named uniquely for each instance, create a camera
 * track and join peers. The Reply extensions parse event payloads as JSON.
 */
package bridalor.flutter.bridalor_video

import android.media.AudioManager
import com.nortalia.app.ui.MainActivity
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Subscriber
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import testsupport.DartSide
import testsupport.Reply
import testsupport.idle
import testsupport.startApp
import java.util.UUID

/** The started app with the plug-in on its engine; the room is this test's own. */
@RunWith(RobolectricTestRunner::class)
abstract class VideoHost {
    lateinit var dart: DartSide
    lateinit var app: ActivityController<MainActivity>
    val room = "room-" + UUID.randomUUID()

    @Before
    fun startTheApp() {
        dart = DartSide()
        app = startApp()
    }

    /**
     * The non-null assertions make a test fail at once if the plug-in has been detached or no
     * session is connected.
     */
    val plugin: BridalorProgrammableVideoPlugin get() = BridalorProgrammableVideoPlugin.getInstance!!
    val session: Session get() = plugin.sessionListener.connectedSession!!
    val subscribers: List<Subscriber> get() = plugin.sessionListener.allSubscribers
    val audio: AudioManager get() = app.get().getSystemService(AudioManager::class.java)!!

    fun call(method: String, args: Any? = null) = dart.call("bridalor_video", method, args)
    fun listen(channel: String) = dart.listen("bridalor_video/$channel")
    /**
     * The Connect JSON is built by hand. extra must start with a comma because it is spliced in
     * just before the closing brace. idle then runs queued looper work, so the connection has
     * settled when this returns.
     */
    fun connect(token: String = "me", extra: String = "") =
        call("Connect", """{"apiKey":"k","accessToken":"$token","roomIdentifier":"$room"$extra}""").also { idle() }
    fun track() = call("LocalVideoTrackCreate", mapOf("name" to "cam", "enable" to true)).also { idle() }

    /** Another participant's session in the room; its connection data is its token. */
    fun peer(token: String): Session = Session.Builder(dart.app, "k", room).build().also { it.connect(token); idle() }
    /**
     * Publishes from the peer's session and idles, so the subscriber side has seen the new stream
     * before this returns.
     */
    fun Session.publishCamera(name: String): Publisher =
        Publisher.Builder(dart.app).name(name).build().also { publish(it); idle() }

    /** What the SDK stand-in keeps out of public view (listeners, options, renderer style). */
    fun <T> Any.sdk(field: String): T = ReflectionHelpers.getField(this, field)
}

/**
 * Every reply value must be a JSON string; any other value fails the cast.
 */
fun Reply.json() = values.map { JSONObject(it as String) }
fun Reply.names() = json().map { it.getString("name") }
/**
 * Returns the latest event with that name; last throws NoSuchElementException when there is none.
 */
fun Reply.event(name: String) = json().last { it.getString("name") == name }
