/*
 * List row showing one image with its moderation state and an edit button. findViews must run
 * first, and setContact before bind because bindImage reads the contact's gender. The state
 * decides the label, its colour and whether the edit button is shown.
 */
package com.zennerel.dating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennerel.backend.models.Image;

import api.model.UserProfile;
import binding.Bindable;
import util.ViewFinder;

public class PhotoListItem extends LinearLayout implements Bindable {
	private ImageView photo;
	private ImageButton editButton;
	private TextView stateView;

	private UserProfile contact;

	public PhotoListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void findViews() {
		photo = ViewFinder.find(this, R.id.photo);
		editButton = ViewFinder.find(this, R.id.edit_btn);
		stateView = ViewFinder.find(this, R.id.state);
	}

	@Override
	public void bind(Object data, int pos) {
		Image image = (Image)data;
		bindImage(image, pos);
	}

	public void bindImage(Image image, int pos) {
		contact.getGender().setBorder(photo);

		photo.setTag(R.id.position_tag, pos);

		AppUtils.loadImageWithFlag(photo, image.getUrl(), false);

		editButton.setTag(image);

		// Pending is checked before removed, so an image flagged as both shows as not approved.
		if (image.isPending()) {
			stateView.setText(R.string.not_approved);
			stateView.setTextColor(0xff8b0000);
			editButton.setVisibility(INVISIBLE);
		} else if (image.isRemoved()) {
			stateView.setText(R.string.removed);
			stateView.setTextColor(0xff777777);
			editButton.setVisibility(INVISIBLE);
		} else {
			stateView.setText(R.string.approved);
			stateView.setTextColor(0xff3cb371);
			editButton.setVisibility(VISIBLE);
		}
	}
	
	public void setContact(UserProfile contact) {
		this.contact = contact;
	}

	/**
	 * A later bindImage resets the button's visibility from the image state, so this call's
	 * VISIBLE lasts only until the next bind.
	 */
	public void setOnEditClickListener(View.OnClickListener listener) {
		editButton.setOnClickListener(listener);
		editButton.setVisibility(VISIBLE);
	}
}
