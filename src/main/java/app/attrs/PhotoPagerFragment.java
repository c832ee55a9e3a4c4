/*
 * Full-screen photo viewer for one contact that opens at a chosen photo. Like PhotoFragment,
 * newInstance puts the contact into the app state and keeps only its id and the start position in
 * the arguments. After recreation the fragment rebuilds its pager by looking the contact up again.
 */
package app.attrs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import api.model.UserProfile;

import com.zennerel.dating.App;
import com.zennerel.dating.R;

import util.ResourceUtils;
import util.ViewFinder;
import args.IntExtra;
import args.LongArgKey;

public class PhotoPagerFragment extends Fragment
{
	private static final LongArgKey contactIdKey = new LongArgKey("contactId");
	private static final IntExtra positionKey = new IntExtra("position");
	private UserProfile contact;
	private int position;

	public PhotoPagerFragment()
	{
		setArguments(new Bundle());
	}

	public static PhotoPagerFragment newInstance(UserProfile contact, int position)
	{
		App.getInstance().getAppState().putContact(contact);
		PhotoPagerFragment fragment = new PhotoPagerFragment();
		fragment.putArgs(contact, position);
		return fragment;
	}

	public void putArgs(UserProfile contact, int position)
	{
		contactIdKey.put(getArguments(), contact.getUserId());
		positionKey.put(getArguments(), position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.photo_full_fragment, container, false);
		App app = App.getInstance();
		long contactId = contactIdKey.get(getArguments());
		contact = app.getAppState().getContact(contactId);
		position = positionKey.get(getArguments());
		ViewPager pager = (ViewPager) ViewFinder.findView(v, R.id.photos_pager);
		// A 16 dp gap between neighbouring photos, converted to pixels for this screen's density.
		pager.setPageMargin(ResourceUtils.dpToPx(getResources(), 16));
		// The child fragment manager is used because the photo pages are fragments nested inside
		// this one.
		pager.setAdapter(new PhotoPagerAdapter(getChildFragmentManager(), contact));
		// The position is an index into the contact's photo list as the adapter copied it.
		pager.setCurrentItem(position);
		return v;
	}
}
