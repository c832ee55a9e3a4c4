/*
 * Asks whether the user wants to join another user's wish, showing the owner's avatar and name,
 * the wish type and a countdown. The wish is stored in the fragment arguments by setWish, so
 * onCreateDialog reads it back even after the fragment is recreated. setWish therefore has to run
 * before the dialog is created. Yes sends a join request, opens a chat with the owner and
 * dismisses; No only dismisses.
 */
package com.zennerel.dating;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import args.ObjectArgKey;
import app.attrs.ActionClickListener;
import app.attrs.BaseDialogFragment;
import app.attrs.EmptyRequestListener;
import api.model.UserProfile;
import api.model.Wish;
import util.ViewFinder;

public class WishJoinDialog extends BaseDialogFragment {
	private static final ObjectArgKey wishArg = new ObjectArgKey("wish");

	public WishJoinDialog() {
		// Creates an empty arguments bundle so setWish always has a bundle to write the wish into.
		setArguments(new Bundle());
	}

	/**
	 * Helper function
	 */
	public static void showJoin(FragmentActivity activity, Wish wish) {
		WishJoinDialog dialog = new WishJoinDialog();
		dialog.setWish(wish);
		dialog.show(activity.getSupportFragmentManager(), "wishJoin");
	}

	public void setWish(Wish wish) {
		wishArg.put(getArguments(), wish);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dlg = createDialog(R.layout.wish_join_dialog);
		// The wish is not null-checked; showJoin sets it before showing.
		final Wish wish = (Wish) wishArg.get(getArguments());

		UserProfile wishOwner = wish.getOwner();
		ImageView photo = ViewFinder.find(dlg, R.id.avatar);
		wishOwner.getGender().applyPlaceholder(photo);
		AppUtils.loadImage(photo, wishOwner.getBigAvatarUrl());

		TextView header = ViewFinder.find(dlg, R.id.header);
		// The header and the question take the same arguments: the owner's name and the localized
		// title of the wish type.
		header.setText(getString(R.string.wish_join_header, wishOwner.getName(), getString(wish.getType().getTitleRes())));

		WishTimerView wishTimerView = ViewFinder.find(dlg, R.id.wish_timer);
		wishTimerView.startCountdown(wish, App.getInstance().getSessionState());

		TextView question = ViewFinder.find(dlg, R.id.question);
		question.setText(getString(R.string.wish_join_question, wishOwner.getName(), getString(wish.getType().getTitleRes())));

		Button yesBtn = ViewFinder.find(dlg, R.id.yes_btn);
		yesBtn.setOnClickListener(new ActionClickListener(clickLock) {
			@Override
			public void onGuardedClick(View v) {
				BaseActivity activity = (BaseActivity) getActivity();
				// EmptyRequestListener means the join result is not handled; the chat opens at
				// once without waiting for the server.
				activity.api.joinWish(wish.getId(), EmptyRequestListener.getInstance());
				UserActivity.startWithUser(activity, wish.getOwner(), UserActivity.Screen.CHAT);
				dismiss();
			}
		});

		Button noBtn = ViewFinder.find(dlg, R.id.no_btn);
		noBtn.setOnClickListener(new ActionClickListener(clickLock) {
			@Override
			public void onGuardedClick(View view) {
				dismiss();
			}
		});

		return dlg;
	}
}
