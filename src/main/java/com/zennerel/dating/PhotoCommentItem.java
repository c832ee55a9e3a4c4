/*
 * Binds one guestbook entry as a comment row. The row is placed on the right when the sender owns
 * the photo and on the left otherwise, then filled with avatar, online status, name, text and a
 * relative time, with the remove button shown only to the comment's author or the photo owner.
 * Handlers for the complain and remove buttons are attached by the caller through the getters.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import binding.Bindable;
import api.model.GuestbookEntry;
import api.model.UserProfile;
import util.ViewFinder;

import java.util.Date;

/**
 * One comment row. findViews, setPhotoOwner and setUser must all run before bind, or binding
 * dereferences null.
 */
public class PhotoCommentItem extends RelativeLayout implements Bindable {
	private LinearLayout container;

	private ImageView avatarLeft;
	private ImageView statusLeft;
	private ImageView avatarRight;
	private ImageView statusRight;

	private TextView nameView;
	private TextView whenView;
	private TextView textView;

	private Button complainButton;
	private Button removeButton;

	private UserProfile user;
	private UserProfile photoOwner;

	public PhotoCommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoCommentItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void findViews() {
		avatarLeft = ViewFinder.find(this, R.id.avatar_left);
		statusLeft = ViewFinder.find(this, R.id.status_left);

		avatarRight = ViewFinder.find(this, R.id.avatar_right);
		statusRight = ViewFinder.find(this, R.id.status_right);

		container = ViewFinder.find(this, R.id.container);

		// Name, time and both buttons are looked up inside the container; the text view is looked
		// up in the whole row.
		nameView = ViewFinder.find(container, R.id.name);
		whenView = ViewFinder.find(container, R.id.when);

		complainButton = ViewFinder.find(container, R.id.complain);
		removeButton = ViewFinder.find(container, R.id.remove);

		textView = ViewFinder.find(this, R.id.text);
	}

	@Override
	public void bind(Object data, int pos) {
		GuestbookEntry entry = (GuestbookEntry)data;
		bindEntry(entry, pos);
	}

	public void bindEntry(GuestbookEntry entry, int pos) {
		UserProfile sender = entry.getUser();

		ImageView avatarView;
		ImageView statusView;

		// comments by the photo owner are shown on the right side
		if (sender.getUserId() == photoOwner.getUserId()) {
			// INVISIBLE keeps the unused avatar column's space, so rows on both sides keep the
			// same width for their text.
			avatarLeft.setVisibility(View.INVISIBLE);
			statusLeft.setVisibility(View.INVISIBLE);

			avatarRight.setVisibility(View.VISIBLE);
			statusRight.setVisibility(View.VISIBLE);

			avatarView = avatarRight;
			statusView = statusRight;

			container.setGravity(Gravity.RIGHT);
			textView.setGravity(Gravity.RIGHT);
		} else {
			avatarLeft.setVisibility(View.VISIBLE);
			statusLeft.setVisibility(View.VISIBLE);

			avatarRight.setVisibility(View.INVISIBLE);
			statusRight.setVisibility(View.INVISIBLE);

			avatarView = avatarLeft;
			statusView = statusLeft;

			container.setGravity(Gravity.LEFT);
			textView.setGravity(Gravity.LEFT);
		}

		sender.getGender().applyPlaceholder(avatarView);
		sender.getGender().setBorder(avatarView);

		sender.getOnlineStatus().applyToImage(statusView);

		avatarView.setTag(R.id.position_tag, pos);
		AppUtils.loadImage(avatarView, sender.getAvatarUrl());

		nameView.setText(sender.getName());

		// Example: the viewer may remove their own comment on anyone's photo, and any comment on a
		// photo they own.
		if (sender.getUserId() == user.getUserId() || photoOwner.getUserId() == user.getUserId()) {
			removeButton.setVisibility(View.VISIBLE);
		} else {
			removeButton.setVisibility(View.GONE);
		}

		Date timestamp = entry.getTime();
		String time;
		// A null time marks an entry not yet sent, shown with the "sending" string.
		if (timestamp != null) {
			App app = App.getInstance();
			time = app.formatTimeAgo(timestamp);
		} else {
			Resources res = getResources();
			time = res.getString(R.string.sending);
		}

		textView.setText(entry.getText());
		whenView.setText(time);
	}

	public Button getComplainButton() {
		return complainButton;
	}

	public Button getRemoveButton() {
		return removeButton;
	}

	public void setPhotoOwner(UserProfile photoOwner) {
		this.photoOwner = photoOwner;
	}

	public void setUser(UserProfile user) {
		this.user = user;
	}
}
