/*
 * Stand-in for the consent platform's ConsentInformation (see ConsentPlatform): an update succeeds
 * at once, and from then on ads may be requested.
 */
package consent;

import android.app.Activity;

public class ConsentInformation {

    private boolean updated;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(ConsentError error);
    }

    ConsentInformation() {
    }

    public void requestUpdate(Activity activity, ConsentRequestParameters params,
                              OnConsentInfoUpdateSuccessListener onSuccess,
                              OnConsentInfoUpdateFailureListener onFailure) {
        updated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return updated;
    }
}
