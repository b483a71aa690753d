// Stand-in for Firebase concurrent executors: the shared background pool (a) and scheduler (d), built on first use.
package com.google.firebase.concurrent;

import app.concurrent.ExecutorProvider;
import app.concurrent.Lazy;

import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorsRegistrar {
    public static final Lazy<ScheduledExecutorService> a = new Lazy<>(new ExecutorProvider(2));
    public static final Lazy<ScheduledExecutorService> d = new Lazy<>(new ExecutorProvider(3));

    private ExecutorsRegistrar() {
    }
}
