/*
 * Shows a maintenance message whose string resource id travels in the "msgResId" intent extra set
 * by startWithMessage. The reconnect button picks the next screen from the stored login state.
 * Back always goes to the login and registration screen.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.attrs.ActionClickListener;
import args.IntExtra;
import util.ViewFinder;

public class MaintenanceActivity extends BaseActivity {
	private static final IntExtra messageExtra = new IntExtra("msgResId",
			R.string.under_maintenance);

	public MaintenanceActivity() {
		super(false);
	}

	/**
	 * Facebook login takes precedence. Stored credentials are used only when both login and
	 * password are non-null. Otherwise the activity finishes after opening the login and
	 * registration screen. The two purchase branches leave this activity open.
	 */
	private void redirectByAuth() {
		boolean useFb = app.isFbLogin();
		String login = app.getLogin();
		String password = app.getPassword();
		if (useFb) {
			AppUtils.openPurchase(this, true, true, false);
		} else if (login != null && password != null) {
			AppUtils.openPurchaseWithLinks(this, login, password, true, true,
					false);
		} else {
			LogRegActivity.start(this);
			finish();
		}
	}

	public static void startWithMessage(Context context, int msgResId) {
		Intent intent = new Intent(context, MaintenanceActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this
		// activity in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		messageExtra.put(intent, msgResId);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		LogRegActivity.start(this);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int msgResId = messageExtra.get(intent);
		setContentView(R.layout.maintenance_activity);
		Button reconnectButton = (Button) ViewFinder.findInActivity(this, R.id.reconnect);
		reconnectButton.setOnClickListener(new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View v) {
				redirectByAuth();
			}
		});
		TextView messageText = (TextView) ViewFinder.findInActivity(this, R.id.message);
		messageText.setText(msgResId);
	}
}
