// Stand-in for a library internal (executors): tasks wait on a shared scheduler, then run on the delegate pool (which shutdown stops).
package executors;

import app.concurrent.TaskRunnable;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelegatingScheduledExecutorService extends AbstractExecutorService implements ScheduledExecutorService {
    private final ExecutorService delegate;
    private final ScheduledExecutorService scheduler;

    public DelegatingScheduledExecutorService(ExecutorService delegate, ScheduledExecutorService scheduler) {
        this.delegate = delegate;
        this.scheduler = scheduler;
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return new DelegatingScheduledFuture<Object>(completer -> scheduler.schedule(() -> delegate.execute(() -> {
            new TaskRunnable(command, 2, completer).run();
            completer.outer.set(null);
        }), delay, unit));
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return new DelegatingScheduledFuture<V>(completer -> scheduler.schedule(
                () -> delegate.execute(new TaskRunnable(callable, 3, completer)), delay, unit));
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return new DelegatingScheduledFuture<Object>(completer -> scheduler.scheduleAtFixedRate(
                () -> delegate.execute(new TaskRunnable(command, 2, completer)), initialDelay, period, unit));
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return new DelegatingScheduledFuture<Object>(completer -> scheduler.scheduleWithFixedDelay(
                () -> delegate.execute(new TaskRunnable(command, 2, completer)), initialDelay, delay, unit));
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }

    @Override
    public void shutdown() {
        // Here shutdown stops the delegate pool, so this executor and any other code sharing that
        // pool stop taking work; in Firebase, shutting down this executor throws
        // UnsupportedOperationException instead.
        delegate.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        // Here shutdownNow stops the shared delegate pool as well, where Firebase throws
        // UnsupportedOperationException.
        return delegate.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }
}
