// Stand-in for a library internal (WorkManager processor): runs work by id and tells listeners when it ends.
package work;

import androidx.work.impl.ExecutionListener;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.model.WorkGenerationalId;

import app.concurrent.TaskRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class WorkProcessor {
    public final Object lock = new Object();
    public final List<ExecutionListener> listeners = new ArrayList<>();
    private final Map<String, Future<?>> running = new HashMap<>();
    private final Executor executor;

    public WorkProcessor(Executor executor) {
        this.executor = executor;
    }

    public void addListener(ExecutionListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    /** Starts the token's work unless work with its id is already running. */
    public boolean startWork(StartStopToken token, Runnable work) {
        FutureTask<Object> task = new FutureTask<Object>(work, null) {
            @Override
            protected void done() {
                finished(token.getId());
            }
        };
        synchronized (lock) {
            if (running.containsKey(token.getId().getWorkSpecId())) {
                return false;
            }
            running.put(token.getId().getWorkSpecId(), task);
        }
        executor.execute(task);
        return true;
    }

    public boolean isRunning(WorkGenerationalId id) {
        synchronized (lock) {
            return running.containsKey(id.getWorkSpecId());
        }
    }

    /** Cancels (interrupts) running work; listeners hear of it as of any finished work. */
    public boolean stopWork(String workSpecId) {
        Future<?> task;
        synchronized (lock) {
            task = running.get(workSpecId);
        }
        return task != null && task.cancel(true);
    }

    private void finished(WorkGenerationalId id) {
        synchronized (lock) {
            if (running.remove(id.getWorkSpecId()) == null) {
                return;
            }
        }
        new TaskRunnable(this, 21, id).run();
    }
}
