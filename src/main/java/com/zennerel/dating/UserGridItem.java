/*
 * Grid cell that shows a contact's avatar cropped to a circle and an online-status icon. It
 * implements Bindable: findViews must run once before bind, which casts the data to UserProfile
 * and fills both views. The cell is forced square by measuring its height with the width spec.
 */
package com.zennerel.dating;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import api.OnlineStatus;
import binding.Bindable;
import helpers.CircleTransform;
import api.model.UserProfile;
import util.ViewFinder;

public class UserGridItem extends FrameLayout implements Bindable {

    private ImageView avatarView;
    private ImageView onlineView;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice makes the measured height equal the width, e.g. a 120 px
        // wide cell is 120 px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public UserGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void loadImage(String url, ImageView view) {
        // An empty or null URL leaves the gender placeholder in place and cancels a pending load.
        if (TextUtils.isEmpty(url)) {
            Picasso.get().cancelRequest(view);
            return;
        }

        Picasso.get().load(url)
            .transform(new CircleTransform())
            .into(view);
    }

    @Override
    public void bind(Object data, int position) {
        // Any data that is not a UserProfile throws ClassCastException here.
        bindProfile((UserProfile) data, position);
    }

    @Override
    public void findViews() {
        avatarView = (ImageView) ViewFinder.find(this, R.id.avatar);
        onlineView = (ImageView) ViewFinder.find(this, R.id.online);
    }

    public void bindProfile(UserProfile user, int position) {
        // Clears the previous avatar first so a reused cell never shows another user's picture
        // while the new one loads.
        avatarView.setImageDrawable(null);
        user.getGender().applyPlaceholder(avatarView);
        // Picasso replaces the placeholder once the image arrives; loadImage leaves it in place
        // for an empty URL.
        loadImage(user.getAvatarUrl(), avatarView);

        OnlineStatus onlineStatus = user.getOnlineStatus();
        onlineStatus.applyToImage(onlineView);
    }

}
