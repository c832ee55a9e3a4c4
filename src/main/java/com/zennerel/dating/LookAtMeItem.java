/*
 * Square grid cell that binds a UserProfile into its avatar, online status icon, photo count,
 * points text and premium badge. findViews must run before bind, since bindProfile writes into the
 * views it looks up.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import api.model.UserProfile;
import util.ViewFinder;
import binding.Bindable;

public class LookAtMeItem extends FrameLayout implements Bindable {
	private ImageView avatarView;
	private TextView photoCountText;
	private ImageView statusIcon;
	private TextView bidText;
	private View premiumIcon;

	public LookAtMeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void findViews() {
		avatarView = (ImageView) ViewFinder.findView(this, R.id.avatar);
		statusIcon = (ImageView) ViewFinder.findView(this, R.id.status);
		photoCountText = (TextView) ViewFinder.findView(this, R.id.num_photos);
		bidText = (TextView) ViewFinder.findView(this, R.id.bid);
		premiumIcon = ViewFinder.findView(this, R.id.premium_icon);
	}

	@Override
	public void bind(Object item, int position) {
		UserProfile user = (UserProfile) item;
		bindProfile(user, position);
	}

	/**
	 * Stores the position on the avatar under R.id.position_tag and applies the gender placeholder
	 * before the image load starts.
	 */
	public void bindProfile(UserProfile user, int position) {
		avatarView.setTag(R.id.position_tag, position);
		user.getGender().applyPlaceholder(avatarView);
		String url;
		// The first three positions (0, 1 and 2) load the big avatar; position 3 onward loads the
		// regular one.
		if (position < 3) {
			url = user.getBigAvatarUrl();
		} else {
			url = user.getAvatarUrl();
		}
		AppUtils.loadImageWithFlag(avatarView, url, true);
		user.getOnlineStatus().applyToImage(statusIcon);
		photoCountText.setText(Integer.toString(user.getPhotosCount()));
		Resources res = getResources();
		bidText.setText(res.getString(R.string.points, user.getRating()));
		// Both branches set the badge's visibility, so a view bound earlier to a premium user does
		// not keep the badge.
		if (user.isPremium()) {
			premiumIcon.setVisibility(View.VISIBLE);
		} else {
			premiumIcon.setVisibility(View.GONE);
		}
	}

	public ImageView getAvatarView() {
		return avatarView;
	}

	// Uses the width for both dimensions so the item stays square.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public LookAtMeItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
