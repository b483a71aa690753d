// Stand-in for Firebase Crashlytics (no crash server): events are kept in core.controller.sessionReporter.events and logged.
package com.google.firebase.crashlytics;

import app.concurrent.TaskRunnable;

import crash.CrashCore;

import settings.SettingsProvider;

public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    public final CrashCore core = new CrashCore();

    private FirebaseCrashlytics() {
        new TaskRunnable(core, 8, new SettingsProvider()).run();
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /** Runs on the calling thread, so the event is kept when this returns. */
    public void recordException(Throwable throwable) {
        new TaskRunnable(core, 7, throwable).run();
    }
}
