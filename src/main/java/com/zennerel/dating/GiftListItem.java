/*
 * Renders one received gift as a list row. The row shows the sender's avatar, name and gift image,
 * how long ago the gift was sent, and a message chosen by the sender's gender. findViews must run
 * before bind, which casts the item to GiftMessage and delegates to bindGift.
 */
package com.zennerel.dating;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.model.GiftMessage;
import api.model.UserProfile;
import util.ViewFinder;
import binding.Bindable;

public class GiftListItem extends RelativeLayout implements Bindable {
    private ImageView avatar;
    private ImageView giftImage;
    private TextView name;
    private TextView when;
    private TextView message;

    public GiftListItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftListItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void findViews() {
        avatar = ViewFinder.findView(this, R.id.avatar);
        when = ViewFinder.findView(this, R.id.when);
        name = ViewFinder.findView(this, R.id.name);
        message = ViewFinder.findView(this, R.id.message);
        giftImage = ViewFinder.findView(this, R.id.gift);
    }

    // ******************** Bindable ********************

    @Override
    public void bind(final Object item, final int position) {
        final GiftMessage msg = (GiftMessage) item;
        bindGift(msg, position);
    }

    public void bindGift(final GiftMessage giftMessage, final int position) {
        final UserProfile whoSent = giftMessage.getUser();
        // The row position is tagged on each image view before loading. The gender-based
        // background and placeholder are applied first so the avatar is not blank while loading.
        avatar.setTag(R.id.position_tag, position);
        whoSent.getGender().applyBackgroundFallback(avatar);
        whoSent.getGender().applyPlaceholder(avatar);
        AppUtils.loadImage(avatar, whoSent.getAvatarUrl());

        giftImage.setTag(R.id.position_tag, position);
        // Clearing the drawable keeps a reused row from showing the previous gift until the new
        // image arrives.
        giftImage.setImageDrawable(null);

        AppUtils.loadImageWithFlag(giftImage, giftMessage.getImageUrl(), true);

        name.setText(giftMessage.getUser().getTitle());
        when.setText(App.getInstance().formatTimeAgo(giftMessage.getSendDate()));
        // The message string depends only on the sender's gender, not on the gift.
        if (whoSent.isMan()) {
            message.setText(R.string.gift_format);
        } else {
            message.setText(R.string.gift_format_she);
        }
    }
}
