// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google's push service, not
// served; a Service whose onMessageReceived the system, or a test, calls with a message).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
