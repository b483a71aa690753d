// Stand-in for a library internal (executors): a scheduled task's future, completed by the task itself.
package executors;

import androidx.concurrent.futures.ResolvableFuture;

import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

public final class DelegatingScheduledFuture<V> implements ScheduledFuture<V> {
    private final Completer<V> completer = new Completer<>();
    private final ScheduledFuture<?> scheduled;

    DelegatingScheduledFuture(Function<Completer<V>, ScheduledFuture<?>> schedule) {
        scheduled = schedule.apply(completer);
    }

    public static final class Completer<V> {
        public final ResolvableFuture<V> outer = ResolvableFuture.create();
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return scheduled.getDelay(unit);
    }

    @Override
    public int compareTo(Delayed other) {
        return Long.compare(getDelay(TimeUnit.NANOSECONDS), other.getDelay(TimeUnit.NANOSECONDS));
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        scheduled.cancel(mayInterruptIfRunning);
        return completer.outer.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return completer.outer.isCancelled();
    }

    @Override
    public boolean isDone() {
        return completer.outer.isDone();
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return completer.outer.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return completer.outer.get(timeout, unit);
    }
}
