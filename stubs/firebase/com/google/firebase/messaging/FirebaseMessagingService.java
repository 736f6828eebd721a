/*
 * Stand-in for Firebase Cloud Messaging's service base class, which no package registry here
 * serves: only the members the app's TellmeMessagingService uses. Nothing delivers pushes to it
 * but a caller that hands it a RemoteMessage, as the push service would.
 */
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
