/*
 * Supplies executor-related objects chosen by a type number: 0 gives an empty set, 1 gives null, 2
 * gives a scheduled executor backed by a fixed pool, and any other value gives a new single-thread
 * scheduled executor.
 */
package app.concurrent;

import android.os.StrictMode;

import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.inject.Provider;

import executors.DelegatingScheduledExecutorService;
import executors.PolicyThreadFactory;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorProvider implements Provider {

    public final int type;

    public ExecutorProvider(int type) {
        this.type = type;
    }

    @Override
    public final Object get() {
        switch (this.type){
            case 0:
                return Collections.emptySet();
            case 1:
                return null;
            case 2:
                // At least two threads: a single-core device gets 2, an eight-core one 8. The
                // policy handed to the thread factory detects all violations and logs them.
                int nThreads = Math.max(2, Runtime.getRuntime().availableProcessors());
                StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build();
                ExecutorService pool = Executors.newFixedThreadPool(nThreads,
                        new PolicyThreadFactory("Firebase Lite", 0, threadPolicy));
                return new DelegatingScheduledExecutorService(pool, ExecutorsRegistrar.d.get());

        }
        return Executors.newSingleThreadScheduledExecutor(new PolicyThreadFactory("Firebase Scheduler", 0, null));
    }
}
