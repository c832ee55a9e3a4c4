/*
 * Shows the news feed as two tabs of NewsfeedFragment in a ViewPager linked to a TabLayout.
 * Opening the screen resets the unread flirt-buzz count, and an Appodeal banner is shown only when
 * three settings flags are on and the user is not premium.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appodeal.ads.Appodeal;
import com.google.android.material.tabs.TabLayout;

import util.ViewFinder;

public class NewsfeedActivity extends BaseActivity {
	static class NewsfeedPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The length of this array sets the page count and indexes the tab titles.
		 */
		private static final int[] titleIds = new int[] { R.string.photos_lbl, R.string.search_default };

		private final Resources resources;

		NewsfeedPagerAdapter(FragmentManager fragmentManager, Resources resources) {
			super(fragmentManager);

			this.resources = resources;
		}

		@Override
		public int getCount() {
			return titleIds.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Even positions pass true, so page 0 gets true and page 1 gets false.
			return NewsfeedFragment.newInstance(position % 2 == 0);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return resources.getString(titleIds[position]);
		}
	}

	public static void start(Context context) {
		startActivityClass(context, NewsfeedActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newsfeed_activity);

		ViewPager pager = ViewFinder.find(this, R.id.fragment_pager);
		pager.setAdapter(new NewsfeedPagerAdapter(getSupportFragmentManager(), getResources()));

		TabLayout tabs = ViewFinder.find(this, R.id.tabs_group);
		tabs.setupWithViewPager(pager);

		session.setUnreadFlirtBuzzCount(0);

		boolean adsVisible = session.getUserSettings() != null && session.getUserSettings().isNewsfeedBannerAdsEnabled();
		boolean videoAdsVisible = session.getUserSettings() != null && session.getUserSettings().isAppodealEnabled();
		boolean nativeAdsVisible = session.getUserSettings() != null && session.getUserSettings().isNewsfeedAdsEnabled();
		// The premium check runs only for a logged-in session; a logged-out user counts as not
		// premium.
		boolean premiumUser = !session.isLoggedOut() && session.getUser().isPremium();

		// Missing settings make all three flags false, so no banner is shown.
		if (adsVisible && nativeAdsVisible && !premiumUser && videoAdsVisible) {
			Appodeal.setBannerViewId(R.id.ad_banner_appodeal);
			Appodeal.show(this, Appodeal.BANNER_VIEW);
		}
	}
}
