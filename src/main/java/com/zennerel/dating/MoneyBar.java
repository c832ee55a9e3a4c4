/*
 * Wires a balance button and label inside a given view: the button opens the money screen for the
 * session user, and updateMoney writes the session balance into the label. bind must run before
 * updateMoney, because bind is what sets moneyText.
 */
package com.zennerel.dating;

import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.attrs.ActionClickListener;
import app.attrs.PressFeedback;
import app.attrs.SessionManager;
import util.ViewFinder;

import java.util.concurrent.atomic.AtomicBoolean;

public class MoneyBar {

    /**
     * Guard passed to ActionClickListener for the money button; it is supplied by the creator of
     * the bar.
     */
    private AtomicBoolean enabled;

    private Button moneyButton;
    private TextView moneyText;

    MoneyBar(AtomicBoolean enabled) {
        this.enabled = enabled;
    }

    public void bind(View view) {
        moneyButton = (Button) ViewFinder.findInView(view, R.id.money_btn);
        moneyButton.setOnClickListener(new ActionClickListener(enabled) {
            @Override
            public void onGuardedClick(View view) {
                Context ctx = view.getContext();
                App app = App.getInstance();
                SessionManager session = app.getSessionManager();
                MoneyActivity.start(ctx, session.getUser());
            }
        });
        PressFeedback.applyPressEffect(moneyButton);

        moneyText = (TextView) ViewFinder.findInView(view, R.id.money);
        // The view must be a ViewGroup with a LayoutTransition. Children that appear animate with
        // lt_up_in, and the disappearing animator is set to null.
        ViewGroup rootLayout = (ViewGroup) view;
        LayoutTransition animatingTransition = rootLayout.getLayoutTransition();
        animatingTransition.setAnimator(LayoutTransition.APPEARING, AnimatorInflater.loadAnimator(view.getContext(), R.animator.lt_up_in));
        animatingTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
    }

    public void updateMoney() {
        SessionManager session = App.getInstance().getSessionManager();
        // The balance is shown as a plain integer with no formatting.
        moneyText.setText(Integer.toString(session.getBalance()));
    }
}
