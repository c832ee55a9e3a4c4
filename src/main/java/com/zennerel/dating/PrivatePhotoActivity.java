/*
 * Full-screen viewer for one Image passed as an intent extra. It first decodes the local file
 * scaled to the display size; if there is none or decoding fails, it shows any cached in-memory
 * target and then loads the image from its URL. onDestroy clears the listener of an ImageTarget
 * drawable.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zennerel.backend.models.Image;

import args.ImageArgument;
import images.ImageTarget;
import util.ViewFinder;

public class PrivatePhotoActivity extends BaseActivity {
	private static final ImageArgument PHOTO_EXTRA = new ImageArgument("photo");

	private ImageView photoView;
	private Image photo;

	public static void start(Context context, Image photo) {
		Intent intent = new Intent(context, PrivatePhotoActivity.class);
		PHOTO_EXTRA.put(intent, photo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.private_photo_activity);

		photo = (Image) PHOTO_EXTRA.get(getIntent());

		photoView = ViewFinder.find(this, R.id.photo);

		boolean photoLoaded = false;
		// Decoding is capped at the display's width and height in pixels.
		if (photo.getLocalUri() != null) {
			DisplayMetrics metrics = AppUtils.getDisplayMetrics(this);
			Bitmap bitmap = AppUtils.decodeSampledBitmap(getContentResolver(), photo.getLocalUri(), metrics.widthPixels, metrics.heightPixels);
			if (bitmap != null) {
				photoView.setImageBitmap(bitmap);
				photoLoaded = true;
			}
		}

		if (!photoLoaded) {
			// A cached target is shown at once, but loadImage from the URL still runs afterwards.
			if (photo.getCacheKey() != null) {
				ImageTarget target = App.getMemoryCache().get(photo.getCacheKey());
				if (target != null) {
					AppUtils.loadImageTarget(photoView, target);
				}
			}

			AppUtils.loadImage(photoView, photo.getUrl());
		}
	}

	@Override
	protected void onDestroy() {
		Drawable drawable = photoView.getDrawable();
		// The listener is cleared only when the drawable is an ImageTarget, so the target keeps no
		// listener once the activity is destroyed.
		if (drawable instanceof ImageTarget) {
			((ImageTarget)drawable).setListener(null);
		}

		super.onDestroy();
	}
}
