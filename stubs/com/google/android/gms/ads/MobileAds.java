/*
 * Stand-in for Google Mobile Ads' MobileAds (the ads SDK and its network can't be had here): there
 * is no ad network to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
