/*
 * List row for an EncounterMatch with two states. When the match carries no user yet, the row
 * shows a waiting message built from the minutes until the match's open date. Otherwise it shows
 * the user's avatar, title, location, photo count, online status and how long ago the match was
 * made.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.model.EncounterMatch;
import api.model.UserProfile;
import util.ViewFinder;
import binding.Bindable;

public class MatchUserListItem extends RelativeLayout implements Bindable {
	private ImageView avatarView;
	private TextView nameText;
	private TextView photoCountText;
	private TextView locationText;
	private TextView matchDateText;
	private ImageView statusIcon;
	private View timeStub;

	public MatchUserListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void findViews() {
		avatarView = ViewFinder.findView(this, R.id.avatar);
		statusIcon = ViewFinder.findView(this, R.id.status);
		timeStub = ViewFinder.findView(this, R.id.time_stub);
		nameText = ViewFinder.findView(this, R.id.name);
		locationText = ViewFinder.findView(this, R.id.location);
		photoCountText = ViewFinder.findView(this, R.id.num_photos);
		matchDateText = ViewFinder.findView(this, R.id.match_date);
	}

	@Override
	public void bind(Object item, int position) {
		EncounterMatch match = (EncounterMatch) item;
		bindMatch(match, position);
	}

	public void bindMatch(EncounterMatch match, int position) {
		App app = App.getInstance();
		UserProfile user = match.getUser();
		Resources res = getResources();
		// Each branch sets the visibility of the same five views, so a row rebound from one state
		// to the other does not keep views from its previous state. The status icon goes
		// INVISIBLE, not GONE, so it keeps its space in the layout.
		if (user == null) {
			statusIcon.setVisibility(View.INVISIBLE);
			timeStub.setVisibility(View.VISIBLE);
			locationText.setVisibility(View.GONE);
			photoCountText.setVisibility(View.GONE);
			matchDateText.setVisibility(View.GONE);
			match.getGender().setDefaultAvatar(avatarView);
			String delay = res.getString(R.string.match_delay_message, app.formatMinutesUntil(match.getOpenDate()));
			nameText.setText(delay);
			// The waiting message may wrap onto several lines; the user branch sets the name back
			// to single-line.
			nameText.setSingleLine(false);
		} else {
			statusIcon.setVisibility(View.VISIBLE);
			timeStub.setVisibility(View.INVISIBLE);
			locationText.setVisibility(View.VISIBLE);
			photoCountText.setVisibility(View.VISIBLE);
			matchDateText.setVisibility(View.VISIBLE);
			user.getGender().setDefaultAvatar(avatarView);
			// The avatar is tagged with its position only in the user branch.
			avatarView.setTag(R.id.position_tag, position);
			user.getOnlineStatus().applyToImage(statusIcon);
			AppUtils.loadImage(avatarView, user.getAvatarUrl());
			nameText.setText(user.getTitle());
			nameText.setSingleLine(true);
			locationText.setText(user.getLocation());
			BaseActivity.setCounterText(photoCountText,
					user.getPhotosCount());
			matchDateText.setText(app.formatTimeAgo(match.getDate()));
			matchDateText.setText(app.formatTimeAgo(match.getDate()));
		}
	}

	public MatchUserListItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
