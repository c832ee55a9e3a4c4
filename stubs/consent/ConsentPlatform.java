/*
 * Stand-in for the ads consent platform AdsConsentManager calls (no consent service can be reached
 * here). Consent is answered at once: no form is needed on this machine.
 */
package consent;

import android.app.Activity;

public class ConsentPlatform {

    private static final ConsentInformation information = new ConsentInformation();

    public interface OnConsentFormDismissedListener {
        /** error: null when the form was shown or not needed. */
        void onConsentFormDismissed(ConsentError error);
    }

    public static ConsentInformation getConsentInformation(Activity activity) {
        return information;
    }

    public static void loadAndShowFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
