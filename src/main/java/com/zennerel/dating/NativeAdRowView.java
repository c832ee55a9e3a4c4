/*
 * Row layout that hosts an Appodeal native ad stream view. bindViews must run once the children
 * exist and before bindAd, because bindAd uses the title and ad-content fields it sets; a null ad
 * leaves the row as it is. bindAd registers the ad with the stream view, recolours its title,
 * description and call-to-action when they are TextViews, and clears the click listeners on the
 * title, rating and description views.
 */
package com.zennerel.dating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.nativead.NativeAdViewContentStream;

import util.ViewFinder;

public class NativeAdRowView extends LinearLayout {

	private TextView title;
	private NativeAdViewContentStream adContent;

	public NativeAdRowView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAdRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void addContent(View view) {
		addView(view);
	}

	public void bindAd(NativeAd ad) {
		if (ad == null) {
			return;
		}

		title.setVisibility(View.VISIBLE);
		adContent.registerView(ad);

		if (adContent.getTitleView() instanceof TextView) {
			((TextView)adContent.getTitleView()).setTextColor(0xff000000);
		}

		if (adContent.getDescriptionView() instanceof TextView) {
			((TextView)adContent.getDescriptionView()).setTextColor(0xff000000);
		}

		View cta = adContent.getCallToActionView();
		if (cta instanceof TextView) {
			((TextView)cta).setBackgroundColor(0xff76a453);
			((TextView)cta).setTextColor(0xffffffff);
		}

		adContent.getTitleView().setOnClickListener(null);
		adContent.getRatingView().setOnClickListener(null);
		adContent.getRatingView().setOnClickListener(null);
		adContent.getDescriptionView().setOnClickListener(null);
	}

	public void bindViews() {
		// The row neither merges its children's drawable states nor copies its parent's state.
		setAddStatesFromChildren(false);
		setDuplicateParentStateEnabled(false);

		title = ViewFinder.find(this, R.id.title);
		title.setVisibility(View.GONE);

		adContent = ViewFinder.find(this, R.id.ad);
	}

	/**
	 * Returns the child at index 2, or null when the row has fewer than three children.
	 */
	public View getContent() {
		return getChildAt(2);
	}
}
