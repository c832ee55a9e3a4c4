/*
 * Draws one chat contact as a list row with avatar, online-status icon, unread count, name and a
 * last-visit line. The row's background is resolved from the activatedBackgroundIndicator theme
 * attribute in both constructors. This lets a list in choice mode mark a checked row as activated.
 * findViews must cache the children before bindContact runs.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.OnlineStatus;
import api.model.UserProfile;
import binding.Bindable;
import util.ViewFinder;

import java.util.Date;

public class ChatListItem extends RelativeLayout implements Bindable {
	private TextView lastVisitView;
	private ImageView avatarView;
	private ImageView statusView;
	private TextView unreadView;
	private TextView nameView;

	public ChatListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyBackground();
	}

	public ChatListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyBackground();
	}

	/**
	 * Looks up one theme attribute through obtainStyledAttributes and returns the resource id it
	 * points to, or 0 when it doesn't resolve. The TypedArray is recycled before returning.
	 */
	private int resolveAttr(int resId) {
		TypedValue typedValue = new TypedValue();
		int[] array = new int[] { resId };
		TypedArray styledAttrs = getContext().obtainStyledAttributes(typedValue.resourceId, array);
		int resolvedId = styledAttrs.getResourceId(0, 0);
		styledAttrs.recycle();

		return resolvedId;
	}

	private void applyBackground() {
		this.setBackgroundResource(resolveAttr(android.R.attr.activatedBackgroundIndicator));
	}

	@Override
	public void findViews() {
		avatarView = (ImageView) ViewFinder.fromView(this, R.id.avatar);
		statusView = (ImageView) ViewFinder.fromView(this, R.id.status);
		unreadView = (TextView) ViewFinder.fromView(this, R.id.unread_msgs);

		nameView = (TextView) ViewFinder.fromView(this, R.id.name);
		lastVisitView = (TextView) findViewById(R.id.last_visit);
	}

	@Override
	public void bind(Object object, int position) {
		bindContact((UserProfile)object, position);
	}

	public void bindContact(UserProfile contact, int position) {
		App app = App.getInstance();
		Resources res = getResources();
		contact.getGender().applyBackgroundFallback(avatarView);

		contact.getGender().applyImage(avatarView);
		avatarView.setTag(R.id.position_tag, position);
		AppUtils.loadImage(avatarView, contact.getAvatarUrl());

		OnlineStatus onlineStatus = contact.getOnlineStatus();
		onlineStatus.applyToImage(statusView);

		int newMsgs = contact.getNewMessagesCount();
		// Only a positive count is shown, prefixed with a plus: 3 new messages reads "+3". Zero
		// hides the badge.
		if (newMsgs > 0) {
			unreadView.setText("+" + newMsgs);
			unreadView.setVisibility(VISIBLE);
		} else {
			unreadView.setVisibility(GONE);
		}
		nameView.setText(contact.getTitle());

		// An online contact always shows the ONLINE status text. Otherwise a known last visit is
		// shown as a relative time in gendered wording, and with no visit date the line falls back
		// to the contact's own status text.
		if (contact.getOnlineStatus() != OnlineStatus.ONLINE) {
			Date visit = contact.getLastVisit();
			if (visit != null) {
				if (contact.isMan()) {
					lastVisitView.setText(res.getString(R.string.last_visit, app.formatTimeAgo(visit)));
				} else {
					lastVisitView.setText(res.getString(R.string.last_visit_she, app.formatTimeAgo(visit)));
				}
			} else {
				lastVisitView.setText(contact.getOnlineStatus().getValue());
			}
		} else {
			lastVisitView.setText(OnlineStatus.ONLINE.getValue());
		}

		lastVisitView.setVisibility(VISIBLE);
	}
}
