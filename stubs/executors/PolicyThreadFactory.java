// Stand-in for a library internal (executors): threads that apply a priority and StrictMode policy before their task.
package executors;

import android.os.StrictMode;

import app.concurrent.TaskRunnable;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PolicyThreadFactory implements ThreadFactory {
    public final String prefix;
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;
    private final AtomicInteger count = new AtomicInteger();

    public PolicyThreadFactory(String prefix, int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.prefix = prefix;
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(new TaskRunnable(this, 1, runnable), prefix + " Thread #" + count.getAndIncrement());
        // Daemon, so idle pool threads never keep a process or test JVM alive.
        thread.setDaemon(true);
        return thread;
    }
}
