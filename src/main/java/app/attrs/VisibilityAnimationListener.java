/*
 * Sets a fixed visibility on a view when an animation on it ends. This lets a fade-out play on a
 * visible view and hide it only once it finishes. Start and repeat events are ignored.
 */
package app.attrs;

import android.view.View;
import android.view.animation.Animation;

public class VisibilityAnimationListener implements Animation.AnimationListener {
    private final int visibility;
    private final View view;

    public VisibilityAnimationListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(visibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
