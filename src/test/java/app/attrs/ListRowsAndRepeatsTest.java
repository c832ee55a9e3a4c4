/*
 * Checks that a LookAtMeAdapter built with a no-op callback, a null and false reports no rows and
 * is empty, and that a RepeatingAnimationListener hides its view when a run ends and shows it
 * again once the pause has passed on the main looper.
 */
package app.attrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The look-at-me list's row count and the swipe tip's repeated animation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListRowsAndRepeatsTest {

    @Test
    public void aWideLookAtMeListWithNoPhotosYetHasNoRows() {
        LookAtMeAdapter adapter = new LookAtMeAdapter((a, count) -> { }, null, false);
        assertEquals(0, adapter.getCount());
        assertTrue(adapter.isEmpty());
    }

    @Test
    public void aViewHiddenForThePauseIsShownAgainForTheNextRun() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(screen);
        screen.setContentView(view);
        // With a 750 ms pause and INVISIBLE as the pause visibility, the end of a run hides the
        // view at once.
        new RepeatingAnimationListener(view, 3, 750L, View.INVISIBLE).onAnimationEnd(new AlphaAnimation(0f, 1f));
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Advancing the main looper by the pause runs the delayed step, which makes the view
        // visible again.
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
