// Stand-in for a library internal (WorkManager processor): runs work by id and tells listeners when it ends.
package work;

import app.concurrent.TaskRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import workmodel.WorkId;

public class WorkProcessor {
    public final Object lock = new Object();
    public final List<WorkListener> listeners = new ArrayList<>();
    private final Map<WorkId, Future<?>> running = new HashMap<>();
    private final Executor executor;

    public WorkProcessor(Executor executor) {
        this.executor = executor;
    }

    public void addListener(WorkListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    /** Starts the token's work unless work with its id is already running. */
    public boolean startWork(WorkToken token, Runnable work) {
        FutureTask<Object> task = new FutureTask<Object>(work, null) {
            @Override
            protected void done() {
                finished(token.id);
            }
        };
        synchronized (lock) {
            if (running.containsKey(token.id)) {
                return false;
            }
            running.put(token.id, task);
        }
        executor.execute(task);
        return true;
    }

    public boolean isRunning(WorkId id) {
        synchronized (lock) {
            return running.containsKey(id);
        }
    }

    /** Cancels (interrupts) running work; listeners hear of it as of any finished work. */
    public boolean stopWork(WorkId id) {
        Future<?> task;
        synchronized (lock) {
            task = running.get(id);
        }
        return task != null && task.cancel(true);
    }

    private void finished(WorkId id) {
        synchronized (lock) {
            if (running.remove(id) == null) {
                return;
            }
        }
        new TaskRunnable(this, 21, id).run();
    }
}
