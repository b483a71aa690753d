package app.scheduling

import execution.RunnableScheduler
import work.ComponentKey
import work.DelayToken
import java.util.concurrent.TimeUnit

class DelayedTokenScheduler(scheduler: RunnableScheduler, listener: ComponentKey) {
    private val scheduler = scheduler
    private val listener: ComponentKey = listener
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

    // Notifies the listener about the token once the timeout has elapsed
    fun schedule(token: DelayToken) {
        val runnable = Runnable {
            listener.onDelayedIdChange(token)
        }
        // Registered before posting, so a cancel made after this call can find the runnable.
        synchronized(lock) {
            pending.put(token, runnable)
        }
        scheduler.postDelayed(timeoutMillis, runnable)
    }
}
