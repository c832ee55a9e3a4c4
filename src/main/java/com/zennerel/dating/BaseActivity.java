package com.zennerel.dating;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.concurrent.atomic.AtomicBoolean;

import api.ApiClient;
import api.Request;
import api.model.ChatMessage;
import api.model.PollEvent;
import api.model.PopupData;
import api.model.PopupInfo;
import api.model.UserProfile;
import api.model.Wish;
import app.attrs.ContactStore;
import app.attrs.NoInternetDialogListener;
import app.attrs.SessionManager;
import app.signup.request.SignupRequest;

/**
 * Base of every screen: the app's clients (api, session, appState), the click guard shared by a
 * screen's buttons, the wait dialog and progress, the no-internet dialog, the hooks the live
 * events call, and the app's lifecycle (current screen, state save and restore, ads, long poll).
 * A screen that needs a session sends a logged-out user to the login screen.
 */
public class BaseActivity extends AppCompatActivity {

    public static final String[] reportReasons = {"spam", "fake", "abuse", "adult", "other"};

    protected final App app = App.getInstance();
    public final ApiClient api = App.getApiSession();
    protected SessionManager session;
    protected ContactStore appState;
    /** The click guard: one guarded action at a time until the response clears it. */
    protected final AtomicBoolean busy = new AtomicBoolean();
    /** The layout's toolbar (id toolbar), the screen's action bar; null without one. */
    protected Toolbar toolbar;

    private final boolean needsSession;
    private boolean active;
    private ProgressDialog waitDialog;
    private Request waitRequest;

    public BaseActivity() {
        this(true);
    }

    public BaseActivity(boolean needsSession) {
        this.needsSession = needsSession;
    }

