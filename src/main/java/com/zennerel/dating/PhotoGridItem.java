/*
 * Square grid cell showing one image, an edit button and its comment count. findViews must run
 * before setOnEditClickListener and bind, and setContact before bind, because bindImage reads the
 * contact's gender for the photo border.
 */
package com.zennerel.dating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennerel.backend.models.Image;

import api.model.UserProfile;
import binding.Bindable;
import util.ViewFinder;

public class PhotoGridItem extends FrameLayout implements Bindable {
	private ImageView photo;
	private ImageButton editButton;
	private TextView commentsCount;

	private UserProfile contact;

	public PhotoGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void findViews() {
		photo = ViewFinder.find(this, R.id.photo);
		editButton = ViewFinder.find(this, R.id.edit_btn);
		commentsCount = ViewFinder.find(this, R.id.num_comments);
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

		// The edit button carries its Image, so one shared listener can tell which image was
		// clicked.
		editButton.setTag(image);

		commentsCount.setText(Integer.toString(image.getCommentsCount()));
	}

	// square item: the height follows the width
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: an exact width of 300 pixels also becomes the height spec, giving a 300 by 300
		// cell.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public void setContact(UserProfile contact) {
		this.contact = contact;
	}

	public void setOnEditClickListener(View.OnClickListener listener) {
		editButton.setOnClickListener(listener);
		editButton.setVisibility(VISIBLE);
	}
}
