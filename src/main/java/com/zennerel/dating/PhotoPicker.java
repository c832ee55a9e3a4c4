/*
 * Dialog that lets the user take or pick a photo, preview it, and pass it to the activity for
 * upload. The camera and gallery buttons call the app-wide photo chooser, whose result arrives in
 * onActivityResult. A non-null result is stored, shown as a preview, and swaps the chooser group
 * for the preview group; the change button swaps back. The chooser's state is saved and restored
 * through a nested bundle under "photoChooser". The same clickLock is passed to every button.
 */
package com.zennerel.dating;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.attrs.ActionClickListener;
import app.attrs.ActivityResult;
import app.attrs.BaseDialogFragment;
import api.model.UserProfile;
import util.ResourceUtils;
import util.ViewFinder;

/**
 * Allow to add user photos
 */
public class PhotoPicker extends BaseDialogFragment {
	private View chooseGroup;
	private View previewGroup;
	private ImageView photoView;

	/**
	 * Stays null until the chooser returns a result; uploading without one just dismisses the
	 * dialog.
	 */
	private ActivityResult selectedPhoto;

	private void showPreview(Uri uri) {
		// 160dp in pixels is the target size for sampled decoding; if decoding returns null, the
		// placeholder set in onCreateDialog stays.
		int size = ResourceUtils.dpToPx(getResources(), 160);
		Context ctx = requireContext();
		Bitmap bmp = AppUtils.decodeSampledBitmap(ctx.getContentResolver(), uri, size, size);
		if(bmp != null) {
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
			photoView.setImageDrawable(drawable);
		}
	}

	private void showChooser() {
		chooseGroup.setVisibility(View.VISIBLE);
		previewGroup.setVisibility(View.GONE);
		// Resets the clickLock that every button's ActionClickListener was given, so the chooser
		// buttons can respond again after returning from the preview.
		clickLock.set(false);
	}

	public static void show(FragmentActivity context) {
		PhotoPicker dialog = new PhotoPicker();
		dialog.show(context.getSupportFragmentManager(), "addPhoto");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result leaves the dialog showing whichever group was visible.
		ActivityResult result = App.getPhotoChooser().handleActivityResult(getActivity(), requestCode, resultCode, data);
		if(result != null) {
			selectedPhoto = result;
			showPreview(result.getUri());

			chooseGroup.setVisibility(View.GONE);
			previewGroup.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Chooser state is restored before any button can start a new capture or pick.
		if(savedInstanceState != null) {
			Bundle state = savedInstanceState.getBundle("photoChooser");
			if(state != null) {
				App.getPhotoChooser().restoreState(state);
			}
		}

		final Dialog dlg = createDialog(R.layout.add_photo_dialog);
		chooseGroup = ViewFinder.find(dlg, R.id.choose_group);
		previewGroup = ViewFinder.find(dlg, R.id.preview_group);

		Button cameraBtn = ViewFinder.findChild(chooseGroup, R.id.camera_btn);
		cameraBtn.setOnClickListener(new ActionClickListener(clickLock) {
			@Override
			public void onGuardedClick(View view) {
				App.getPhotoChooser().takePhoto(PhotoPicker.this);
			}
		});

		Button galleryBtn = ViewFinder.findChild(chooseGroup, R.id.gallery_btn);
		galleryBtn.setOnClickListener(new ActionClickListener(clickLock) {
			@Override
			public void onGuardedClick(View view) {
				App.getPhotoChooser().pickFromGallery(PhotoPicker.this);
			}
		});

		photoView = ViewFinder.find(dlg, R.id.photo);
		UserProfile user = App.getInstance().getSessionState().getUser();
		// The gender placeholder and background show until a chosen photo replaces them.
		user.getGender().applyBackgroundFallback(photoView);
		user.getGender().applyPlaceholder(photoView);

		Button uploadBtn = ViewFinder.findChild(previewGroup, R.id.upload_btn);
		uploadBtn.setOnClickListener(new ActionClickListener(clickLock) {
			@Override
			public void onGuardedClick(View view) {
				if(selectedPhoto != null) {
					((BaseActivity)getActivity()).uploadPhoto(selectedPhoto.getUri());
				}

				dismiss();
			}
		});

		Button changeBtn = ViewFinder.findChild(previewGroup, R.id.change_btn);
		changeBtn.setOnClickListener(new ActionClickListener(clickLock) {
			@Override
			public void onGuardedClick(View view) {
				showChooser();
			}
		});

		showChooser();
		return dlg;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a granted result for request code 124 retries takePhoto; a denial or empty results
		// do nothing.
		if(requestCode == 124 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			App.getPhotoChooser().takePhoto(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The chooser writes into its own bundle, which is nested under the key that
		// onCreateDialog reads back.
		Bundle state = new Bundle();
		App.getPhotoChooser().saveState(state);
		outState.putBundle("photoChooser", state);
	}
}
