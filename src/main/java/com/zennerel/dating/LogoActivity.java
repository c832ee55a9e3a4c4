package com.zennerel.dating;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import args.LongArgKey;
import args.StringArgument;

/**
 * The launcher. A push's target travels in its extras and waits in the app state until the
 * search screen opens it. With stored Facebook or e-mail credentials the user is logged in again
 * at once; otherwise the login screen opens.
 */
public class LogoActivity extends BaseActivity {

    public static final StringArgument targetKey = new StringArgument("target");
    public static final LongArgKey targetWhoIdKey = new LongArgKey("targetUserId");

    public LogoActivity() {
        super(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo_activity);

        Intent intent = getIntent();
        String target = targetKey.get(intent);
        if (target != null) {
            appState.setPendingDestination(target);
            appState.setPendingContactId(targetWhoIdKey.get(intent));
        }

        String login = app.getLogin();
        String password = app.getPassword();
        if (app.isFbLogin()) {
            AppUtils.openPurchase(this, true, true, false);
        } else if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            AppUtils.openPurchaseWithLinks(this, login, password, true, true, false);
        } else {
            LogRegActivity.start(this);
            finish();
        }
    }

    /** The login went through and the next screen is open. */
    public void onSessionReady() {
        finish();
    }
}
