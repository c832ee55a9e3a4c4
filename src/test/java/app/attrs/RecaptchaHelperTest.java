/*
 * Checks that RecaptchaHelper, started from a set-up FragmentActivity, hands a non-empty token to
 * its callback once the main looper runs.
 */
package app.attrs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The chat's captcha step: a reCAPTCHA check hands its token to the caller on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecaptchaHelperTest {

    @Test
    public void tokenReachesCallback() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the lambda store the token it is given.
        String[] token = new String[1];
        RecaptchaHelper.requestRecaptchaToken(activity, t -> token[0] = t);
        // The callback runs only when the main looper is idled, so the assertions must come after
        // this.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(token[0]);
        assertFalse(token[0].isEmpty());
    }
}
