/*
 * Shows one profile at a time from a list fetched by loadWantDateList and lets the user vote yes
 * or no on it before moving on to the next. While a request is in flight, loadUsers hides the
 * pager and disables both buttons. showUser binds the name, the subtitle and a new photo adapter
 * for the chosen index. Each vote sends the choice for currentUser and then calls showNextUser,
 * which fetches a new list once the last entry has been passed. The title and subtitle views are
 * looked up in onPostCreate, and showUser writes to them. onResume may show a tip dialog, and the
 * number of tips is capped through app.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import api.Request;
import api.Response;
import app.attrs.ActionClickListener;
import app.attrs.WantDatePhotoPagerAdapter;
import app.attrs.EncountersTipDialog;
import app.attrs.PressFeedback;
import api.model.UserProfile;
import app.response.VoteListResponse;
import app.response.VoteResultResponse;
import util.ResourceUtils;
import util.ViewFinder;

import java.util.List;

public class WantDateActivity extends BaseActivity
{
	/**
	 * Static, so it outlives any single instance of the activity; it stops the tip from showing
	 * twice for the same session date when the screen is reopened.
	 */
	private static String lastShownDate;
	private TextView titleView;
	private TextView subtitleView;
	private View emptyView;
	private ViewPager photosPager;
	private View yesButton;
	private View noButton;
	/**
	 * Raw list of UserProfile entries, cast in showUser; replaced on each successful load.
	 */
	private List users;
	private UserProfile currentUser;
	/**
	 * Position of currentUser in users; showNextUser advances from here.
	 */
	private int index;
	private WantDatePhotoPagerAdapter photoAdapter;

	private void loadUsers()
	{
		// Everything stays hidden and disabled until the callback decides between the pager and
		// the empty view, so no vote can target a stale user.
		photosPager.setVisibility(View.INVISIBLE);
		emptyView.setVisibility(View.GONE);
		setButtonsEnabled(false);
		api.loadWantDateList(new ActivityCallback(this)
		{
			@Override
			protected void onSuccess(Request request, Response response)
			{
				VoteListResponse usersResponse = (VoteListResponse)response;
				
				users = usersResponse.getVoters();
				// A null or empty list shows the empty view and leaves the pager invisible and the
				// buttons disabled.
				if ((users != null) && users.size() > 0)
				{
					photosPager.setVisibility(View.VISIBLE);
					showUser(0);
					setButtonsEnabled(true);
				}
				else
				{
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void sendChoice(String choice)
	{
		// Reads currentUser when called; the click handlers call this before showNextUser, so the
		// vote goes to the profile on screen, not the next one.
		api.voteWantDate(currentUser.getId(), choice, new ActivityCallback(this)
		{
			@Override
			protected void onSuccess(Request request, Response response)
			{
				String message = ((VoteResultResponse)response).getVoteMessage();
				
				// A dialog appears only when the server returns a message.
				if (message != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(WantDateActivity.this);
			
					builder.setTitle(R.string.want_date);
					builder.setMessage(message);
					builder.setNeutralButton(android.R.string.ok, null);
					
					builder.show();
				}
			}
		});
	}
	
	public static void start(Context context)
	{
		BaseActivity.launchActivity(context, WantDateActivity.class);
	}

	private void showPlayNowDialog()
	{
		EncountersTipDialog playNowDialogFragment;
		
		playNowDialogFragment = new EncountersTipDialog();
		playNowDialogFragment.show(getSupportFragmentManager(), "encPlayNow");
	}
	
	private void showNextUser()
	{
		// Example: with 3 users and index 2, index+1 is 3, which is not below 3, so loadUsers
		// fetches a new list instead.
		int numUsers = users!=null ? users.size() : 0;
		
		if (index+1 < numUsers) {
			showUser(index + 1);
		}
		else {
			loadUsers();
		}
	}
	
	private void showUser(int position)
	{
		// No bounds check on position; callers pass 0 only after a non-empty check, or index+1
		// only when it is below the size.
		if (users != null) {
			UserProfile userProfile = (UserProfile)users.get(position);
			
			currentUser = userProfile;
			// index and the views change only for a non-null entry.
			if (currentUser != null) {
				index = position;
				titleView.setText(currentUser.getName());
				currentUser.getOnlineStatus().applyToText(titleView);
				subtitleView.setText(currentUser.getAge() + ", " + App.getInstance().formatLocation(currentUser.getLocation()));
				// A new adapter is made for each user; onDestroy recycles whichever one
				// photoAdapter holds at that point.
				photoAdapter = new WantDatePhotoPagerAdapter(currentUser, getLayoutInflater());
				photosPager.setAdapter(photoAdapter);
			}
		}
	}

	private void setButtonsEnabled(boolean enabled)
	{
		yesButton.setEnabled(enabled);
		noButton.setEnabled(enabled);
		refreshState();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.want_date_activity);
		emptyView = ViewFinder.find(this, R.id.empty);
		photosPager = (ViewPager)ViewFinder.find(this, R.id.photos_pager);
		photosPager.setPageMargin(ResourceUtils.dpToPx(getResources(), 16));
		yesButton = ViewFinder.find(this, R.id.yes_btn);
		yesButton.setOnClickListener(new ActionClickListener(busy)
		{
			@Override
			public void onGuardedClick(View v)
			{
				sendChoice("yes");
				showNextUser();
			}
		});
		PressFeedback.applyPressEffect(yesButton);
		// Both buttons start disabled until the first list arrives.
		yesButton.setEnabled(false);
		noButton = ViewFinder.find(this, R.id.no_btn);
		noButton.setOnClickListener(new ActionClickListener(busy)
		{
			@Override
			public void onGuardedClick(View v)
			{
				sendChoice("no");
				showNextUser();
			}
		});
		PressFeedback.applyPressEffect(noButton);
		noButton.setEnabled(false);
		loadUsers();
	}
	
	@Override
	protected void onDestroy()
	{
		// photoAdapter is still null if no user was ever shown.
		if (photoAdapter != null) {
			photoAdapter.recycleAll();
		}
		photosPager.removeAllViews();
		super.onDestroy();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		titleView = (TextView)ViewFinder.find(this, R.id.title);
		subtitleView = (TextView)ViewFinder.find(this, R.id.subtitle);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		int visitCount = app.getNumEncountersTips();
		String today = session.getDate();
		UserProfile sessionUser = session.getUser();
		
		// Example: visitCount 2, a date different from the last shown one, and a user with photos
		// shows the dialog and stores 3; after that visitCount < 3 fails and no further tips
		// appear.
		if ((visitCount < 3) && !TextUtils.equals(today, lastShownDate) && (sessionUser.getPhotosCount() > 0)) {
			showPlayNowDialog();
			app.setNumEncountersTips(++visitCount);
			lastShownDate = today;
		}
	}

}
