/*
 * Turns incoming push messages into system notifications and reports refreshed push tokens to the
 * server. onMessageReceived reads a JSON string from the payload data entry and builds a launch
 * intent carrying the target screen and user id, wrapped in a one-shot PendingIntent. When the
 * payload names an image, everything goes to a NotificationIconTask; otherwise the notification is
 * posted directly on the common channel. onNewToken stores the token in App and registers it with
 * the server only while the session is logged out.
 */
package com.zennerel.dating;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.attrs.EmptyRequestListener;
import app.attrs.NotificationIconTask;
import util.NotificationChannels;
import util.ResourceUtils;

public class FirebaseMessagesService extends FirebaseMessagingService {
    private static final String TAG =
            FirebaseMessagesService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (null == remoteMessage) {
            return;
        }
        remoteMessage.getFrom();
        Map<String, String> dt = remoteMessage.getData();
        // Messages without data, or without a non-empty payload entry, produce no notification.
        if (null == dt || dt.size() == 0) {
            return;
        }
        String payload = dt.get("payload");
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        int collapseKey = 0;
        String title = null;
        String details = null;
        String imageUrl = null;
        String target = null;
        long targetWhoId = 0;
        // Fields parsed before a JSONException keep their values and the rest stay at the defaults
        // above. Missing keys give null for title and imageUrl, an empty string for message and
        // target, and 0 for the numbers.
        try {
            final JSONObject jsonObj = new JSONObject(payload);
            title = jsonObj.optString("title", null);
            details = jsonObj.optString("message");
            target = jsonObj.optString("target");
            // The long is cast to int, so values beyond the int range keep only their low 32 bits.
            collapseKey = (int) jsonObj.optLong("collapseKey", 0);
            imageUrl = jsonObj.optString("imageUrl", null);
            targetWhoId = jsonObj.optLong("targetUserId", 0);
        } catch (JSONException e) {
            Log.e(TAG, "Parsing JSON", e);
        }
        // Falls back to the app name when the payload has no title or could not be parsed.
        if (title == null) {
            title = getResources().getString(R.string.app_name);
        }
        final Intent intent = NotificationChannels.getLaunchIntent(getApplicationContext());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The target and user id travel as intent extras for LogoActivity to read when the
        // notification is opened.
        LogoActivity.targetKey.put(intent, target);
        LogoActivity.targetWhoIdKey.put(intent, targetWhoId);
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(collapseKey);
        stringBuilder.append('_').append(target);
        stringBuilder.append('_').append(targetWhoId);
        // The request code is the hash of collapseKey_target_userId, for example "3_contacts_42".
        // Without it, PendingIntents that differ only in their extras would be treated as the same
        // one. A null target appends "null", as in "0_null_0" when parsing failed.
        final int hashCode = stringBuilder.toString().hashCode();
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), hashCode, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        if (!TextUtils.isEmpty(imageUrl)) {
            final NotificationIconTask thumbnailTask =
                    new NotificationIconTask(
                            App.getApiClient(), App.getImageLoader(),
                            getApplicationContext(), collapseKey, title,
                            details, pendingIntent,
                            R.drawable.d5_notification_icon, imageUrl);
            ResourceUtils.execute(thumbnailTask);
        } else {
            NotificationChannels.showNotification(getApplicationContext(), "common", collapseKey, title, details,
                    R.drawable.d5_notification_icon, null,
                    pendingIntent);
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        final App app = App.getInstance();
        app.setPushToken(refreshedToken);
        // Marks the new token as not yet sent to the server.
        app.setPushTokenUpdated(false);
        // Only a logged-out install registers here, sending the token with device, referrer,
        // locale and version details; the listener does nothing with the response.
        if (app.getSessionState().isLoggedOut()) {
            final String androidId = app.getAdvertisingId();
            final String udid = app.getOrCreateUid();
            final String referrer = app.getMarketReferrer();
            final String userAgent = System.getProperty("http.agent", "Android");
            final String instanceId = app.getFirebaseId();
            App.getApiClient().registerPush(refreshedToken, instanceId,
                    androidId, udid,
                    referrer, App.getLocaleCode(),
                    App.getAppPackage(), userAgent, App.getVersionName(),
                    EmptyRequestListener.getInstance());
            app.setInstalled();
        }
    }
}
