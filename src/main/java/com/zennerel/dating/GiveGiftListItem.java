/*
 * Draws one selectable gift as a square tile with its image and price. bind casts the item to a
 * GiftOption, and bindGift loads the large image and sets the price text.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.response.GiftItem.GiftOption;
import util.ViewFinder;
import binding.Bindable;

public class GiveGiftListItem extends FrameLayout implements Bindable {
    private ImageView giftIcon;
    private TextView price;

    public GiveGiftListItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GiveGiftListItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void findViews() {
        giftIcon = ViewFinder.findView(this, R.id.gift_icon);
        price = ViewFinder.findView(this, R.id.price);
    }

    @Override
    public void bind(final Object item, final int position) {
        final GiftOption gift = (GiftOption) item;
        bindGift(gift, position);
    }

    public void bindGift(final GiftOption gift, final int position) {
        final Resources resources = getResources();

        // Clearing first stops a reused tile from showing the previous gift while the new one
        // loads.
        giftIcon.setImageDrawable(null);
        giftIcon.setTag(R.id.position_tag, position);

        AppUtils.loadImageWithFlag(giftIcon, gift.getLargeUrl(), true);

        final int costInPoints = gift.getCostInPoints();
        // A positive cost shows as its number, so 150 gives "150"; zero or a negative cost shows
        // the free-gift text instead.
        final String priceText = costInPoints > 0 ? Integer.toString(costInPoints) : resources.getString(R.string.free_gift);

        price.setText(priceText);
    }

    /**
     * Passing the width spec for both dimensions makes the tile as tall as it is wide.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Square!
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
