// Stand-in for Google Play services tasks: a result that arrives later; listeners hear it on the main looper.
package tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Only success listeners exist here, unlike the Play services task, which also has failure and
 * completion listeners.
 */
public final class Task<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
            if (exception != null) {
                return this;
            }
        }
        T value = result;
        mainHandler.post(() -> listener.onSuccess(value));
        return this;
    }

    void setResult(T value) {
        List<OnSuccessListener<? super T>> toCall = complete(value, null);
        for (OnSuccessListener<? super T> listener : toCall) {
            mainHandler.post(() -> listener.onSuccess(value));
        }
    }

    public void setException(Exception e) {
        complete(null, e);
        // The Play services task logs nothing on failure.
        Log.w("Task", "Task failed", e);
    }

    private synchronized List<OnSuccessListener<? super T>> complete(T value, Exception e) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
        exception = e;
        List<OnSuccessListener<? super T>> toCall = new ArrayList<>(listeners);
        listeners.clear();
        return toCall;
    }
}
