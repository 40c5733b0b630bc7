// Stand-in for Google Cloud Messaging's GcmPubSub (Google's push service, not served; keeps the
// topic subscriptions made in this process).
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GcmPubSub {
    private static final GcmPubSub INSTANCE = new GcmPubSub();
    private final List<Pair<String, String>> subscriptions = new ArrayList<>();

    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid registration token: " + registrationToken);
        }
        if (topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        // Only recorded; the real call contacts the server and may throw IOException.
        subscriptions.add(new Pair<>(registrationToken, topic));
    }

    /** Test hook: the subscriptions made so far (token and topic), oldest first. */
    public List<Pair<String, String>> getSubscriptions() {
        return subscriptions;
    }
}
