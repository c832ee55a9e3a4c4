/*
 * Stand-in for the Appodeal ads SDK's NativeAdViewContentStream: the view a native ad is shown in,
 * with its title, description, call-to-action and rating views.
 */
package com.appodeal.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appodeal.ads.NativeAd;

public class NativeAdViewContentStream extends FrameLayout {

    private final TextView titleView;
    private final TextView descriptionView;
    private final Button callToActionView;
    private final RatingBar ratingView;

    public NativeAdViewContentStream(Context context) {
        this(context, null);
    }

    public NativeAdViewContentStream(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        descriptionView = new TextView(context);
        ratingView = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        ratingView.setIsIndicator(true);
        callToActionView = new Button(context);
        column.addView(titleView);
        column.addView(descriptionView);
        column.addView(ratingView);
        column.addView(callToActionView);
        addView(column);
        // empty until an ad is registered in it
        setVisibility(GONE);
    }

    public void registerView(NativeAd ad) {
        setVisibility(VISIBLE);
        titleView.setText(ad.getTitle());
        descriptionView.setText(ad.getDescription());
        callToActionView.setText(ad.getCallToAction());
        ratingView.setRating(ad.getRating());
    }

    public View getTitleView() {
        return titleView;
    }

    public View getDescriptionView() {
        return descriptionView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public View getRatingView() {
        return ratingView;
    }
}
