/*
 * Asks the user to confirm a wish draft, showing its title and a duration taken from the app
 * config. Yes sends the wish to the server without waiting for a result, stores it locally with an
 * expiry computed from server time, refreshes a WishesActivity host and closes; no just closes.
 * Both buttons share the inherited clickLock.
 */
package com.zennerel.dating;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import api.model.AppConfig;
import api.model.Wish;
import api.model.Wish.WishDraft;
import args.ObjectArgKey;
import app.attrs.ActionClickListener;
import app.attrs.BaseDialogFragment;
import app.attrs.SessionManager;
import app.attrs.EmptyRequestListener;
import util.ViewFinder;

import java.util.Date;

public class WishCreateDialogFragment extends BaseDialogFragment {
    private static final ObjectArgKey wishTypeArgKey = new ObjectArgKey("wishType");

    public WishCreateDialogFragment() {
        super();

        // An empty Bundle lets setWish store the draft before the fragment is shown.
        setArguments(new Bundle());
    }

    public static void show(FragmentActivity activity, WishDraft wish) {
        WishCreateDialogFragment fragment = new WishCreateDialogFragment();
        fragment.setWish(wish);

        fragment.show(activity.getSupportFragmentManager(), "wishCreate");
    }

    public void setWish(WishDraft wish) {
        wishTypeArgKey.put(getArguments(), wish);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog(R.layout.wish_create_dialog);
        final WishDraft wish = (WishDraft)wishTypeArgKey.get(getArguments());

        AppConfig config = App.getInstance().getSession().getAppConfig();
        // Without a loaded config the duration is 0, so the wish expires at the current server
        // time.
        final int duration = (App.getInstance().getSession().getAppConfig() != null) ? config.getWishDuration() : 0;

        TextView question = ViewFinder.find(dialog, R.id.question);
        String title = getString(wish.getTitleRes());
        question.setText(getString(R.string.wish_create_question, title, duration));

        WishTimerView timer = ViewFinder.find(dialog, R.id.wish_timer);
        timer.showCount(wish, duration);

        Button yesBtn = ViewFinder.find(dialog, R.id.yes_btn);
        yesBtn.setOnClickListener(new ActionClickListener(clickLock) {
            @Override
            public void onGuardedClick(View v) {
                BaseActivity activity = (BaseActivity)getActivity();

                activity.api.addWish(wish, EmptyRequestListener.getInstance());

                SessionManager session = App.getInstance().getSession();
                // duration is in hours: 24 gives 24 * 60 * 60 * 1000 = 86,400,000 ms added to the
                // server time.
                Date expires = new Date(session.getServerTime() + (duration * 60 * 60 * 1000));

                // The local session is updated at once, independently of the addWish request.
                session.setWish(new Wish(wish, expires));

                // Only a WishesActivity host redraws its selected wish; other hosts get no
                // refresh.
                if (activity instanceof WishesActivity) {
                    ((WishesActivity)activity).refreshSelectedWish();
                }

                dismiss();
            }
        });

        Button noBtn = ViewFinder.find(dialog, R.id.no_btn);
        noBtn.setOnClickListener(new ActionClickListener(clickLock) {
            @Override
            public void onGuardedClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }
}
