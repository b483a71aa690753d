// Stand-in for a library internal (constraint trackers): holds a state and tells its listeners when it changes.
package trackers;

import androidx.work.impl.constraints.ConstraintListener;

import app.concurrent.BackgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public class StateTracker<T> {
    public volatile T currentState;
    private final List<ConstraintListener<T>> listeners = new ArrayList<>();
    private final Executor executor;

    public StateTracker(Executor executor, T initialState) {
        this.executor = executor;
        this.currentState = initialState;
    }

    /**
     * Unlike WorkManager's tracker, adding a listener neither reports the current state to it nor
     * starts tracking.
     */
    public synchronized void addListener(ConstraintListener<T> listener) {
        listeners.add(listener);
    }

    public void setState(T state) {
        List<ConstraintListener<T>> copy;
        synchronized (this) {
            if (Objects.equals(currentState, state)) {
                return;
            }
            currentState = state;
            copy = new ArrayList<>(listeners);
        }
        executor.execute(new BackgroundTask(copy, 1, this));
    }
}
