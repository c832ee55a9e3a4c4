/*
 * List row for a contact: avatar with gender placeholder and background, online-status icon, name,
 * location, photo counter and a badge marker. Like the grid cell it is a Bindable, so findViews
 * must fill the view fields before bind casts the data to UserProfile and bindProfile draws it.
 * UserNewListItem extends it with one more label.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.OnlineStatus;
import binding.Bindable;
import api.model.UserProfile;
import util.ViewFinder;

public class UserListItem extends RelativeLayout implements Bindable {

    private ImageView avatarView;
    private ImageView statusView;
    private View vipView;
    private TextView nameView;
    private TextView locationView;
    private TextView photosCountView;

    public UserListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void findViews() {
        avatarView = (ImageView) ViewFinder.find(this, R.id.avatar);
        statusView = (ImageView) ViewFinder.find(this, R.id.status);
        vipView = ViewFinder.find(this, R.id.vip);
        nameView = (TextView) ViewFinder.find(this, R.id.name);
        locationView = (TextView) ViewFinder.find(this, R.id.location);
        photosCountView = (TextView) ViewFinder.find(this, R.id.num_photos);
    }

    @Override
    public void bind(Object data, int position) {
        bindProfile((UserProfile) data, position);
    }

    public void bindProfile(UserProfile user, int position) {
        App app = App.getInstance();

        Resources res = getResources();
        user.getGender().applyPlaceholder(avatarView);
        user.getGender().applyBackground(avatarView);
        // The row's list position is stored on the avatar under position_tag before the image load
        // starts.
        avatarView.setTag(R.id.position_tag, position);
        // The gender placeholder and background are set above, before this load.
        AppUtils.loadImage(avatarView, user.getAvatarUrl());

        OnlineStatus onlineStatus = user.getOnlineStatus();
        onlineStatus.applyToImage(statusView);

        nameView.setText(user.getTitle());
        locationView.setText(user.getLocation());
        BaseActivity.setCounterText(photosCountView, user.getPhotosCount());

        // INVISIBLE rather than GONE keeps the badge's space, so rows with and without it line up
        // the same way.
        if (user.hasLookAtMeBadge()) {
            vipView.setVisibility(View.VISIBLE);
        } else {
            vipView.setVisibility(View.INVISIBLE);
        }
    }

}
