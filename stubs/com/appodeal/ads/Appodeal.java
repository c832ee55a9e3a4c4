/*
 * Stand-in for the Appodeal ads SDK's Appodeal class (the SDK isn't served here and no ad network
 * can be reached): no ad ever loads (no fill), so nothing is shown and the banner's place stays
 * hidden.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {

    public static final int INTERSTITIAL = 1;
    public static final int BANNER_VIEW = 2;
    public static final int NATIVE = 4;

    private static int bannerViewId;

    /**
     * No ad network to start here.
     */
    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void setBannerViewId(int viewId) {
        bannerViewId = viewId;
    }

    public static boolean isLoaded(int adType) {
        return false;
    }

    /**
     * Nothing is loaded, so nothing is shown; a banner view is hidden.
     */
    public static boolean show(Activity activity, int adType) {
        if (adType == BANNER_VIEW) {
            View banner = activity.findViewById(bannerViewId);
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Up to count loaded native ads: none.
     */
    public static List<NativeAd> getNativeAds(int count) {
        return new ArrayList<>();
    }
}
