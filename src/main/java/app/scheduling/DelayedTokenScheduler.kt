package app.scheduling

import androidx.work.RunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import app.concurrent.TaskRunnable
import java.util.concurrent.TimeUnit

class DelayedTokenScheduler(scheduler: RunnableScheduler, listener: WorkLauncher) {
    private val scheduler = scheduler
    @JvmField val listener: WorkLauncher = listener
    /**
     * 90 minutes, which is 5,400,000 ms.
     */
    private val timeoutMillis = TimeUnit.MINUTES.toMillis(90L)

    private val lock = Any()

    val pending = mutableMapOf<StartStopToken, Runnable>()

    fun cancel(token: StartStopToken) {
        val runnable: Runnable?
        synchronized(lock) {
            runnable = pending.remove(token)
        }
        // An unknown token yields null here, so cancelling it does nothing.
        if (runnable != null) {
            scheduler.cancel(runnable)
        }
    }

    // Asks the listener to stop the token's work, as timed out, once the timeout has elapsed
    fun schedule(token: StartStopToken) {
        val runnable = TaskRunnable(this, 23, token)
        // Registered before posting, so a cancel made after this call can find the runnable. An
        // earlier runnable for the same token is taken off the scheduler.
        synchronized(lock) {
            pending.put(token, runnable)
        }?.let { scheduler.cancel(it) }
        scheduler.scheduleWithDelay(timeoutMillis, runnable)
    }
}
