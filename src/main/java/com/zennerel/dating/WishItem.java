/*
 * A list row bound to a Wish that shows the owner's avatar, online status, name, location, a label
 * joining the name with the draft title, and a countdown to the wish's expiry. findViews caches
 * the child views, and bind then fills them for each position; the untyped bind casts its data to
 * Wish. Tapping the avatar opens the owner's profile in the app's current activity.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import binding.Bindable;
import api.model.UserProfile;
import api.model.Wish;
import util.ViewFinder;

public class WishItem extends RelativeLayout implements Bindable
{
	private ImageView avatarView;
	private ImageView statusView;
	private TextView labelView;
	private WishTimerView timerView;
	private TextView nameView;
	private TextView locationView;

	public WishItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void findViews()
	{
		avatarView = ViewFinder.findIn(this, R.id.avatar);
		statusView = ViewFinder.findIn(this, R.id.status);
		labelView = ViewFinder.findIn(this, R.id.label);
		timerView = ViewFinder.findIn(this, R.id.wish_timer);
		nameView = ViewFinder.findIn(this, R.id.name);
		locationView = ViewFinder.findIn(this, R.id.location);
	}

	@Override
	public void bind(Object data, int position)
	{
		bind((Wish)data, position);
	}

	public void bind(Wish wish, int position)
	{
		App app = App.getInstance();
		// The owner must be non-null; every line below dereferences it.
		final UserProfile user = wish.getOwner();
		Resources res = getResources();
		
        user.getGender().applyPlaceholder(avatarView);
        avatarView.setTag(R.id.position_tag, position);
		user.getOnlineStatus().applyToImage(statusView);
		AppUtils.loadImage(avatarView, user.getAvatarUrl());
		String wishLabel = res.getString(R.string.wish_label_format, user.getName(), res.getString(wish.getDraft().getTitleRes()));
		
		labelView.setText(wishLabel);
		nameView.setText(user.getName());
		locationView.setText(app.formatLocation(user.getLocation()));
		// startCountdown cancels this view's previous timer, so rebinding a recycled row replaces
		// the old countdown instead of adding a second one.
		timerView.startCountdown(wish, app.getSession());
        avatarView.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                // Uses the current activity at click time rather than this view's context, and
                // does nothing when there is none.
                BaseActivity activity = App.getInstance().getCurrentActivity();
                if (activity != null) {
                	AppUtils.openProfile(activity, user);
                }
            }
        });
	}

	public WishItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
