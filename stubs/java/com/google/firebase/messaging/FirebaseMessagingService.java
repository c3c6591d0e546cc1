// Stand-in for Firebase's FirebaseMessagingService: a Service whose subclass hears messages and new
// tokens; no push server here, so a message reaches onMessageReceived only as a RemoteMessage that the
// caller builds from the host's Bundle.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
