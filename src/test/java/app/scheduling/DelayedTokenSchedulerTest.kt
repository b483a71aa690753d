/*
 * Checks DelayedTokenScheduler. Scheduling a token arms a ninety-minute timer. When the timer
 * expires, the token's work is stopped through the WorkLauncher with the timeout reason, unless
 * cancel removed the timer first. The first test drives a real WorkProcessor that runs sleeping
 * jobs. The second records stopWork calls to pin down the exact expiry moment and reason. Time
 * moves only when ShadowLooper idles the main looper, so the timers fire without any real waiting.
 */
package app.scheduling

import androidx.work.WorkInfo
import androidx.work.WorkerParameters
import androidx.work.impl.DefaultRunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import androidx.work.impl.model.WorkGenerationalId
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import work.*
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class DelayedTokenSchedulerTest {
    private val ninetyMinutes = 90 * 60_000L

    @Test
    fun workIsStoppedAfter90MinutesUnlessCancelled() {
        val threads = Executors.newCachedThreadPool()
        val processor = WorkProcessor(threads)
        val stopped = mutableListOf<String>()
        processor.addListener { id, _ -> stopped += id.workSpecId }
        val kept = StartStopToken(WorkGenerationalId("kept", 0))
        val timedOut = StartStopToken(WorkGenerationalId("timed-out", 0))
        for (token in listOf(kept, timedOut)) processor.startWork(token) { runCatching { Thread.sleep(60_000) } }
        val scheduler = DelayedTokenScheduler(DefaultRunnableScheduler(), WorkController(processor))
        scheduler.schedule(kept)
        scheduler.schedule(timedOut)
        // Cancelling before the deadline keeps this job running, so only timed-out reaches the
        // processor's stop listener.
        scheduler.cancel(kept)
        ShadowLooper.idleMainLooper(ninetyMinutes, MILLISECONDS)
        assertEquals(listOf("timed-out"), stopped)
        assertTrue(processor.isRunning(kept.id))
        threads.shutdownNow()
    }

    @Test
    fun stopsAsTimedOutOnlyOnceTheTimeoutHasElapsedAndNotAfterCancel() {
        val calls = mutableListOf<Pair<StartStopToken, Int>>()
        val scheduler = DelayedTokenScheduler(DefaultRunnableScheduler(), object : WorkLauncher {
            override fun startWork(token: StartStopToken, extras: WorkerParameters.RuntimeExtras?) = Unit
            override fun stopWork(token: StartStopToken, reason: Int) { calls += token to reason }
        })
        val token = StartStopToken(WorkGenerationalId("a", 0))
        val twice = StartStopToken(WorkGenerationalId("b", 0))
        scheduler.schedule(twice)
        scheduler.schedule(token)
        // b is scheduled twice and cancelled once, and no stop ever arrives for b, so the second
        // schedule leaves no extra timer behind.
        scheduler.schedule(twice)
        scheduler.cancel(twice)
        // Cancelling a token that was never scheduled has no effect and does not throw.
        scheduler.cancel(StartStopToken(WorkGenerationalId("unknown", 0)))
        // One millisecond before ninety minutes nothing has fired. The final millisecond stops
        // only a, with STOP_REASON_TIMEOUT.
        ShadowLooper.idleMainLooper(ninetyMinutes - 1, MILLISECONDS)
        assertTrue(calls.isEmpty())
        ShadowLooper.idleMainLooper(1, MILLISECONDS)
        assertEquals(listOf(token to WorkInfo.STOP_REASON_TIMEOUT), calls)
    }
}
