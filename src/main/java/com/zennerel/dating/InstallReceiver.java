/*
 * Handles the install-referrer broadcast. It stores the referrer string in App and reports the
 * install to the server through registerPush with no push token, together with device, locale and
 * version details. The server response is ignored.
 */
package com.zennerel.dating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.attrs.EmptyRequestListener;

public class InstallReceiver extends BroadcastReceiver {
    private void trackInstall(final Context context, String referrer) {
        final App app = App.getInstance();
        String androidId = app.getAdvertisingId();
        final String instanceId = app.getFirebaseId();
        final String udid = app.getOrCreateUid();
        final String userAgent = System.getProperty("http.agent", "Android");

        App.getApiClient().registerPush(null, instanceId,
                androidId, udid,
                referrer, App.getLocaleCode(),
                App.getAppPackage(), userAgent, App.getVersionName(),
                EmptyRequestListener.getInstance());

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and a null referrer is neither stored nor reported.
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            final String referrer = intent.getExtras().getString("referrer");
            Log.i("InstallReceiver", "referrer: " + referrer);
            final App app = App.getInstance();
            if (referrer != null) {
                app.setMarketReferrer(referrer);
                trackInstall(context, referrer);
            }
        }
    }
}