    public static void startActivityClass(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    public static void launchActivity(Context context, Class<?> activityClass) {
        startActivityClass(context, activityClass);
    }

    /** Shows a positive count, hides the view for zero. */
    public static void setCounterText(TextView view, int count) {
        view.setText(Integer.toString(count));
        view.setVisibility(count > 0 ? TextView.VISIBLE : TextView.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            app.restoreState(savedInstanceState);
        }
        refreshState();
        super.onCreate(savedInstanceState);
    }

    /** Takes the app's current session and state, which a login or logout replaces. */
    protected void refreshState() {
        session = app.getSessionState();
        appState = app.getAppState();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // Back on the screen, what its guarded buttons started is over: they act again.
        clearBusy();
        refreshState();
        app.setCurrentActivity(this);
        if (needsSession && session.isLoggedOut()) {
            LogRegActivity.start(this);
            finish();
            return;
        }
        if (!session.isLoggedOut()) {
            app.onAppResume();
        }
    }

    @Override
    protected void onPause() {
        active = false;
        app.onAppPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (app.getCurrentActivity() == this) {
            app.onAppStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        dismissWaitDialog();
        if (app.getCurrentActivity() == this) {
            app.setCurrentActivity(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        app.saveState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        app.getFacebookHelper().onActivityResult(requestCode, resultCode, data);
    }

    protected void logDebug(String message) {
        Log.d(App.TAG, message);
    }

    /** True between onResume and onPause. */
    public boolean isActive() {
        return active;
    }

    /** A response that reaches a screen that is closing goes to its busy path. */
    public boolean isBusy() {
        return isFinishing() || isDestroyed();
    }

    /** Lets the screen's guarded buttons act again. */
    public void clearBusy() {
        busy.set(false);
    }

    public void showWaitDialog(final Request request) {
        if (isFinishing()) {
            return;
        }
        dismissWaitDialog();
        waitRequest = request;
        waitDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, true,
                dialog -> {
                    if (waitRequest != null) {
                        waitRequest.cancel();
                        onRequestCancelled(waitRequest);
                    }
                });
    }

    public void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        waitRequest = null;
    }

    public void showProgress() {
        showWaitDialog(null);
    }

    public void hideProgress() {
        dismissWaitDialog();
    }

    /** The user cancelled the wait dialog of a request. */
    public void onRequestCancelled(Request request) {
        clearBusy();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean hasPermission(String permission) {
        return util.ResourceUtils.hasPermission(this, permission);
    }

    /** The no-internet dialog; with allowSettings it offers the Wi-Fi settings. */
    public void showNoInternetDialog(boolean allowSettings) {
        if (!isFinishing()) {
            new NoInternetDialogListener(this, allowSettings).show();
        }
    }

    public void showConnectionError(boolean allowSettings) {
        showNoInternetDialog(allowSettings);
    }

    /** The login body, with this device's client data, for an e-mail login or registration. */
    public SignupRequest createAuthData(boolean registration, String login, String password) {
        SignupRequest request = new SignupRequest(registration);
        request.setLogin(login);
        request.setPassword(password);
        request.setDeviceKey(app.getHashSecret());
        request.setPlatform("android");
        request.setUserAgent(App.getUserAgent());
        request.setBuildId(App.getVersionName());
        request.setBuildCode(App.versionCode);
        request.setUdid(app.getOrCreateUid());
        request.setLocale(App.getLocaleCode());
        request.setAppPackage(App.getAppPackage());
        request.setOsVersion(android.os.Build.VERSION.RELEASE);
        request.setPartner(app.getMarketReferrer());
        request.setWifiSsid(app.getWifiSsid());
        return request;
    }

    // ******************** live events (EventDispatcher) ********************

    /** A new chat message: the screen's handleNotification decides what shows. */
    public void onNewMessage(PollEvent event) {
        handleNotification(event);
    }

    /** Default for a new message: store the unread count and show who wrote. */
    protected void handleNotification(PollEvent event) {
        setUnreadCount(event.getUnreadCount());
        showMessageNotification(event.getMessage(), event.getUser());
    }

    /** The unread message count the menu shows. */
    protected void setUnreadCount(int count) {
        session.setUnreadMessageCount(count);
    }

    protected void incrementUnread(Wish wish) {
        session.setNumWishesAround(session.getNumWishesAround() + 1);
    }

    protected void decrementUnread(Wish wish) {
        session.setNumWishesAround(Math.max(0, session.getNumWishesAround() - 1));
    }

    /** The contact read the chat with the user. */
    protected void onContactReadChat(long userId) {
    }

    public void showMessageNotification(ChatMessage message, UserProfile user) {
        if (user == null) {
            return;
        }
        String text = message == null || TextUtils.isEmpty(message.getText())
                ? getString(R.string.new_message_from, user.getName())
                : user.getName() + ": " + message.getText();
        showTextNotification(user, text);
    }

    public void showTextNotification(UserProfile user, String text) {
        if (active) {
            AppUtils.showSnackbarText(this, text);
        }
    }

    /** Likes, visits, favourites, gifts, wishes and matches: who did it. */
    public void showEventNotification(PollEvent event) {
        UserProfile user = event.getUser();
        if (user != null) {
            showTextNotification(user, getString(R.string.event_notification_format, user.getName()));
        }
    }

    public void cancelNotifications() {
        android.app.NotificationManager nm =
                (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    public void showPopup(PopupData data) {
        if (!isFinishing()) {
            MessageDialogFragment.show(this, data);
        }
    }

    public void showBanner(PopupInfo banner) {
        if (active && !TextUtils.isEmpty(banner.getText())) {
            AppUtils.showSnackbarText(this, banner.getText());
        }
    }

    public void onPhotoStatus(String status) {
        appState.setNeedsRefresh(true);
    }

    public void onProfileStatus(String status) {
        appState.setNeedsRefresh(true);
    }

    public void onUserBlocked(long userId) {
        appState.setNeedsRefresh(true);
    }

    public void onUserDeleted(long userId) {
        appState.setNeedsRefresh(true);
    }

    // ******************** restrictions ********************

    /** A user without a photo may not write to others. */
    public boolean isRestricted() {
        UserProfile me = session.isLoggedOut() ? null : session.getUser();
        return me != null && TextUtils.isEmpty(me.getAvatarUrl());
    }

    public void showRestriction(UserProfile user) {
        showUserPopup(user);
    }

    /** Asks the user to add a photo before writing to the other one. */
    public void showUserPopup(UserProfile user) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.restriction_message, user == null ? "" : user.getName()))
                .setPositiveButton(R.string.add_photo, (dialog, which) -> PhotoPicker.show(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The photo the user chose in PhotoPicker: the upload manager sends it. */
    protected void uploadPhoto(android.net.Uri data) {
        App.getUploadManager().upload(api, data);
    }

    public void showMessage(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void openFacebookLike() {
        startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(getString(R.string.facebook_page_url))));
    }
}
