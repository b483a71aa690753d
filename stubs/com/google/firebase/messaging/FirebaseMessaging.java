// Stand-in for Firebase Cloud Messaging (no push server): the token is made locally, one per process.
package com.google.firebase.messaging;

import app.concurrent.BackgroundTask;

import com.google.firebase.concurrent.ExecutorsRegistrar;

import tasks.Task;
import tasks.TaskSource;

public final class FirebaseMessaging {
    public static final C_2 l = new C_2();
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        TaskSource<String> source = new TaskSource<>();
        ExecutorsRegistrar.a.get().execute(new BackgroundTask(this, 10, source));
        return source.task;
    }

    public String a() {
        return l.a();
    }
}
