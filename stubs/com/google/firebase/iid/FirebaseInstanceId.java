// Stand-in for Firebase Instance ID: the app instance and its token.
package com.google.firebase.iid;

import java.util.UUID;

/** One instance with a random token made once. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
