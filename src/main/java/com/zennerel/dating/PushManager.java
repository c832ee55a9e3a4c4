package com.zennerel.dating;

import android.content.Context;

/** Asks Firebase for this device's push token; App sends it to the server when it comes. */
public class PushManager {

    public void register(Context context) {
        ((App) context.getApplicationContext()).initFirebaseMessaging();
    }
}
