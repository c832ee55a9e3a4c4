/*
 * Fills one row of the guests list from a GuestEntry. The row shows the visiting user's avatar,
 * online status, name, location and photo count, plus a gender-worded visit time and a new label.
 * bind casts the item and delegates to bindGuest, and findViews must already have run so the view
 * fields are set.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import api.model.UserProfile;
import app.response.GuestsResponse.GuestEntry;
import util.ViewFinder;
import binding.Bindable;

public class GuestListItem extends RelativeLayout implements Bindable {
    private ImageView avatar;
    private ImageView status;
    private TextView name;
    private TextView location;
    private TextView numPhotos;
    private TextView guestedWhen;
    private View newLabel;

    public GuestListItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GuestListItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void findViews() {
        avatar = ViewFinder.findView(this, R.id.avatar);
        status = ViewFinder.findView(this, R.id.status);
        name = ViewFinder.findView(this, R.id.name);
        location = ViewFinder.findView(this, R.id.location);
        numPhotos = ViewFinder.findView(this, R.id.num_photos);
        guestedWhen = ViewFinder.findView(this, R.id.guested_when);
        newLabel = ViewFinder.findView(this, R.id.new_label);
    }

    // ******************** Bindable ********************

    @Override
    public void bind(final Object item, final int position) {
        bindGuest((GuestEntry) item, position);
    }

    public void bindGuest(final GuestEntry guestEntry, final int position) {
        final App app = App.getInstance();
        final UserProfile userProfile = guestEntry.getGuestUser();
        final Resources resources = getResources();
        // The placeholder is applied before loading so the avatar shows something while the image
        // is fetched.
        userProfile.getGender().applyPlaceholder(avatar);
        avatar.setTag(R.id.position_tag, position);
        userProfile.getOnlineStatus().applyToImage(status);
        AppUtils.loadImage(avatar, userProfile.getAvatarUrl());
        name.setText(userProfile.getTitle());
        location.setText(userProfile.getLocation());
        BaseActivity.setCounterText(numPhotos, userProfile.getPhotosCount());

        final Date guestedWhenDate = guestEntry.getDate();
        // Without a visit date, the time line is removed from the layout with GONE. With one, the
        // wording is picked by the guest's gender and filled with the relative time.
        if (guestedWhenDate != null) {
            final String guestedWhenText;
            if (userProfile.isMan()) {
                guestedWhenText =
                        resources.getString(R.string.guested_when, app.formatTimeAgo(guestedWhenDate));
            } else {
                guestedWhenText =
                        resources.getString(R.string.guested_when_she, app.formatTimeAgo(guestedWhenDate));
            }
            guestedWhen.setText(guestedWhenText);
            guestedWhen.setVisibility(View.VISIBLE);
        } else {
            guestedWhen.setVisibility(View.GONE);
        }

        // The flag on the entry drives the label; GuestsActivity sets it on the leading entries up
        // to the session's new-guest count. INVISIBLE keeps the label's space, so rows line up
        // whether or not it shows.
        if (guestEntry.getViewed()) {
            newLabel.setVisibility(View.VISIBLE);
        } else {
            newLabel.setVisibility(View.INVISIBLE);
        }
    }
}
