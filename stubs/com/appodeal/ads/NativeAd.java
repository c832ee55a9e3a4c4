/*
 * Stand-in for the Appodeal ads SDK's NativeAd: a loaded native ad. With no ad network here none is
 * ever loaded (see Appodeal).
 */
package com.appodeal.ads;

public interface NativeAd {

    String getTitle();

    String getDescription();

    String getCallToAction();

    float getRating();
}
