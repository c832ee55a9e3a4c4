/*
 * Pages through a contact's photos, one PhotoFragment per position. The photo list is copied at
 * construction, so the page count stays fixed even if the contact's own list changes later.
 */
package app.attrs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import api.model.UserProfile;

import com.zennerel.backend.models.Image;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter
{
	private final UserProfile contact;
	private List photos;

	public PhotoPagerAdapter(FragmentManager fm, UserProfile contact)
	{
		super(fm);
		this.contact = contact;
		photos = new ArrayList(contact.getPhotos());
	}

	@Override
	public int getCount()
	{
		return photos.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		Image photo = (Image) photos.get(position);
		return PhotoFragment.newInstance(contact, photo);
	}
}
