/*
 * Checks what ExecutorProvider.get returns for the values 0, 1, 2 and 7: an empty set, null, a
 * pool of at least two threads whose threads run under a detect-all, log-penalty StrictMode
 * policy, and a new scheduler on each call. The shared callable reports both the running thread's
 * name and its StrictMode policy, so a single result shows where the work ran and under which
 * policy.
 */
package app.concurrent

import android.os.StrictMode
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.*

@RunWith(RobolectricTestRunner::class)
class ExecutorProviderTest {
    // Cutting the name at " #" drops any per-thread number, so a thread named "X #3" yields "X"
    // followed by a space and the policy text.
    private val policy = Callable { Thread.currentThread().name.substringBefore(" #") + " " + StrictMode.getThreadPolicy() }

    @Test
    fun poolRunsScheduledWorkOnItsThreadsWithTheirPolicy() {
        val pool = ExecutorProvider(2).get() as ScheduledExecutorService
        val expected = "Firebase Lite Thread " + StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build()
        assertEquals(expected, pool.schedule(policy, 10, MILLISECONDS).get(5, SECONDS))
        // The test thread keeps its own policy, which shows the pool set the policy on its own
        // threads and not on the thread that created it.
        assertNotEquals(expected.substringAfter("Thread "), StrictMode.getThreadPolicy().toString())
        pool.shutdown()
    }

    @Test
    fun theFourKinds() {
        assertEquals(emptySet<Any>(), ExecutorProvider(0).get())
        assertNull(ExecutorProvider(1).get())
        val pool = ExecutorProvider(2).get() as ExecutorService
        val both = CountDownLatch(2)
        // Each task counts down and then waits for the other one. Both can return true only when
        // two tasks run at the same time, so this proves the pool has at least two threads.
        val running = List(2) { pool.submit(Callable { both.countDown(); both.await(5, SECONDS) }) }
        assertTrue(running.all { it.get(5, SECONDS) })
        val scheduler = ExecutorProvider(7).get() as ScheduledExecutorService
        // Each get with 7 builds a separate scheduler instead of handing back a shared one.
        assertNotSame(scheduler, ExecutorProvider(7).get())
        assertEquals("Firebase Scheduler Thread " + StrictMode.getThreadPolicy(), scheduler.submit(policy).get(5, SECONDS))
        pool.shutdown()
        scheduler.shutdown()
    }

    @Test
    fun scheduledWorkCompletesItsFutureOrStoresTheFailure() {
        val pool = ExecutorProvider(2).get() as ScheduledExecutorService
        val boom = IllegalStateException("boom")
        assertNull(pool.schedule(Runnable {}, 1, MILLISECONDS).get(5, SECONDS))
        // The Runnable and Callable forms both rethrow the very same exception object as the
        // ExecutionException cause.
        for (failed in listOf(pool.schedule(Runnable { throw boom }, 1, MILLISECONDS), pool.schedule(Callable<Any> { throw boom }, 1, MILLISECONDS))) {
            assertSame(boom, assertThrows(ExecutionException::class.java) { failed.get(5, SECONDS) }.cause)
        }
        pool.shutdown()
    }
}
