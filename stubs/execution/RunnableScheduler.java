// Stand-in for a library internal (WorkManager scheduling): delays and cancels runnables on the main looper.
package execution;

import android.os.Handler;
import android.os.Looper;

public class RunnableScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void postDelayed(long delayMillis, Runnable runnable) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void remove(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
