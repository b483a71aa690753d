package app.scheduling

import app.concurrent.TaskRunnable
import execution.RunnableScheduler
import work.ComponentKey
import work.WorkToken as DelayToken
import java.util.concurrent.TimeUnit

class DelayedTokenScheduler(scheduler: RunnableScheduler, listener: ComponentKey) {
    private val scheduler = scheduler
    @JvmField val listener: ComponentKey = listener
    /**
     * 90 minutes, which is 5,400,000 ms.
     */
    private val timeoutMillis = TimeUnit.MINUTES.toMillis(90L)

    private val lock = Any()

    val pending = mutableMapOf<DelayToken, Runnable>()

    fun cancel(token: DelayToken) {
        val runnable: Runnable?
        synchronized(lock) {
            runnable = pending.remove(token)
        }
        // An unknown token yields null here, so cancelling it does nothing.
        if (runnable != null) {
            scheduler.remove(runnable)
        }
    }

    // Asks the listener to stop the token's work (reason 3) once the timeout has elapsed
    fun schedule(token: DelayToken) {
        val runnable = TaskRunnable(this, 23, token)
        // Registered before posting, so a cancel made after this call can find the runnable. An
        // earlier runnable for the same token is taken off the scheduler.
        synchronized(lock) {
            pending.put(token, runnable)
        }?.let { scheduler.remove(it) }
        scheduler.postDelayed(timeoutMillis, runnable)
    }
}
