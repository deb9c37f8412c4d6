// Stand-in for Firebase (outside SDK, not available here).
package com.google.firebase.iid;

import java.util.UUID;

/** The token is made once per process and kept in memory. */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        // This is never null; Firebase can return null before a token is fetched.
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }
}
