/*
 * Shows a swipe hint made of a background view and a text view, each played with its own animation
 * resource. onCreateView must run before loadAnimations, because the repeating listeners are built
 * around the two views that onCreateView looks up. animate(true) starts both animations after a
 * short delay and only while the fragment is visible; other calls clear them. Once hide() commits,
 * isVisible() turns false and animate does nothing, including clearing.
 */
package com.zennerel.dating;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.attrs.RepeatingAnimationListener;
import util.ViewFinder;

public class SwipeTipFragment extends Fragment {

    //===========================================================
    // Fields
    //===========================================================

    private boolean animating;
    private View bgView;
    private View textView;

    private Animation bgAnimation;
    private Animation textAnimation;

    //===========================================================
    // Methods
    //===========================================================

    public void hide() {
        // The hide runs when the fragment manager executes the committed transaction, not inside
        // this call.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(this);
        transaction.commit();
    }

    public void loadAnimations() {
        bgAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_bg);
        textAnimation  = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_text);

        // Each listener is tied to the view its animation plays on, so bgView and textView must
        // already be set.
        bgAnimation.setAnimationListener(new RepeatingAnimationListener(bgView, 3, 750L, 4));
        textAnimation.setAnimationListener(new RepeatingAnimationListener(textView, 3, 750L, 4));
    }

    public void animate(boolean start) {
        // A hidden or detached fragment ignores both start and stop requests.
        if (!isVisible()) return;

        if (start && !animating) {
            animating = true;

            // The handler is bound to the calling thread's looper, and the start runs 100 ms later
            // on that thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The null checks let animate run before loadAnimations; nothing plays in that
                    // case.
                    if (bgAnimation != null) {
                        bgView.startAnimation(bgAnimation);
                    }
                    if (textAnimation != null) {
                        textView.startAnimation(textAnimation);
                    }
                }
            }, 100);
        } else {
            // Reached for stop requests and also for a start request while already animating.
            bgView.clearAnimation();
            textView.clearAnimation();
        }
    }

    //===========================================================
    // Fragment Lifecycle
    //===========================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipe_tip, container, false);
        bgView = ViewFinder.find(view, R.id.swipe_tip_bg);
        textView = ViewFinder.find(view, R.id.swipe_tip_text);
        return view;
    }
}
