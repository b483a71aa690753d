// Stand-in for Firebase Cloud Messaging (no push server): the token is made locally, one per process.
package com.google.firebase.messaging;

import app.concurrent.BackgroundTask;

import com.google.firebase.concurrent.ExecutorsRegistrar;

import tasks.Task;
import tasks.TaskSource;

import java.util.UUID;

public final class FirebaseMessaging {
    private String token;
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        TaskSource<String> source = new TaskSource<>();
        ExecutorsRegistrar.a.get().execute(new BackgroundTask(this, 10, source));
        return source.task;
    }

    public synchronized String a() {
        if (token == null) {
            // A random UUID, made once; real Firebase gets its token from its servers.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
