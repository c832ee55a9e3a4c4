package com.zennerel.dating;

import android.content.Context;
import android.os.Bundle;

/**
 * Hosts LookAtMeFragment (look_at_me_fragment, where PaymentsDialog finds it after a bid). The
 * fragment's list is set up here, with the session user's pending points.
 */
public class LookAtMeActivity extends BaseActivity {

    public static void start(final Context context) {
        startActivityClass(context, LookAtMeActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_at_me_activity);
        LookAtMeFragment fragment =
                (LookAtMeFragment) getSupportFragmentManager().findFragmentById(R.id.look_at_me_fragment);
        fragment.setupAdapter(session.getUser());
    }
}
