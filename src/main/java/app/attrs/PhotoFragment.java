/*
 * Shows one photo of a contact with its comment count and a button that opens the comments screen.
 * newInstance puts the contact into the shared app state and stores only its id, plus the image,
 * in the arguments; onCreateView looks the contact up again by that id. The view first shows a
 * cached copy of the image or the contact's gender placeholder, then loads the full photo from its
 * URL.
 */
package app.attrs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.model.UserProfile;

import com.zennerel.backend.models.Image;
import com.zennerel.dating.App;
import com.zennerel.dating.AppUtils;
import com.zennerel.dating.CommentsActivity;
import com.zennerel.dating.R;

import java.util.concurrent.atomic.AtomicBoolean;

import util.ViewFinder;
import args.ImageArgument;
import args.LongArgKey;
import images.ImageTarget;

public class PhotoFragment extends Fragment
{
	private static final LongArgKey contactIdKey = new LongArgKey("contactId");
	private static final ImageArgument photoKey = new ImageArgument("photo");
	private UserProfile contact;
	private Image image;
	private ImageView photoView;
	private AtomicBoolean clickLock;

	/**
	 * Gives the fragment an empty argument bundle so putArgs can write into it before the fragment
	 * is added.
	 */
	public PhotoFragment()
	{
		setArguments(new Bundle());
	}

	public static PhotoFragment newInstance(UserProfile contact, Image image)
	{
		App.getInstance().getAppState().putContact(contact);
		PhotoFragment fragment = new PhotoFragment();
		fragment.putArgs(contact, image);
		return fragment;
	}

	public void putArgs(UserProfile contact, Image image)
	{
		Bundle b = getArguments();
		contactIdKey.put(b, contact.getUserId());
		photoKey.put(b, image);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created once per fragment instance, passed to the comments button's listener and cleared
		// on each resume.
		clickLock = new AtomicBoolean(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.photo_fragment, container, false);
		photoView = (ImageView) ViewFinder.findView(v, R.id.photo);

		final long contactId = contactIdKey.get(getArguments());
		contact = App.getInstance().getAppState().getContact(contactId);
		image = (Image) photoKey.get(getArguments());

		// show the image from the shared memory cache while the photo loads, else the placeholder
		ImageTarget cached = App.getMemoryCache().get(image.getCacheKey());
		if (cached != null)
			AppUtils.loadImageTarget(photoView, cached);
		else
			contact.getGender().applyPlaceholder(photoView);

		// Loading starts after the cached image or placeholder is set, so that stays visible until
		// the photo arrives.
		AppUtils.loadImage(photoView, image.getUrl());

		final TextView numComments = (TextView) ViewFinder.findView(v, R.id.num_comments);
		numComments.setText(getResources().getString(R.string.num_comments_format, image.getCommentsCount()));

		View btn = ViewFinder.findView(v, R.id.comments_btn);
		btn.setOnClickListener(new ActionClickListener(clickLock)
		{
			@Override
			public void onGuardedClick(View v)
			{
				CommentsActivity.start(getActivity(), contact, image);
			}
		});

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		clickLock.set(false);
	}

}
