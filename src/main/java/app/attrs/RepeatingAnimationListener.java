/*
 * Replays an animation on a view from its end callback until it has run repeatCount times in
 * total, or forever when repeatCount is -1. An optional pause can come between runs.
 */
package app.attrs;

import android.view.View;
import android.view.animation.Animation;

public class RepeatingAnimationListener implements Animation.AnimationListener {

    private final int repeatCount;
    private int completedRepeats;
    private final long delayMillis;
    private final View view;
    private final int visibility;

    public RepeatingAnimationListener(View v, int repeatCount, long delay, int visibility) {
        this.view = v;
        this.repeatCount = repeatCount;
        this.delayMillis = delay;
        this.visibility = visibility;
        completedRepeats = 0;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        completedRepeats++;
        // completedRepeats counts finished runs, the first included. With repeatCount 3, ends 1
        // and 2 restart the animation and end 3 stops it. A repeatCount of 0 or 1 gives a single
        // run.
        if (completedRepeats < repeatCount || repeatCount == -1) {
            if (delayMillis > 0) {
                // The view takes the given visibility for the pause between runs, and gets its own
                // back before the next run.
                final int shownVisibility = view.getVisibility();
                view.setVisibility(visibility);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(shownVisibility);
                        view.startAnimation(animation);
                    }
                }, delayMillis);
            } else {
                // With no delay the same Animation object restarts at once, from inside its own
                // end callback.
                view.startAnimation(animation);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
