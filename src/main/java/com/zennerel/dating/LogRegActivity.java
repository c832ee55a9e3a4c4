/*
 * Reads three boolean extras from the intent. A logout clears the session before the stored login
 * is read back into the field, all four buttons share one busy guard, and the expired message and
 * any automatic login come last. Login outcomes come back through hideProgress, which frees that
 * guard.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.attrs.ActionClickListener;
import app.attrs.EmptyRequestListener;
import util.ViewFinder;

/**
 * The login screen: e-mail login, Facebook login, and the ways to registration and password
 * restore. Opened with logout, it first ends the session and forgets the stored password.
 */
public class LogRegActivity extends BaseActivity {

    /**
     * These extra keys are read back in onCreate, and each one defaults to false when it is
     * absent.
     */
    private static final String EXTRA_LOGOUT = "logout";
    private static final String EXTRA_EXPIRED = "expired";
    private static final String EXTRA_AUTO_LOGIN = "autoLogin";

    private EditText loginInput;
    private EditText passwordInput;

    public LogRegActivity() {
        super(false);
    }

    public static void start(Context context) {
        startWithFlags(context, false, false, false);
    }

    /**
     * @param logout    end the session first
     * @param expired   tell the user the session ended
     * @param autoLogin log in with the stored credentials at once
     */
    public static void startWithFlags(Context context, boolean logout, boolean expired, boolean autoLogin) {
        Intent intent = new Intent(context, LogRegActivity.class);
        // NEW_TASK lets a context that is not an activity start this screen, and CLEAR_TASK
        // removes every screen below it, so it becomes the only one in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_LOGOUT, logout);
        intent.putExtra(EXTRA_EXPIRED, expired);
        intent.putExtra(EXTRA_AUTO_LOGIN, autoLogin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logreg_activity);
        loginInput = ViewFinder.find(this, R.id.login);
        passwordInput = ViewFinder.find(this, R.id.password);

        Intent intent = getIntent();
        // Logout runs before the login is read below, and it keeps the login, so the field is
        // still filled afterwards.
        if (intent.getBooleanExtra(EXTRA_LOGOUT, false)) {
            logout();
        }
        String login = app.getLogin();
        if (login != null) {
            loginInput.setText(login);
        }

        ViewFinder.find(this, R.id.login_btn).setOnClickListener(new ActionClickListener(busy) {
            @Override
            public void onGuardedClick(View view) {
                // Only the e-mail is trimmed, so spaces in the password are sent exactly as typed.
                String email = loginInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    AppUtils.showSnackbarResId(LogRegActivity.this, R.string.enter_login_password);
                    // Blank fields never start a login, so nothing would reach hideProgress.
                    // Calling reenable here frees the guard, as the register and restore handlers
                    // also do after opening their screens.
                    reenable();
                    return;
                }
                AppUtils.openPurchaseWithLinks(LogRegActivity.this, email, password, true, true, false);
            }
        });
        ViewFinder.find(this, R.id.facebook_btn).setOnClickListener(new ActionClickListener(busy) {
            @Override
            public void onGuardedClick(View view) {
                AppUtils.openPurchase(LogRegActivity.this, true, true, false);
            }
        });
        ViewFinder.find(this, R.id.register_btn).setOnClickListener(new ActionClickListener(busy) {
            @Override
            public void onGuardedClick(View view) {
                RegistrationActivity.start(LogRegActivity.this);
                reenable();
            }
        });
        ViewFinder.find(this, R.id.restore_btn).setOnClickListener(new ActionClickListener(busy) {
            @Override
            public void onGuardedClick(View view) {
                RestorePasswordActivity.start(LogRegActivity.this);
                reenable();
            }
        });

        if (intent.getBooleanExtra(EXTRA_EXPIRED, false)) {
            AppUtils.showSnackbarResId(this, R.string.session_expired);
        }
        if (intent.getBooleanExtra(EXTRA_AUTO_LOGIN, false)) {
            // This runs last, after the listeners and the expired message are in place.
            AppUtils.openPurchaseAuto(this, true, true, false);
        }
    }

    /** A login's reply ends its wait: after a refused login, the buttons act again. */
    @Override
    public void hideProgress() {
        super.hideProgress();
        clearBusy();
    }

    /** Ends the session on the server and here; the login stays, the password is forgotten. */
    private void logout() {
        // When the session is already logged out, no server call is sent, but the local clean-up
        // below runs either way.
        if (!session.isLoggedOut()) {
            api.logout(EmptyRequestListener.getInstance());
        }
        app.saveCredentials(app.getLogin(), null);
        // The app state is reset before refreshState, so the refresh reads the cleared state.
        app.prepareForLogin();
        app.resetState();
        refreshState();
        cancelNotifications();
    }
}
