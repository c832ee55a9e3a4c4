/*
 * Shows want-date matches in a child LoadingListFragment, along with a new-likes counter and a
 * button that opens the likes list when the profile permits it and a payment dialog otherwise.
 * onCreateView makes this fragment the child list's listener and item click handler; onLoadMore
 * then fetches 20 matches per page. Clicking a match that has a user opens that profile. A match
 * without a user is kept in pendingMatch, and a confirmation dialog offers to open it; a
 * successful openMatch reloads the list. numNewLikes holds the point cost of opening a match, read
 * from the session's service prices.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.Request;
import api.Response;
import app.attrs.ClickListener;
import app.attrs.OrderType;
import api.model.EncounterMatch;
import api.model.ServiceProduct;
import api.model.UserProfile;
import app.response.MatchListResponse;
import app.response.MatchUserResponse;
import util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class WantDateListFragment extends Fragment implements AdapterView.OnItemClickListener, LoadingListFragment.Listener
{
	/**
	 * Despite its name, this holds the point cost returned by getOpenWantDateMatchValue, not a
	 * like count; it is used both in the dialog message and in the money check.
	 */
	private int numNewLikes;
	/**
	 * Set by onItemClick just before showConfirmDialog and read by the dialog's positive button.
	 */
	private EncounterMatch pendingMatch;
	private LoadingListFragment listFragment;
	private TextView newLikesView;
	private Button whoWantDateButton;

	public static WantDateListFragment newInstance()
	{
		return new WantDateListFragment();
	}

	/**
	 * Scans the service prices for the first entry whose name equals the OPEN_WANT_DATE_MATCH
	 * code, ignoring case, and returns its cost; it returns 1 when the list is null or has no such
	 * entry.
	 */
	private int getOpenWantDateMatchValue()
	{
		int value = 1;
		List orderItems = App.getInstance().getSession().getServicePrices();
		String key = OrderType.OPEN_WANT_DATE_MATCH.getCode();

		if (orderItems != null) {
			for (ServiceProduct orderItem : (List<ServiceProduct>)orderItems) {
				if ((orderItem != null) &&
					key.equalsIgnoreCase(orderItem.getServiceName())) {
					value = orderItem.getCostInPoints();
					break;
				}
			}
		}
		return value;
	}

	private void showConfirmDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		OrderType orderType = OrderType.OPEN_WANT_DATE_MATCH;
		
		builder.setTitle(orderType.getTitleRes());
		// The cost is the format argument of the order type's message string.
		String message = getResources().getString(orderType.getMessageRes(), numNewLikes);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				BaseActivity activity = (BaseActivity)WantDateListFragment.this.getActivity();
				
				// The open request is sent only when showMoneyIfNeeded returns false for this
				// cost.
				if (!AppUtils.showMoneyIfNeeded(activity, numNewLikes)) {
					activity.api.openMatch(pendingMatch, new ActivityCallback(activity, true)
					{
						@Override
						protected void onSuccess(Request request, Response response)
						{
							MatchUserResponse confirmResponse = (MatchUserResponse)response;
							
							// Reloading refetches the pages so the opened match appears with its
							// user.
							listFragment.reload();
						}
					});
				}
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	private void updateNewLikes(int count)
	{
		BaseActivity.setCounterText(newLikesView, count);
	}

	@Override
	public void onLoadMore(LoadingListFragment listFragment, int offset)
	{
		BaseActivity activity = (BaseActivity)getActivity();

		activity.api.loadWantDateMatches(offset, 20, new ActivityCallback(activity)
		{
			@Override
			protected void onSuccess(Request request, Response response)
			{
				MatchListResponse matchesResponse = (MatchListResponse)response;
				List likeItems = matchesResponse.getItems();
				// Same count rule as other paged lists: loaded items plus this page, plus 20 more
				// while hasNext is set.
				int count = WantDateListFragment.this.listFragment.getItemCount() +likeItems.size();
				
				if (matchesResponse.getHasNext()) {
					// Leave room for the next page
					count += 20;
				}
				WantDateListFragment.this.listFragment.addPage(count, likeItems);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.want_date_list_fragment, container, false);
		
		whoWantDateButton = (Button)ViewFinder.findIn(v, R.id.who_want_date_btn);
		whoWantDateButton.setOnClickListener(new ClickListener()
		{
			@Override
			public void onThrottledClick(View v)
			{
				UserProfile profile = App.getInstance().getSession().getUser();
				
				// Profiles with the view-who-likes-me flag go straight to the likes list; others
				// are offered the matching purchase.
				if (profile.isViewWhoLikesMe()) {
					WantDateLikesActivity.start(getActivity());
				}
				else {
					PaymentsDialog.show(getActivity(), OrderType.VIEW_LIKES_ME_WANT_DATE);
				}
			}
		});
		newLikesView = (TextView)ViewFinder.findIn(v, R.id.num_new_likes);
		// The cost is read once per view creation, so later price changes in the session are not
		// reflected until the view is created again.
		numNewLikes = getOpenWantDateMatchValue();
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.list_fragment);
		
		// If the child is not a LoadingListFragment, listFragment stays null and the list is never
		// set up.
		if (fragment instanceof LoadingListFragment) {
			listFragment = (LoadingListFragment)fragment;
			listFragment.setListener(this);
			TextView emptyTextView = (TextView)ViewFinder.findIn(listFragment.getView(), R.id.empty_text);
			
			emptyTextView.setText(R.string.empty_matches);
			Button emptyButton = (Button)ViewFinder.findIn(listFragment.getView(), R.id.empty_btn);
			
			emptyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ng_empty_matches, 0, 0, 0);
			emptyButton.setText(R.string.want_date);
			emptyButton.setOnClickListener(new ClickListener()
			{
				@Override
				public void onThrottledClick(View v)
				{
					WantDateActivity.start(getActivity());
				}
			});
			
			listFragment.setItemClickListener(this);
			// The list starts empty; pages arrive through onLoadMore.
			listFragment.setup(this, new ArrayList<EncounterMatch>(), R.layout.match_user_list_item, R.layout.loading);
		}
		return v;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		EncounterMatch match = (EncounterMatch)parent.getAdapter().getItem(position);
		UserProfile user = match.getUser();
		
		if (user != null) {
			AppUtils.openProfile(getActivity(), user);
		}
		else {
			pendingMatch = match;
			showConfirmDialog();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The counter is refreshed from the session on every resume.
		updateNewLikes(App.getInstance().getSession().getEncLikesNew());
	}

}
