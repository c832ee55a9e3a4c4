package app.attrs;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's ads over Appodeal. Appodeal starts once both the ads consent (updateConsent) and an
 * activity (bindActivity) are there, whichever comes last.
 */
public class AdManager {

    private static final String APP_KEY = "YOUR_APPODEAL_APP_KEY";

    private boolean consentGiven;
    private boolean initialized;
    private WeakReference<Activity> activity = new WeakReference<>(null);
    /**
     * Native ads taken so far, by ad id, so a row bound again gets the same ad.
     */
    private final List<NativeAd> nativeAds = new ArrayList<>();

    public void updateConsent() {
        consentGiven = true;
        initialize();
    }

    public void bindActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
        initialize();
    }

    private void initialize() {
        Activity current = activity.get();
        if (initialized || !consentGiven || current == null) {
            return;
        }
        initialized = true;
        Appodeal.initialize(current, APP_KEY, Appodeal.INTERSTITIAL | Appodeal.BANNER_VIEW | Appodeal.NATIVE);
    }

    public void showInterstitial(Activity activity) {
        if (initialized && Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(activity, Appodeal.INTERSTITIAL);
        }
    }

    /**
     * The native ad for this id, or null while none is loaded.
     */
    public NativeAd getAd(int adId) {
        if (adId >= nativeAds.size()) {
            nativeAds.addAll(Appodeal.getNativeAds(adId + 1 - nativeAds.size()));
        }
        return adId < nativeAds.size() ? nativeAds.get(adId) : null;
    }
}
