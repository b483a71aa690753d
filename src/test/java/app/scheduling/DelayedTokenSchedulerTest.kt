package app.scheduling

import execution.RunnableScheduler
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import work.*
import workmodel.WorkId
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
        val kept = WorkToken(WorkId("kept"))
        val timedOut = WorkToken(WorkId("timed-out"))
        for (token in listOf(kept, timedOut)) processor.startWork(token) { runCatching { Thread.sleep(60_000) } }
        val scheduler = DelayedTokenScheduler(RunnableScheduler(), WorkController(processor))
        scheduler.schedule(kept)
        scheduler.schedule(timedOut)
        scheduler.cancel(kept)
        ShadowLooper.idleMainLooper(ninetyMinutes, MILLISECONDS)
        assertEquals(listOf("timed-out"), stopped)
        assertTrue(processor.isRunning(kept.id))
        threads.shutdownNow()
    }

    @Test
    fun stopsWithReason3OnlyOnceTheTimeoutHasElapsedAndNotAfterCancel() {
        val calls = mutableListOf<Pair<WorkToken, Int>>()
        val scheduler = DelayedTokenScheduler(RunnableScheduler()) { token, reason -> calls += token to reason }
        val token = WorkToken(WorkId("a"))
        val twice = WorkToken(WorkId("b"))
        scheduler.schedule(twice)
        scheduler.schedule(token)
        scheduler.schedule(twice)
        scheduler.cancel(twice)
        scheduler.cancel(WorkToken(WorkId("unknown")))
        ShadowLooper.idleMainLooper(ninetyMinutes - 1, MILLISECONDS)
        assertTrue(calls.isEmpty())
        ShadowLooper.idleMainLooper(1, MILLISECONDS)
        assertEquals(listOf(token to 3), calls)
    }
}
