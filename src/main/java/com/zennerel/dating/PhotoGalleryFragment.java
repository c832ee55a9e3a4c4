/*
 * Shows a contact's photos in a grid and opens a photo full screen on tap. newInstance caches the
 * contact in app state and stores only its id in the arguments. onCreateView uses that id to find
 * the contact again. onProfileLoaded sets the adapter and the empty text, and also runs later from
 * whoever loads the profile. A tap replaces the content fragment with a PhotoPagerFragment at the
 * tapped position.
 */
package com.zennerel.dating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import api.model.UserProfile;

import app.attrs.PhotoPagerFragment;
import app.attrs.ProfileListener;

import com.zennerel.backend.models.Image;

import java.util.List;

import util.ViewFinder;
import args.LongArgKey;

public class PhotoGalleryFragment extends Fragment implements ProfileListener {

	private static final LongArgKey CONTACT_ID_ARG = new LongArgKey("contactId");

	private UserProfile contact;
	private GridView gridView;
	private PhotoGridAdapter adapter;
	private TextView emptyText;

	public PhotoGalleryFragment() {
		Bundle args = new Bundle();
		setArguments(args);
	}

	public static PhotoGalleryFragment newInstance(UserProfile contact) {
		// The contact is cached so onCreateView can find it by id.
		App.getInstance().getAppState().putContact(contact);

		PhotoGalleryFragment f = new PhotoGalleryFragment();
		f.saveContactId(contact);
		return f;
	}

	private void openPhotoFull(UserProfile contact, int pos) {
		PhotoPagerFragment fragment = PhotoPagerFragment.newInstance(contact, pos);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Added to the back stack so Back returns to the grid; the transaction tag is the
		// PHOTO_FULL screen name.
		ft.addToBackStack(null);
		ft.replace(R.id.content_fragment, fragment, UserActivity.Screen.PHOTO_FULL.name());
		ft.commit();
	}

	public void saveContactId(UserProfile contact) {
		CONTACT_ID_ARG.put(getArguments(), contact.getUserId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_gallery_fragment, container, false);

		gridView = (GridView) ViewFinder.findInView(view, R.id.grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps can only arrive once onProfileLoaded has set an adapter, so contact is set
				// by then.
				openPhotoFull(contact, position);
			}
		});
		emptyText = (TextView) ViewFinder.findInView(view, R.id.empty_text);

		// If app state no longer holds the contact, nothing is shown until onProfileLoaded is called.
		long contactId = CONTACT_ID_ARG.get(getArguments());

		UserProfile user = App.getInstance().getAppState().getContact(contactId);
		if (user != null) {
			onProfileLoaded(user);
		}

		return view;
	}

	@Override
	public void onProfileLoaded(UserProfile user) {
		this.contact = user;
		if (gridView != null) {
			adapter = new PhotoGridAdapter(contact, contact.getPhotos(), getLayoutInflater());
			gridView.setAdapter(adapter);
		}
		if (emptyText != null) {
			// The empty text follows getPhotosCount rather than the size of the photo list given
			// to the adapter.
			if (contact.getPhotosCount() > 0) {
				emptyText.setVisibility(View.GONE);
			} else {
				emptyText.setText(getString(R.string.empty_photos_format, contact.getName()));
				emptyText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Plain adapter over the photo list; item ids are the positions.
	 */
	public static class PhotoGridAdapter extends BaseAdapter {
		private final UserProfile contact;
		private List images;
		private final LayoutInflater inflater;

		public PhotoGridAdapter(UserProfile contact, List images, LayoutInflater inflater) {
			this.contact = contact;
			this.images = images;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Image image = (Image) images.get(position);

			PhotoGridItem photoView;

			// Only a new view gets the contact; a recycled one keeps it and is rebound to the
			// image.
			if (convertView == null) {
				photoView = (PhotoGridItem) inflater.inflate(R.layout.photo_grid_item, parent, false);
				photoView.findViews();
				photoView.setContact(contact);
			} else {
				photoView = (PhotoGridItem) convertView;
			}
			photoView.bindImage(image, position);
			return photoView;
		}
	}
}
