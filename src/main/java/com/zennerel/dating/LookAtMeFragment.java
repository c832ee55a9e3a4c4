/*
 * Shows a paged ranking of user profiles and the current user's own pending points. Pages arrive
 * through onLoadMore, 15 profiles at a time from the API session. Each response may raise the
 * session user's pending count, refreshes the points panel, appends the page to the adapter and
 * stores the first-ranked profile's rating in the shared ContactStore. onResume rebuilds the
 * adapter through setupAdapter when none exists or the store flags the list as changed, and
 * onDestroy releases it. Both payment buttons open the same dialog and share one click lock, which
 * onResume and unlockClicks reset.
 */
package com.zennerel.dating;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import api.Request;
import api.Response;
import api.model.UserProfile;
import app.attrs.ContactStore;
import app.attrs.LookAtMeAdapter;
import app.attrs.ActionClickListener;
import app.attrs.OrderType;
import app.attrs.SessionManager;
import app.response.BidRatingResponse;

import adapters.BasePhotoAdapter;
import adapters.LoadMoreListener;

import util.ViewFinder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LookAtMeFragment extends Fragment implements AdapterView.OnItemClickListener, LoadMoreListener {
	private BasePhotoAdapter adapter;
	private Button betButton;
	private ViewGroup betPanel;
	private TextView pointsText;
	private Button addBetButton;
	private boolean hasFilter;
	/**
	 * Shared by both payment buttons' ActionClickListeners; set back to false in onResume and
	 * unlockClicks.
	 */
	private AtomicBoolean clickLock = new AtomicBoolean(false);

	/**
	 * Exactly one of the points panel and the bet button is visible. A positive pending count
	 * shows the panel with that count; zero or a negative count shows the button instead.
	 */
	private void updatePoints(UserProfile user) {
		int pendingCount = user.getPendingCount();
		if (pendingCount > 0) {
			Resources res = getResources();
			pointsText.setText(res.getString(R.string.points, pendingCount));
			betPanel.setVisibility(View.VISIBLE);
			betButton.setVisibility(View.GONE);
		} else {
			betPanel.setVisibility(View.GONE);
			betButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadMore(BasePhotoAdapter adapter, int offset) {
		BaseActivity baseActivity = (BaseActivity) getActivity();
		App.getApiSession().loadLookAtMe(offset, 15, new ActivityCallback(baseActivity) {
			@Override
			public void onSuccess(Request request, Response response) {
				BidRatingResponse bidRatingResponse = (BidRatingResponse) response;
				int bidsSum = bidRatingResponse.getMyBidsSum();
				App app = App.getInstance();
				SessionManager sessionState = app.getSessionState();
				UserProfile profile = sessionState.getUser();
				// The server sum can only raise the local count, never lower it: with 5 pending, a
				// sum of 8 makes it 8, while a sum of 3 leaves it at 5.
				if (bidsSum > profile.getPendingCount()) {
					profile.setPendingCount(bidsSum);
				}
				updatePoints(profile);
				LookAtMeFragment.this.adapter.addPage(bidRatingResponse.getTotal(), bidRatingResponse.getItems());
				// Stays 0 when this response returned no items. Otherwise it is the rating of the
				// adapter's first item, which after addPage is the first item of the whole list,
				// not of this page.
				int count = 0;
				if (bidRatingResponse.getCount() > 0) {
					UserProfile item = (UserProfile) LookAtMeFragment.this.adapter.getItem(0);
					count = item.getRating();
				}
				ContactStore appState = App.getInstance().getAppState();
				appState.setLeaderBidPoints(count);
			}
		});
	}

	/**
	 * Needs the views from onCreateView, since attach receives getView() and updatePoints writes
	 * into pointsText. setHasFilter takes effect only if it is called before this.
	 */
	public void setupAdapter(UserProfile user) {
		updatePoints(user);
		if (adapter != null) {
			adapter.release();
		}
		adapter = new LookAtMeAdapter(this, user, hasFilter);
		adapter.attach(getView(), null, R.string.no_results, new ArrayList<UserProfile>());
		adapter.setItemClickListener(this);
	}

	public void setHasFilter(boolean hasFilter) {
		this.hasFilter = hasFilter;
	}

	public void unlockClicks() {
		clickLock.set(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.look_at_me_fragment, container, false);
		betButton = (Button) ViewFinder.findView(view, R.id.bet_btn);
		betButton.setOnClickListener(new ActionClickListener(clickLock) {
			@Override
			public void onGuardedClick(View v) {
				FragmentActivity activity = getActivity();
				PaymentsDialog.show(activity, OrderType.LOOK_AT_ME);
			}
		});
		betPanel = (ViewGroup) ViewFinder.findView(view, R.id.bet_panel);
		addBetButton = (Button) ViewFinder.findView(betPanel, R.id.add_bet_btn);
		addBetButton.setOnClickListener(new ActionClickListener(clickLock) {
			@Override
			public void onGuardedClick(View v) {
				FragmentActivity activity = getActivity();
				PaymentsDialog.show(activity, OrderType.LOOK_AT_ME);
			}
		});
		pointsText = (TextView) ViewFinder.findView(betPanel, R.id.bet);
		return view;
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.release();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) parent.getAdapter();
		// Items are read from the adapter wrapped inside the HeaderViewListAdapter that the list
		// installs.
		UserProfile profile = (UserProfile) headerViewListAdapter.getWrappedAdapter().getItem(position);
		FragmentActivity activity = getActivity();
		AppUtils.openProfile(activity, profile);
	}

	@Override
	public void onResume() {
		super.onResume();
		clickLock.set(false);
		App app = App.getInstance();
		ContactStore appState = app.getAppState();
		SessionManager sessionState = app.getSessionState();
		// The changed flag is cleared only after a rebuild, so a change noticed while the fragment
		// is not visible is applied on a later resume.
		if (isVisible() && (appState.isLookAtMeChanged() || adapter == null)) {
			UserProfile user = sessionState.getUser();
			setupAdapter(user);
			appState.setLookAtMeChanged(false);
		}
	}
}
