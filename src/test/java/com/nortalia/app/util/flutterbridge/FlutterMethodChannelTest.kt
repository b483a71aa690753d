/*
 * Robolectric tests that call native methods on the app's Flutter channel through DartSide, which
 * plays the Dart end of a cached engine. They then check the Android effects: download requests,
 * unique WorkManager work, pending jobs, started services, stored session and config state, and
 * recorded crashes. setUp gives each test a fresh DartSide, which clears
 * FlutterMethodChannel.instance and caches a new engine, so no bridge carries over between tests.
 */
package com.nortalia.app.util.flutterbridge

import android.app.DownloadManager
import android.app.job.JobScheduler
import androidx.core.app.JobIntentService
import androidx.work.*
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.nortalia.app.VisibaApplication
import com.nortalia.app.services.DropInService
import com.nortalia.app.services.MyRegistrationIntentService
import com.nortalia.app.services.VideoCallService
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import testsupport.*
import java.time.ZonedDateTime
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FlutterMethodChannelTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val ch = "CHANNEL_NAME"
    /**
     * A reply that got exactly one success(null), the answer these methods give.
     */
    private val none = listOf<Any?>(null)
    /**
     * The exact JSON that getAppMetaData returns and EnsureConfigLoaded sends; it is compared as a
     * string, so key order matters.
     */
    private val meta = """{"globalUrl":"http://localhost:8080/","packageName":"com.nortalia.app","appVersionCode":1}"""
    private lateinit var dart: DartSide

    /**
     * A token map as Dart sends it; as sessionAccessToken shows, wasRefreshed decides whether a
     * refresh is scheduled.
     */
    private fun token(refreshed: Boolean) = mapOf("accessToken" to "tok", "refreshToken" to "ref", "expiresIn" to 60,
        "isGuest" to true, "wasRefreshed" to refreshed, "expiresAt" to "2030-01-01T10:00:00+01:00")

    private val jobs get() = app.getSystemService(JobScheduler::class.java)!!
    private fun registrations() = jobs.allPendingJobs.map { it.service.className to it.id }


    @Before
    fun setUp() {
        // JobIntentService caches the JobScheduler of an earlier test's app.
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        dart = DartSide()
    }

    /** download with auth header, title, file name and translated description. */
    @Test
    fun downloadFile() {
        startApp()
        initWorkManager()
        dart.call(ch, "setUnitConfig", Gson().toJson(mapOf("Translations" to mapOf("Chat.File.Download.Description.Text" to "Downloading"))))
        dart.call(ch, "sendSessionAccessToken", token(false))
        assertEquals(none, dart.call(ch, "downloadFile", mapOf("DownloadUrl" to "https://files.example/1", "Name" to "a.pdf")).values)
        // Request 0 is the first one enqueued; the outer shadowOf exposes its uri, headers, title
        // and destination.
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertEquals("https://files.example/1", request.uri.toString())
        assertEquals(listOf("Authorization" to "Bearer tok"), request.requestHeaders.map { it.first to it.second })
        assertEquals("a.pdf" to "Downloading", request.title to request.description)
        assertTrue(request.destination.toString().endsWith("/Download/a.pdf"))
    }

    /** Token stored, registration enqueued; refresh scheduled unless wasRefreshed. */
    @Test
    fun sessionAccessToken() {
        startApp()
        initWorkManager()
        // States of the unique work named idpWorkerTag; an empty list means none was ever
        // enqueued.
        val idpWork = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("idpWorkerTag").get().map { it.state } }
        assertEquals(none, dart.call(ch, "sendSessionAccessToken", token(true)).values)
        // With wasRefreshed true no refresh work is enqueued, yet the registration job with id
        // 1000 is.
        assertEquals(emptyList<WorkInfo.State>(), idpWork())
        assertEquals(listOf(MyRegistrationIntentService::class.java.name to 1000), registrations())
        dart.call(ch, "sendSessionAccessToken", token(false))
        // wasRefreshed is not part of the stored data; ZonedDateTime equality also compares the
        // offset, so +01:00 must survive the round trip.
        val stored = IdpAccessTokenData("tok", "ref", 60, true, ZonedDateTime.parse("2030-01-01T10:00:00+01:00"))
        assertEquals(stored, VisibaApplication.sessionStore.idpAccessTokenData)
        assertEquals(listOf(WorkInfo.State.ENQUEUED), idpWork())
    }

    /** Configs kept, crash recorded, other methods answer, unknown is notImplemented. */
    @Test
    fun otherMethods() {
        startApp()
        dart.call(ch, "setUnitConfig", Gson().toJson(mapOf("Translations" to mapOf("Key" to "Text"))))
        dart.call(ch, "setAppConfig", """{"appConfig":{"UnitId":5,"IdpInstanceUrl":"idp"},"rootUnit":{"Id":1}}""")
        assertEquals("Text", VisibaApplication.appText["Key"])
        assertEquals(mapOf("Key" to "Text"), VisibaApplication.unitConfigDto?.translations)
        assertEquals(AppConfigPackageDto(5, "idp"), VisibaApplication.appConfigPackageDto)
        assertEquals(1, registrations().size)
        assertEquals(meta, dart.call(ch, "getAppMetaData").value)
        // Empties the scheduler so the count checked after the loop shows only jobs that the
        // loop's calls scheduled.
        jobs.cancelAll()
        for (method in listOf("logout", "setGlobalConfig", "setFeatureToggles", "keepScreenAwake", "triggerPushRegistration",
            "startDropInService", "startVideoCallService")) {
            // The method name is the assertion message, so a failure names the method; each call
            // gets the same featureToggles argument.
            assertEquals(method, none, dart.call(ch, method, mapOf("featureToggles" to mapOf("x" to true))).values)
        }
        assertEquals(1, registrations().size)
        val started = generateSequence { shadowOf(app).nextStartedService?.component?.className }.toList()
        assertEquals(listOf(DropInService::class.java.name, VideoCallService::class.java.name), started)
        assertTrue(dart.call(ch, "noSuchMethod").notImplemented)
        // Taken before reportCrash, so the new event is events.last().
        val events = FirebaseCrashlytics.getInstance().core.controller.sessionReporter.events
        assertEquals(none, dart.call(ch, "reportCrash", "boom in dart").values)
        idle()
        // fatal false means the Dart message was kept as a non-fatal exception.
        assertEquals("boom in dart" to false, events.last().let { it.throwable.message to it.fatal })
    }

    /** EnsureConfigLoaded makes the bridge, sends metadata, returns Dart's answer. */
    @Test
    fun ensureConfigLoaded() {
        dart.answer = { false }
        var loaded: Boolean? = null
        // Without startApp the call builds the bridge itself, and from the main thread the
        // callback has run by the time it returns.
        FlutterMethodChannel.ensureConfigLoaded(app) { loaded = it }
        assertEquals(false, loaded)
        assertEquals(meta, dart.callsOf("EnsureConfigLoaded").single().arguments)
    }

    /** Null is true, error false; posted off the main thread; makes an engine when none. */
    @Test
    fun ensureConfigLoadedAnswers() {
        dart.answer = { null }
        val results = mutableListOf<Boolean>()
        // Called from another thread, the callback is posted to the main looper, so nothing
        // arrives before idle runs it.
        thread { FlutterMethodChannel.ensureConfigLoaded(app) { results.add(it) } }.join()
        assertEquals(emptyList<Boolean>(), results)
        idle()
        assertEquals(listOf(true), results)
        dart.messenger.setDartMethodHandler(ch) { _, result -> result.error("E", "failed", null) }
        FlutterMethodChannel.ensureConfigLoaded(app) { results.add(it) }
        // Dropping the cached engine and the instance makes the next call create a new engine,
        // which the last assertion finds in the cache.
        FlutterEngineCache.getInstance().put(FlutterMethodChannel.FLUTTER_ENGINE_ID, null)
        FlutterMethodChannel.instance = null
        FlutterMethodChannel.ensureConfigLoaded(app) { results.add(it) }
        // True from the null answer, false from the error, and false again from the new engine, on
        // which no Dart handler answers.
        assertEquals(listOf(true, false, false), results)
        assertNotNull(FlutterEngineCache.getInstance().get(FlutterMethodChannel.FLUTTER_ENGINE_ID))
    }
}
