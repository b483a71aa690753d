/*
 * Runs TaskRunnable and BackgroundTask, each built from a target, an integer selector and an
 * argument, and checks that each selector reaches its target. The targets cover stopping processor
 * work, cancelling unfinished database work, crash-reporting gates, JavaScript and font callbacks,
 * back dispatch, transport uploads, job completion, delayed profile install, serial execution and
 * task completion. Each test gets a fresh cached thread pool and WorkProcessor. start() launches a
 * job that sleeps for up to a minute, so later isRunning checks see live work. Tests that start
 * work end with shutdownNow to interrupt those sleeps.
 */
package app.concurrent

import activity.BackDispatcher
import activity.BaseComponentActivity
import android.content.Context
import android.graphics.Typeface
import android.window.WindowOnBackInvokedDispatcher
import androidx.fragment.app.M_2
import androidx.fragment.app.e_2
import androidx.work.*
import androidx.work.impl.StartStopToken
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.p_2
import crash.CrashCore
import fonts.FontLoader
import io.flutter.plugins.webviewflutter.JavaScriptChannel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import runtime.*
import sending.ReportSender
import serial.SerialTaskExecutor
import settings.SettingsProvider
import tasks.TaskSource
import testsupport.idle
import testsupport.initWorkManager
import trackers.StateTracker
import work.*
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.*
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class RunnablesTest {
    /**
     * Succeeds at once; it exists only to give WorkManager a real worker class to enqueue.
     */
    class IdleWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork() = Result.success()
    }

    private val threads = Executors.newCachedThreadPool()
    private val processor = WorkProcessor(threads)
    /**
     * Filled by processor listeners with pairs of (workSpecId, reschedule flag).
     */
    private val stopped = mutableListOf<Pair<String, Boolean>>()

    /**
     * runCatching swallows the InterruptedException that shutdownNow raises, so the sleeping job
     * ends quietly when the pool is shut down.
     */
    private fun start(id: String) = StartStopToken(WorkGenerationalId(id, 0)).also { t ->
        processor.startWork(t) { runCatching { Thread.sleep(60_000) } }
    }

    @Test
    fun cancellingByIdStopsTheWorkAndTellsListeners() {
        processor.addListener { id, reschedule -> stopped += id.workSpecId to reschedule }
        val uuid = UUID.randomUUID()
        val other = start("other")
        start(uuid.toString())
        // Selector 4 with a UUID stops only the work whose id equals that UUID's string. The
        // listener receives reschedule false, and the other job keeps running.
        TaskRunnable(WorkController(processor), 4, uuid).run()
        assertEquals(listOf(uuid.toString() to false), stopped)
        assertTrue(processor.isRunning(other.id))
        threads.shutdownNow()
    }

    @Test
    fun unfinishedWorkInTheDatabaseIsCancelled() {
        initWorkManager()
        val context = RuntimeEnvironment.getApplication()
        // The one-minute initial delay keeps this request unfinished in the database, while done
        // has no delay.
        val waiting = OneTimeWorkRequest.Builder(IdleWorker::class.java).setInitialDelay(1, MINUTES).build()
        val done = OneTimeWorkRequest.Builder(IdleWorker::class.java).build()
        WorkManager.getInstance(context).enqueue(listOf(waiting, done)).result.get()
        val waitingToken = start(waiting.stringId)
        val doneToken = start(done.stringId)
        // Selector 5 with the work database stops the job of the delayed, unfinished request and
        // leaves running the job whose request had no delay.
        TaskRunnable(WorkManagerImpl.getInstance(context).workDatabase, 5, WorkController(processor)).run()
        assertFalse(processor.isRunning(waitingToken.id))
        assertTrue(processor.isRunning(doneToken.id))
        threads.shutdownNow()
    }

    @Test
    fun crashFlagsAndNonFatalsSkippedWhileHandlingOrWithoutSession() {
        val core = CrashCore()
        val events = core.controller.sessionReporter.events
        // Selector 6 on the controller stores false under the given flag key.
        TaskRunnable(core.controller, 6, "unsent").run()
        assertEquals(false, core.controller.flags["unsent"])
        TaskRunnable(core, 7, Exception("no session")).run()
        BackgroundTask(core, 2, SettingsProvider()).run()
        core.controller.crashHandler.isHandlingException.set(true)
        // The "no session" call runs before BackgroundTask selector 2, and this one runs while
        // isHandlingException is true. Neither adds an event; only "kept", sent after the flag is
        // cleared, is recorded.
        TaskRunnable(core, 7, Exception("handling")).run()
        assertTrue(events.isEmpty())
        core.controller.crashHandler.isHandlingException.set(false)
        TaskRunnable(core, 7, Exception("kept")).run()
        assertEquals(listOf("kept"), events.map { it.throwable.message })
    }

    @Test
    fun forwardingCasesReachTheirTargets() {
        val channel = JavaScriptChannel("js")
        TaskRunnable(channel, 19, "hi").run()
        assertEquals(listOf("hi"), channel.messages)
        var font: Typeface? = null
        TaskRunnable(FontLoader.Callback { font = it }, 20, Typeface.DEFAULT).run()
        assertSame(Typeface.DEFAULT, font)
        var backs = 0
        ShadowApplication.setEnableOnBackInvokedCallback(true)
        val activity = Robolectric.buildActivity(BaseComponentActivity::class.java).setup().get()
        // Selector 9 registers the BackDispatcher with the activity. Invoking the window's top
        // back callback then calls it exactly once, which relies on the back-invoked callback flag
        // enabled above.
        TaskRunnable(activity, 9, BackDispatcher { backs++ }).run()
        (activity.window.decorView.findOnBackInvokedDispatcher() as WindowOnBackInvokedDispatcher).topCallback.onBackInvoked()
        assertEquals(1, backs)
        // BackgroundTask selectors 7, 8 and 9 run in this order. The assertions then show the
        // operation applied, the transition recorded as completed, and the operation removed from
        // both b and c.
        val (effects, operation, transition) = Triple(e_2(), M_2.b_2(), e_2.g_2())
        effects.b += operation
        effects.c += operation
        BackgroundTask(effects, 7, operation).run()
        BackgroundTask(operation, 8, transition).run()
        BackgroundTask(effects, 9, operation).run()
        assertTrue(operation.applied)
        assertEquals(listOf(transition), operation.completedTransitions)
        assertTrue(effects.b.isEmpty() && effects.c.isEmpty())
    }

    @Test
    fun trackerTellsEachListenerTheNewState() {
        // The executor runs each notification inline, so both listeners hear the new state before
        // setState returns.
        val tracker = StateTracker<String>({ it.run() }, "off")
        val heard = mutableListOf<String>()
        repeat(2) {
            tracker.addListener(object : ConstraintListener<String> { override fun onConstraintChanged(value: String) { heard += value } })
        }
        tracker.setState("on")
        assertEquals(listOf("on", "on"), heard)
    }

    @Test
    fun forcedSendUploadsAtHighestPriorityAndAlwaysReleasesTheLatch() {
        val uploads = TransportHost.getInstance().uploader.uploads
        val before = uploads.size
        // Three transports are tried: a client with a send context, a bare EventTransport, and a
        // client with a null context. Selector 3 counts the latch down in every case, but only the
        // first adds an upload, and its text shows the priority raised from DEFAULT to HIGHEST.
        for (transport in listOf(TransportClient(SendContext("cct", Priority.DEFAULT)), object : transport.EventTransport {}, TransportClient(null))) {
            val latch = CountDownLatch(1)
            BackgroundTask(ReportSender(transport), 3, latch).run()
            assertEquals(0, latch.count)
        }
        assertEquals(listOf("cct@HIGHEST"), uploads.drop(before).map { it.toString() })
    }

    @Test
    fun jobServiceFinishesItsJobOnTheMainLooper() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        // onStartJob only posts the finish. The job counts as finished after the main looper
        // idles, and no reschedule is requested.
        service.onStartJob(null)
        assertFalse(shadowOf(service).isJobFinished)
        idle()
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun profileInstallIsPostedFiveToSixSecondsLater() {
        val context = RuntimeEnvironment.getApplication()
        // Selector 5 with a null target posts to the main looper. Nothing is logged after 4999 ms
        // and one line is logged one second later, so the delay is over 4999 ms and at most 5999
        // ms.
        BackgroundTask(null, 5, context).run()
        ShadowLooper.idleMainLooper(4999, MILLISECONDS)
        assertEquals(0, ShadowLog.getLogsForTag("ProfileInstaller").size)
        ShadowLooper.idleMainLooper(1000, MILLISECONDS)
        assertEquals(1, ShadowLog.getLogsForTag("ProfileInstaller").size)
    }

    @Test
    fun serialExecutorRunsTheNextTaskEvenWhenOneThrows() {
        val backing = ArrayDeque<Runnable>()
        // The backing executor only queues runnables, so the test runs each step by hand.
        val serial = SerialTaskExecutor { backing.add(it) }
        var ran = false
        serial.execute { throw IllegalStateException("boom") }
        serial.execute { ran = true }
        // Only one runnable reaches the backing queue at a time; the second task waits inside the
        // serial executor.
        assertEquals(1, backing.size)
        assertThrows(IllegalStateException::class.java) { backing.removeFirst().run() }
        // Even though the first runnable threw, the next task was still handed on, and running it
        // sets ran.
        backing.removeFirst().run()
        assertTrue(ran)
    }

    @Test
    fun messagingRequestCompletesItsTask() {
        val heard = mutableListOf<Any?>()
        // One request returns a token and the other throws IOException. Selector 11 completes the
        // source in both cases, so setting a result again throws. After idle, only the token
        // reaches the success listener.
        for (request in listOf(p_2 { "token" }, p_2 { throw java.io.IOException("offline") })) {
            val source = TaskSource<Any>()
            source.task.addOnSuccessListener { heard += it }
            BackgroundTask(request, 11, source).run()
            assertThrows(IllegalStateException::class.java) { source.setResult("again") }
        }
        idle()
        assertEquals(listOf<Any?>("token"), heard)
    }
}
