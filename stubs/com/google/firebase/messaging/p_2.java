// Stand-in for Firebase Cloud Messaging (no push server): one blocking request whose answer completes a task (BackgroundTask 11).
package com.google.firebase.messaging;

import java.util.concurrent.Callable;

public final class p_2 {
    private final Callable<?> request;

    public p_2(Callable<?> request) {
        this.request = request;
    }

    public Object b() throws Exception {
        return request.call();
    }
}
