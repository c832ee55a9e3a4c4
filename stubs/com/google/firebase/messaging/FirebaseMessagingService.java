/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. No push service reaches this
 * machine: a push is delivered by building a RemoteMessage with its data and handing it to
 * onMessageReceived, as the real service does; a new token goes to onNewToken.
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
