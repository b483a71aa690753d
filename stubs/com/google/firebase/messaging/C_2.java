// Stand-in for Firebase Cloud Messaging (no push server): keeps this process's token, made locally once.
package com.google.firebase.messaging;

import java.util.UUID;

public final class C_2 {
    private String token;

    public synchronized String a() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
