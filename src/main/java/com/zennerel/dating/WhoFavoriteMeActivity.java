/*
 * Lists profiles from loadWhoFavouritedMe in a LoadingListFragment and converts the fragment's
 * item offset into a 1-based page number. freeLimit comes from session.getFavsMeNew when the list
 * is set up, and up to that many of the first loaded profiles are flagged with setVerified(true).
 * A click clears that flag on the profile, reloads the list and opens the profile. A
 * SERVICE_NOT_PAID failure ends the list with an empty page; any other failure goes to the default
 * handler.
 */
package com.zennerel.dating;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.ErrorCode;
import api.Item;
import api.Request;
import api.Response;
import app.attrs.ActionClickListener;
import api.model.UserProfile;
import app.response.FavouritesResponse;
import util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class WhoFavoriteMeActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoadingListFragment.Listener
{
	private LoadingListFragment listFragment;
	private int freeLimit;

	public static void start(Context context)
	{
		BaseActivity.launchActivity(context, WhoFavoriteMeActivity.class);
	}
	
	@Override
	public void onLoadMore(LoadingListFragment listFragment, int offset)
	{
		int limit = 20;
		
		// Example: offset 40 with limit 20 gives page 3, and offset 0 gives page 1; offsets are
		// assumed to be multiples of 20.
		api.loadWhoFavouritedMe((offset / limit) +1, limit, new ActivityCallback(this)
		{
			@Override
			protected void onFailure(Request request, Response response)
			{
				int code = response.getCode();
				ErrorCode errorCode = ErrorCode.fromCode(code);
				
				if (errorCode == ErrorCode.SERVICE_NOT_PAID) {
					// A total of 0 with no items closes the list instead of reporting an error.
					WhoFavoriteMeActivity.this.listFragment.addPage(0, null);
				}
				else {
					super.onFailure(request, response);
				}
			}
			@Override
			public void onSuccess(Request request, Response response)
			{
				Item favoritesResponse = (FavouritesResponse)response;
				List users = favoritesResponse.getItems();
				
				if (freeLimit > 0) {
					int currentCount = WhoFavoriteMeActivity.this.listFragment.getItemCount();
					
					// Example: freeLimit 5 flags the first 5 of the first page, while on the
					// second page currentCount is 20, so 5-20 is negative and none are flagged;
					// with freeLimit 25 the second page flags 5.
					for (int i=0; (i<freeLimit-currentCount) && (i<users.size()); ++i) {
						UserProfile user = (UserProfile)users.get(i);
						
						user.setVerified(true);
					}
				}
				// The total comes from the server rather than being computed from page sizes.
				WhoFavoriteMeActivity.this.listFragment.addPage(favoritesResponse.getTotal(), favoritesResponse.getItems());
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.who_favorite_me_activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		UserProfile profile = (UserProfile)parent.getAdapter().getItem(position);
		
		profile.setVerified(false);
		if (listFragment != null) {
			listFragment.reload();
		}
		AppUtils.openProfile(this, profile);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.list_fragment);
		
		if (fragment instanceof LoadingListFragment) {
			listFragment = (LoadingListFragment)fragment;
			listFragment.setItemClickListener(this);
			TextView emptyTextView = (TextView)ViewFinder.findIn(listFragment.getView(), R.id.empty_text);
			
			emptyTextView.setText(R.string.empty_followers);
			Button emptyButton = (Button)ViewFinder.findIn(listFragment.getView(), R.id.empty_btn);
			
			emptyButton.setOnClickListener(new ActionClickListener(busy)
			{
				@Override
				public void onGuardedClick(View v)
				{
					FlirtsActivity.start(WhoFavoriteMeActivity.this, false);
				}
			});
			// Read before setup so that page loads can see it.
			freeLimit = session.getFavsMeNew();
			listFragment.setup(this, new ArrayList<UserProfile>(), R.layout.user_new_list_item, R.layout.loading);
		}
	}

}
