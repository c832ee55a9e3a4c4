/*
 * Renders one buzz event as a list row: the sender's avatar, online status, name and location,
 * then one event-specific section chosen by the event's flags. bindBuzz first hides the message,
 * photos, gifts and look-at-me sections. It then shows only the one that matches the first true
 * flag, in the order add-photo, sent-gift, changed-status, registration, look-at-me leader. The
 * same view can be bound again for a different event, so nothing from an earlier bind stays
 * visible. findViews caches every child view, and the nested LookAtMeItem's own views, before any
 * bind.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennerel.backend.models.Image;

import api.Gender;
import api.OnlineStatus;
import api.model.BuzzEvent;
import api.model.GiftMessage;
import api.model.UserProfile;
import binding.Bindable;
import util.ViewFinder;

import java.util.List;

/**
 * Row view for one buzz event. findViews must run before bind, because every view field is looked
 * up there.
 */
public class BuzzListItem extends LinearLayout implements Bindable {
	private ImageView avatarView;
	private ImageView statusView;
	private TextView nameView;
	private TextView infoView;

	private TextView distanceView;

	private TextView messageView;

	private LinearLayout photosPane;
	private ImageView photoViews[];

	private LinearLayout giftsPane;
	private ImageView giftViews[];

	private LookAtMeItem lookAtMe;

	public BuzzListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BuzzListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Empties each image slot and collapses it. This keeps a view bound before from still showing
	 * pictures from an earlier event in slots the new event doesn't fill.
	 */
	private void hideViews(ImageView[] views) {
		for (ImageView view : views) {
			view.setImageDrawable(null);
			view.setVisibility(GONE);
		}
	}

	@Override
	public void findViews() {
		avatarView = ViewFinder.fromView(this, R.id.avatar);
		statusView = ViewFinder.fromView(this, R.id.status);
		nameView = ViewFinder.fromView(this, R.id.name);
		infoView = ViewFinder.fromView(this, R.id.info);
		distanceView = ViewFinder.fromView(this, R.id.distance);
		messageView = ViewFinder.fromView(this, R.id.message);

		photosPane = ViewFinder.fromView(this, R.id.photos_pane);
		// The array is sized by the pane's child count, so the layout fixes how many photo slots
		// exist. Every child of the pane must be an ImageView, or the cast below fails.
		photoViews = new ImageView[photosPane.getChildCount()];
		for (int i = 0; i < photoViews.length; ++i) {
			photoViews[i] = (ImageView) photosPane.getChildAt(i);
		}

		giftsPane = ViewFinder.fromView(this, R.id.gifts_pane);
		giftViews = new ImageView[giftsPane.getChildCount()];
		for (int i = 0; i < giftViews.length; ++i) {
			giftViews[i] = (ImageView) giftsPane.getChildAt(i);
		}

		lookAtMe = ViewFinder.fromView(this, R.id.look_at_me);
		// The embedded look-at-me row caches its own children here, since bindProfile on it later
		// needs them.
		lookAtMe.findViews();
	}

	@Override
	public void bind(Object object, int position) {
		bindBuzz((BuzzEvent)object, position);
	}

	public void bindBuzz(BuzzEvent buzz, int position) {
		App app = App.getInstance();
		Resources res = getResources();
		final UserProfile contact = buzz.getUser();
		Gender gender = contact.getGender();
		// The gender-specific fallback background and image are applied before the remote load.
		// The avatar shows them until, or unless, the URL image arrives.
		gender.applyBackgroundFallback(avatarView);

		gender.applyImage(avatarView);
		// Stores the list position on the avatar view under position_tag for code that reads it
		// back from the view.
		avatarView.setTag(R.id.position_tag, position);
		AppUtils.loadImage(avatarView, contact.getAvatarUrl());

		OnlineStatus onlineStatus = contact.getOnlineStatus();
		onlineStatus.applyToImage(statusView);

		nameView.setText(contact.getTitle());
		distanceView.setText(contact.getLocation());

		// Collapse every optional section first; at most one branch below turns a section back on.
		messageView.setVisibility(GONE);
		photosPane.setVisibility(GONE);
		giftsPane.setVisibility(GONE);
		lookAtMe.setVisibility(GONE);
		if (buzz.isAddPhoto()) {

			// Any gender other than MAN takes the "_she" wording. The same two-way choice is
			// repeated in each branch below.
			if (gender == Gender.MAN) {
				infoView.setText(R.string.buzz_add_photo_format);
			} else {
				infoView.setText(R.string.buzz_add_photo_format_she);
			}

			hideViews(photoViews);

			List<Image> photos = buzz.getPhotos();
			((LinearLayout.LayoutParams)photosPane.getLayoutParams()).weight = photos.size();
			for (int i = 0; i < photos.size(); i += 1) {
				ImageView view = photoViews[i];
				view.setVisibility(VISIBLE);
				AppUtils.loadImage(view, photos.get(i).getUrl());
			}
			photosPane.setVisibility(VISIBLE);
		} else if (buzz.isSentGift()) {

			if (gender == Gender.MAN) {
				infoView.setText(R.string.buzz_sent_gift_format);
			} else {
				infoView.setText(R.string.buzz_sent_gift_format_she);
			}

			hideViews(giftViews);

			List<GiftMessage> gifts = buzz.getGifts();
			((LinearLayout.LayoutParams)giftsPane.getLayoutParams()).weight = gifts.size();
			for (int i = 0; i < gifts.size(); i += 1) {
				ImageView view = giftViews[i];
				view.setVisibility(VISIBLE);
				AppUtils.loadImage(view, gifts.get(i).getImageThumbUrl());
			}
			giftsPane.setVisibility(VISIBLE);

		} else if (buzz.isChangeStatus()) {

			if (gender == Gender.MAN) {
				infoView.setText(R.string.buzz_change_status_format);
			} else {
				infoView.setText(R.string.buzz_change_status_format_she);
			}

			// A status change is the only event shown as free text in messageView.
			messageView.setText(buzz.getStatus());
			messageView.setVisibility(VISIBLE);

		} else if (buzz.isReg()) {

			if (gender == Gender.MAN) {
				infoView.setText(R.string.buzz_reg_format);
			} else {
				infoView.setText(R.string.buzz_reg_format_she);
			}

		} else if (buzz.isLookAtMeLeader()) {
			if (gender == Gender.MAN) {
				infoView.setText(R.string.buzz_first_at_look_at_me);
			} else {
				infoView.setText(R.string.buzz_first_at_look_at_me_she);
			}
			// The leader event reuses LookAtMeItem to draw the same user, passing the row position
			// through.
			lookAtMe.bindProfile(buzz.getUser(), position);
			lookAtMe.setVisibility(VISIBLE);
		}
	}


}
