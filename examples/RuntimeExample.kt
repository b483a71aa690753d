/*
 * Builds a component registry with a shared value, a per-get component that depends on it and two
 * set members. It then shows a deferred look-up being met by a later add. Next it runs a delayed
 * callable on an executor from ExecutorProvider. Last, it starts two long-running works, schedules
 * both with DelayedTokenScheduler, cancels one and advances the main looper's clock so that
 * delayed callbacks posted there can fire.
 */
import app.concurrent.ComponentFactory
import app.concurrent.ComponentHolder
import app.concurrent.ComponentKey
import app.concurrent.ComponentRegistry
import app.concurrent.ExecutorProvider
import app.scheduling.DelayedTokenScheduler
import androidx.work.impl.DefaultRunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.model.WorkGenerationalId
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import work.WorkController
import work.WorkProcessor
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Example of the runtime helpers in app.concurrent and app.scheduling: a component registry,
 * an executor pool and a delayed token scheduler. Prints what happens.
 */
@RunWith(RobolectricTestRunner::class)
class RuntimeExample {
    class Greeter(val name: String)
    class Plugin(val id: String)
    class Clock

    @Test
    fun run() {
        // The Greeter factory asks its container for the String, so each Greeter is named world;
        // the String holder is shared, so that look-up returns one cached instance.
        val registry = ComponentRegistry(
            ComponentHolder(ComponentFactory<Any> { "world" }, false, false, String::class.java),
            ComponentHolder(ComponentFactory<Any> { c -> Greeter(c.get(String::class.java)) }, false, true, Greeter::class.java),
            ComponentHolder(ComponentFactory<Any> { Plugin("audio") }, true, false, Plugin::class.java),
            ComponentHolder(ComponentFactory<Any> { Plugin("video") }, true, false, Plugin::class.java),
        )
        println("registry: hello ${registry.get(Greeter::class.java).name}")
        // Greeter's holder has newEachGet set, so every get runs its factory again and the two
        // results are different objects.
        println("registry: a new Greeter on each get: ${registry.get(Greeter::class.java) !== registry.get(Greeter::class.java)}")
        println("registry: plugins ${registry.getSet(ComponentKey.of(Plugin::class.java)).map { it.id }}")
        // Nothing provides Clock yet, so the single-provider look-up finds no entry.
        println("registry: missing Clock is ${registry.get(Clock::class.java)}")
        registry.getDeferred(ComponentKey.of(Clock::class.java)).whenAvailable { println("registry: deferred Clock now available: ${it.get()}") }
        // This add finds the deferred Clock waiting from the line above and hands it the new
        // provider after leaving the registry lock, so the listener prints during this call.
        registry.add(ComponentHolder(ComponentFactory<Any> { Clock() }, false, false, Clock::class.java))

        val pool = ExecutorProvider(2).get() as ScheduledExecutorService
        val result = pool.schedule(Callable { "ran on ${Thread.currentThread().name}" }, 10, TimeUnit.MILLISECONDS)
        // get waits up to five seconds for the 10 ms delay to pass and throws a TimeoutException
        // if it does not.
        println("executor: ${result.get(5, TimeUnit.SECONDS)}")
        pool.shutdown()

        val processor = WorkProcessor(Executors.newCachedThreadPool())
        processor.addListener { id, _ -> println("scheduler: work ${id.workSpecId} stopped") }
        val kept = StartStopToken(WorkGenerationalId("kept", 0))
        val timedOut = StartStopToken(WorkGenerationalId("timed-out", 0))
        for (token in listOf(kept, timedOut)) {
            // Each work sleeps a minute; runCatching swallows the InterruptedException thrown if
            // its thread is interrupted when the work is stopped.
            processor.startWork(token) { runCatching { Thread.sleep(60_000) } }
        }
        val scheduler = DelayedTokenScheduler(DefaultRunnableScheduler(), WorkController(processor))
        scheduler.schedule(kept)
        scheduler.schedule(timedOut)
        scheduler.cancel(kept)
        println("scheduler: 'kept' cancelled, waiting 90 minutes of looper time")
        // Advances the main looper's clock by 90 minutes, running each runnable posted to it with
        // a delay inside that span; the real sleep after it gives the processor's threads time to
        // react.
        ShadowLooper.idleMainLooper(90, TimeUnit.MINUTES)
        Thread.sleep(200)
        println("scheduler: 'kept' still running: ${processor.isRunning(kept.id)}, 'timed-out' running: ${processor.isRunning(timedOut.id)}")
    }
}
