/*
 * Shows a three-column grid of users for one search type and loads it page by page from the API.
 * The search type travels in the fragment's arguments, is read back in onCreate, and is used both
 * for each search request and when a cell opens the gallery. The users list is shared by the
 * adapter and the gallery launch; each page is requested by offset with size 30 and appended by
 * the response handler. The handler is created in onCreateView, so loading works only once the
 * view exists.
 */
package com.zennerel.dating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.GridAdapter;
import adapters.RecyclerAdapterBase;
import api.Request;
import api.Response;
import args.StringArgument;
import app.attrs.SessionManager;
import api.model.UserProfile;
import app.response.FlirtItem;
import util.ViewFinder;

import java.util.ArrayList;

public class FlirtsFragment extends Fragment
{
	/**
	 * The search type goes into the arguments bundle rather than a field, so it is still there
	 * when the fragment is recreated.
	 */
	public static FlirtsFragment newInstance(String searchType)
	{
		FlirtsFragment fragment = new FlirtsFragment();
		fragment.setSearchType(searchType);
		return fragment;
	}
	
	/**
	 * Appends each received page and the server's total to the adapter.
	 */
	private class FlirtsResponseHandler extends ActivityCallback
	{
		private FlirtsResponseHandler(BaseActivity activity)
		{
			super(activity);
		}
		
		@Override
		protected void onSuccess(Request request, Response response)
		{
			FlirtItem flirts = (FlirtItem)response;
			gridAdapter.addPage(flirts.getTotal(), flirts.getItems());
		}

	}

	private static final StringArgument SEARCH_TYPE_KEY = new StringArgument("searchType");

	private ArrayList users;

	private GridAdapter gridAdapter;
	private FlirtsResponseHandler responseHandler;
	private String searchType;

	/**
	 * The empty bundle lets setSearchType write into the arguments right after construction.
	 */
	public FlirtsFragment()
	{
		super();
		setArguments(new Bundle());
	}

	private void loadUsers(int offset)
	{
		BaseActivity activity = (BaseActivity)getActivity();
		App app = App.getInstance();
		SessionManager sessionManager = app.getSessionManager();
		// Uses the session's current search preferences; the page size of 30 matches the initial
		// capacity of the users list.
		activity.api.search(sessionManager.getSearchPrefs(), searchType, offset, 30, responseHandler);
	}
	
	public void setSearchType(String searchType)
	{
		SEARCH_TYPE_KEY.put(getArguments(), searchType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		users = new ArrayList(30);
		searchType = SEARCH_TYPE_KEY.get(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.flirts_tab_fragment, container, false);

		RecyclerView gridView = (RecyclerView)ViewFinder.findInView(view, R.id.recycler);
		gridView.setHasFixedSize(true);
		gridView.setLayoutManager(new GridLayoutManager(getContext(), 3));

		responseHandler = new FlirtsResponseHandler((BaseActivity)getActivity());

		gridAdapter = new GridAdapter(R.layout.user_grid_item, users, new GridAdapter.GridLoadMoreListener()
		{
			@Override
			public void onLoadMore(GridAdapter adapter, int offset)
			{
				loadUsers(offset);
			}
		});
		gridAdapter.setItemClickListener(new RecyclerAdapterBase.ItemClickListener()
		{
			@Override
			public void onItemClick(Object item, int position, View v)
			{
				showGallery((UserProfile)item, position, v);
			}

			public void showGallery(UserProfile user, int position, View v)
			{
				// The chosen search type is written into the shared search prefs before the
				// gallery starts, and the gallery gets the same users list, the tapped position
				// and the adapter's total.
				App.getInstance().getSessionManager().getSearchPrefs().setType(searchType);
				UsersGalleryActivity.startWithUsers(getActivity(), users, position, gridAdapter.getTotal());
			}
		});

		App app = App.getInstance();
		SessionManager sessionManager = app.getSessionManager();
		// A missing config counts as ads off for both flags.
		boolean adsOn =  sessionManager.getConfig() != null && sessionManager.getConfig().isAdsVisible();
		boolean flirtAdsOn =  sessionManager.getConfig() != null && sessionManager.getConfig().isFlirtAdsEnabled();
		boolean adFree = sessionManager.getCurrentUser().isAdFree();
		// ads are mixed into the grid when the server shows ads and flirt ads and the user has no ad-free tariff
		if (adsOn && flirtAdsOn && !adFree)
		{
			gridAdapter.addAds(4, 10);
		}

		gridView.setAdapter(gridAdapter);

		return view;
	}
}
