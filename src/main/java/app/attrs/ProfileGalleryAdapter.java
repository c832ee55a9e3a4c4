/*
 * Pages through UserProfile cards in a ViewPager. Each page's key object is its UserProfile, and
 * holders maps that profile to the ProfileCardHolder made for the page. destroyItem,
 * isViewFromObject and setPrimaryItem all find a page through this map.
 */
package app.attrs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import api.model.UserProfile;
import com.zennerel.dating.R;
import com.zennerel.dating.UsersGalleryActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProfileGalleryAdapter extends PagerAdapter {

	private UsersGalleryActivity galleryActivity;
	private int currentPage=-1, limit;
	private final LayoutInflater inflater;
	private final List items;
	private Map holders = new HashMap(2);

	public ProfileGalleryAdapter(LayoutInflater inflater, List items) {
		this.inflater = inflater;
		// Copies the list, so later changes to the caller's list do not reach the pager; addItems
		// is how it grows.
		this.items = new ArrayList(items);
	}

	public void addItems(List list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Recycles every live holder and forgets them, after which isViewFromObject matches no page
	 * until pages are instantiated again.
	 */
	public void clearHolders() {
		Collection h = holders.values();
		Iterator it = h.iterator();
		while (it.hasNext()) {
			ProfileCardHolder holder = (ProfileCardHolder) it.next();
			holder.recycle();
		}
		holders.clear();
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setActivity(UsersGalleryActivity galleryActivity) {
		this.galleryActivity = galleryActivity;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ProfileCardHolder holder = (ProfileCardHolder) holders.remove(object);
		if (holder != null) {
			holder.recycle();
			container.removeView(holder.getRoot());
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		UserProfile profile = (UserProfile) items.get(position);
		ViewGroup layout;

		layout = (ViewGroup) inflater.inflate(R.layout.user_profile_fragment, null);
		container.addView(layout);
		ProfileCardHolder holder = new ProfileCardHolder(layout);
		// Keyed by profile, so the same profile object on two live pages would share one entry.
		holders.put(profile, holder);
		holder.findViews();
		holder.bind(profile);

		return profile;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		ProfileCardHolder holder = (ProfileCardHolder) holders.get(object);

		if (holder != null) {
			return view == holder.getRoot();
		}

		return false;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// currentPage starts at -1, so the first call passes whenever an activity is set; repeat
		// calls for the same page do nothing.
		if (position != currentPage && galleryActivity != null) {
			currentPage = position;

			if (object instanceof UserProfile) {
				UserProfile profile = (UserProfile) object;
				ProfileCardHolder holder = (ProfileCardHolder) holders.get(profile);
				if (holder != null) {
					galleryActivity.setCurrentPage(position, profile, holder);
					
					// request more profiles once the last loaded one is shown
					if(position==getCount()-1 && getCount()<limit){
						// Example: with limit 50 and 20 loaded, showing position 19 calls
						// onLoadMore(null, 20); limit stays 0 until setLimit, so no request is
						// made before that.
						galleryActivity.onLoadMore(null, position + 1);
					}
				}
			}
		}
	}
}
