/*
 * Shows either a picker of wish types or the user's current wish with its countdown, together with
 * a list of nearby wishes and a checkbox for nearby-wish notifications. onPostCreate wires up the
 * picker children, the cancel button, the checkbox and the list adapter. onResume runs
 * refreshSelectedWish, which picks the visible container from session.getWish. onStop cancels the
 * countdown and sends the checkbox state to the server only when it differs from the session.
 * Nearby wishes arrive as a single batch from loadWishesAround, which ignores the offset.
 */
package com.zennerel.dating;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zennerel.dating.list.LoadingListLayout;

import adapters.SimpleListAdapter;
import adapters.ArrayAdapterBase;
import api.Request;
import api.Response;
import app.attrs.ActionClickListener;
import api.model.Wish;
import app.attrs.EmptyRequestListener;
import app.response.WishesResponse;
import util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class WishesActivity extends BaseActivity implements ArrayAdapterBase.AdapterHost
{
	private SimpleListAdapter adapter;
	private TextView headerView;
	private ViewGroup selectWishContainer;
	private ViewGroup wishContainer;
	private WishTimerView timerView;
	private CheckedTextView notifyCheckbox;
	
	public static void start(Context context)
	{
		BaseActivity.launchActivity(context, WishesActivity.class);
	}
	
	@Override
	public void onLoadMore(ArrayAdapterBase adapter, int offset)
	{
		api.loadWishesAround(new ActivityCallback(this)
		{
			@Override
			protected void onSuccess(Request request, Response response)
			{
				WishesResponse wishesResponse = (WishesResponse)response;
				List wishes = wishesResponse.getWishes();
				
				// The total passed is this batch's size, with no room left for another page,
				// unlike the paged lists.
				WishesActivity.this.adapter.addPage(wishes.size(), wishes);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wishes_activity);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		headerView = ViewFinder.find(this, R.id.header);
		selectWishContainer = ViewFinder.find(this, R.id.select_wish_container);
		wishContainer = ViewFinder.find(this, R.id.wish_container);
		ActionClickListener clickListener = new ActionClickListener(busy)
		{
			@Override
			public void onGuardedClick(View v)
			{
				// Each picker child needs a String tag holding an integer draft id; a missing or
				// non-numeric tag makes parseInt throw.
				int wishDraftId = Integer.parseInt(((String)v.getTag()));
				Wish.WishDraft wishDraft = Wish.WishDraft.fromValue(wishDraftId);
				
				WishCreateDialogFragment.show(WishesActivity.this, wishDraft);
			}
		};

		// Only the container's direct children get the shared listener.
		for (int i=0; i<selectWishContainer.getChildCount(); ++i) {
			View childView = selectWishContainer.getChildAt(i);
			
			childView.setOnClickListener(clickListener);
		}
		timerView = ViewFinder.findIn(wishContainer, R.id.wish_timer);
		ViewFinder.findIn(wishContainer, R.id.cancel).setOnClickListener(new ActionClickListener(busy)
		{
			@Override
			public void onGuardedClick(View v)
			{
				WishRemoveDialog.showRemove(WishesActivity.this, App.getInstance().getSession().getWish());
			}
		});
		notifyCheckbox = ViewFinder.find(this, R.id.notify_checkbox);
		notifyCheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// CheckedTextView does not toggle itself on click, so the state is flipped here;
				// it is saved only in onStop.
				notifyCheckbox.toggle();
			}
		});

		LoadingListLayout listGroup = ViewFinder.find(this, R.id.list_group);
		adapter = new SimpleListAdapter(this, R.layout.wish_item);
		adapter.attach(listGroup, null, new ArrayList<Wish>());
		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Wish wish = (Wish)parent.getAdapter().getItem(position);
				
				WishJoinDialog.showJoin(WishesActivity.this, wish);
			}
		});
		// The checkbox starts from the session value that onStop compares against.
		notifyCheckbox.setChecked(session.isWishAroundPushesEnabled());
		// Opening the screen resets the session's nearby-wish count to zero.
		session.setNumWishesAround(0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshSelectedWish();
	}
	
	@Override
	protected void onStop()
	{
		// onResume starts the countdown again through refreshSelectedWish.
		timerView.cancelTimer();
		boolean notificationsEnabled = notifyCheckbox.isChecked();
		
		// Example: the session has notifications on and the box is unchecked, so the session is
		// set to false and one request is sent; when the two match, nothing is sent.
		if (notificationsEnabled != session.isWishAroundPushesEnabled()) {
			session.setWishAroundPushesEnabled(notificationsEnabled);
			api.setWishAroundPushes(notificationsEnabled, EmptyRequestListener.getInstance());
		}
		super.onStop();
	}

	/**
	 * Safe to call repeatedly, because startCountdown cancels the running timer before starting
	 * another.
	 */
	public void refreshSelectedWish()
	{
		Wish wish = session.getWish();
		
		if (wish == null) {
			headerView.setText(R.string.wishes_header_choose);
			selectWishContainer.setVisibility(View.VISIBLE);
			wishContainer.setVisibility(View.GONE);
		}
		else {
			headerView.setText(getString(R.string.wishes_header_chosen, getString(wish.getDraft().getTitleRes())));
			selectWishContainer.setVisibility(View.GONE);
			wishContainer.setVisibility(View.VISIBLE);
			timerView.startCountdown(wish, session);
		}
	}
}
