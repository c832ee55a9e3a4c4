/*
 * Shows the gift list of one contact. start puts the profile into app state and only its id into
 * the intent, and onCreate looks it up again and hands it to the fragment declared in the layout.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import args.LongArgKey;
import api.model.UserProfile;

public class ViewGiftsActivity extends BaseActivity {

	private final static LongArgKey contactIdKey = new LongArgKey("contactId");

	public static void start(Context context, UserProfile user) {
		App.getInstance().getAppState().putContact(user);

		Intent intent = new Intent(context, ViewGiftsActivity.class);
		contactIdKey.put(intent, user.getUserId());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_gifts_activity);

		long contactId = contactIdKey.get(getIntent());
		UserProfile user = appState.getUser(contactId);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.view_gifts_fragment);
		// The contact is passed on only when the layout's fragment is a ViewGiftsFragment.
		if (fragment instanceof ViewGiftsFragment) {
			((ViewGiftsFragment) fragment).setContact(user);
		}
	}

}
