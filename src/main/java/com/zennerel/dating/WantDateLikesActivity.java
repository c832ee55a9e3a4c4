/*
 * Shows a paged list of DatedUser entries from loadWantDateLikes, with an ArrayAdapterBase that
 * calls onLoadMore with the current offset. Each response passes a total count and the new items
 * to addPage. A row click opens the entry's user profile when there is one. The adapter is
 * released in onDestroy.
 */
package com.zennerel.dating;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zennerel.dating.list.LoadingListLayout;

import adapters.SimpleListAdapter;
import adapters.ArrayAdapterBase;
import api.Request;
import api.Response;
import api.model.DatedUser;
import api.model.UserProfile;
import app.response.LikesListResponse;
import util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class WantDateLikesActivity extends BaseActivity implements AdapterView.OnItemClickListener, ArrayAdapterBase.AdapterHost
{
	private ArrayAdapterBase adapter;
	
	public static void start(Context context)
	{
		BaseActivity.launchActivity(context, WantDateLikesActivity.class);
	}
	
	@Override
	public void onLoadMore(ArrayAdapterBase adapter, int offset)
	{
		// Pages are 20 items, starting at the offset the adapter supplies.
		api.loadWantDateLikes(offset, 20, new ActivityCallback(this)
		{
			@Override
			protected void onSuccess(Request request, Response response)
			{
				LikesListResponse likesResponse = (LikesListResponse)response;
				List likes = likesResponse.getItems();
				// Example: 40 loaded plus a page of 20 gives 60, or 80 when hasNext is set; the
				// count exceeds the loaded items only while the server reports more.
				int count = WantDateLikesActivity.this.adapter.getCount() +likes.size();
				
				if (likesResponse.getHasNext()) {
					// Leave room for the next page
					count += 20;
				}
				WantDateLikesActivity.this.adapter.addPage(count, likes);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.want_date_likes_activity);
		LoadingListLayout listGroup = (LoadingListLayout)ViewFinder.find(this, R.id.list_group);
		adapter = new SimpleListAdapter(this, R.layout.like_user_list_item);
		adapter.attach(listGroup, null, new ArrayList<DatedUser>());
		adapter.setOnItemClickListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		if (adapter != null) {
			adapter.release();
		}
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A DatedUser without a user makes the click do nothing.
		DatedUser like = (DatedUser)parent.getAdapter().getItem(position);
		UserProfile user = like.getUser();
		
		if (user != null) {
			AppUtils.openProfile(this, user);
		}
	}

}
