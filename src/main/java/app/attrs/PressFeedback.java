/*
 * Gives a view a press effect through its own touch listener. Touch down marks the view pressed
 * and plays the yes_no_button animation, and touch up clicks it. Up or cancel restore the
 * unpressed state at full scale.
 */
package app.attrs;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.view.MotionEventCompat;

import com.zennerel.dating.R;

public abstract class PressFeedback {

	public static void applyPressEffect(final View view) {
		final Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.yes_no_button);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// keep the view shrunk while it is still held down
				if (!view.isPressed()) {
					return;
				}
				view.setScaleX(0.95f);
				view.setScaleY(0.95f);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (MotionEventCompat.getActionMasked(event)) {
					case MotionEvent.ACTION_DOWN:
						view.setPressed(true);
						view.startAnimation(animation);
						// Consuming the down event is what makes this listener receive the later
						// up or cancel.
						return true;

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						// Only a real release clicks; a cancel, such as a parent taking over the
						// gesture, just restores the view.
						if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
							view.performClick();
						}
						view.setPressed(false);
						view.setScaleX(1f);
						view.setScaleY(1f);
						return false;
				}
				return false;
			}
		});
	}
}
