// Stand-in for Firebase's FirebaseInstanceId (Google's push service, not served; gives this
// install's token, generated once per process unless a test sets it).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** Test hook: the token getToken gives from now on; null means none is available yet. */
    public static void setToken(String newToken) {
        token = newToken;
    }
}
