/*
 * Asks the user to confirm removing their own wish, showing its type and countdown. As in the join
 * dialog, the wish is kept in the fragment arguments and has to be set before onCreateDialog runs.
 * On Yes the dialog sends a remove request, clears the wish from the session at once and refreshes
 * a WishesActivity. No just dismisses.
 */
package com.zennerel.dating;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import args.ObjectArgKey;
import app.attrs.ActionClickListener;
import app.attrs.BaseDialogFragment;
import app.attrs.EmptyRequestListener;
import api.model.Wish;
import util.ViewFinder;

/**
 * Confirmation dialog to remove user wish
 */
public class WishRemoveDialog extends BaseDialogFragment {
	private static final ObjectArgKey wishArg = new ObjectArgKey("wish");

	public WishRemoveDialog() {
		setArguments(new Bundle());
	}

	/**
	 * Helper function
	 */
	public static void showRemove(FragmentActivity activity, Wish wish) {
		WishRemoveDialog dialog = new WishRemoveDialog();
		dialog.setWish(wish);
		dialog.show(activity.getSupportFragmentManager(), "wishRemove");
	}

	public void setWish(Wish wish) {
		wishArg.put(getArguments(), wish);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Reuses the wish creation layout, so that layout has to provide the question, wish_timer,
		// yes_btn and no_btn views.
		final Dialog dlg = createDialog(R.layout.wish_create_dialog);
		final Wish wish = (Wish) wishArg.get(getArguments());

		TextView question = ViewFinder.find(dlg, R.id.question);
		question.setText(getString(R.string.wish_remove_question, getString(wish.getType().getTitleRes())));

		WishTimerView wishTimerView = ViewFinder.find(dlg, R.id.wish_timer);
		wishTimerView.startCountdown(wish, App.getInstance().getSessionState());

		Button yesBtn = ViewFinder.find(dlg, R.id.yes_btn);
		yesBtn.setOnClickListener(new ActionClickListener(clickLock) {
			@Override
			public void onGuardedClick(View v) {
				BaseActivity activity = (BaseActivity) getActivity();
				activity.api.removeWish(EmptyRequestListener.getInstance());
				// The session wish is cleared before any server reply, and the listener ignores
				// the result, so the screen shows the wish as removed even if the request fails.
				App.getInstance().getSessionState().setWish(null);
				if(activity instanceof WishesActivity) {
					((WishesActivity)activity).refreshSelectedWish();
				}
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
