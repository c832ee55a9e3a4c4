/*
 * Main menu hub that links to the app's sections and shows the current user's profile header,
 * unread counters and statistics. onCreate binds each button to an ActionClickListener sharing the
 * base class's busy guard, sets the entry animations of four view groups and collects the animated
 * drawables inside the menu container. refreshViews redraws every value from the SessionManager
 * and runs on resume and from each unread or notification hook the class overrides. Animations are
 * reset to hidden in onResume and replayed, staggered, whenever the window regains focus. A second
 * back press within ten seconds leaves for the login screen.
 */
package com.zennerel.dating;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.model.AppConfig;
import api.model.PollEvent;
import api.model.UserProfile;
import api.model.Wish;
import app.attrs.ActionClickListener;
import app.attrs.OrderType;
import app.attrs.SessionManager;
import util.ViewFinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MenuActivity extends BaseActivity {
	private TextView unreadMsgsText;
	private TextView unreadBuzzText;
	private TextView unreadMatchesText;
	private ImageView avatarView;
	private View settingsButton;
	private TextView addPhotoLabel;
	private TextView nameText;
	private TextView locationText;
	private View wantDateButton;
	private View freePointsButton;
	private TextView premiumText;
	private TextView followersCountText;
	private TextView matchesCountText;
	private TextView likersCountText;
	private TextView visitorsCountText;
	/**
	 * Holds every AnimationDrawable found among the compound drawables of TextViews under the menu
	 * container. It is filled once in onCreate and read by stopAnimations and playAnimations.
	 */
	private List animatedDrawables;
	private MoneyBar moneyCounter;
	/**
	 * Time of the back press that showed the exit hint. It is zero after onResume, so the first
	 * press after resuming always shows the hint.
	 */
	private long lastBackPressTime;

	/**
	 * Walks the view tree depth first. A TextView contributes its animated compound drawables: the
	 * four slots are left, top, right and bottom, and empty slots are null and fail the instanceof
	 * check. A ViewGroup recurses into each child, and any other view adds nothing.
	 */
	private void collectAnimations(View view, List list) {
		if (view instanceof TextView) {
			Drawable[] drawables = ((TextView) view).getCompoundDrawables();
			int count = drawables.length;
			int i = 0;
			while (i < count) {
				Drawable drawable = drawables[i];
				if (drawable instanceof AnimationDrawable) {
					AnimationDrawable animDrawable = (AnimationDrawable) drawable;
					list.add(animDrawable);
				}
				i++;
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup container = (ViewGroup) view;
			int count = container.getChildCount();
			int i = 0;
			while (i < count) {
				collectAnimations(container.getChildAt(i), list);
				++i;
			}
		}
	}

	/**
	 * Alpha 0 hides each drawable, stop halts it and selectDrawable(0) rewinds it, so the next
	 * start in playAnimations begins visible again from the first frame.
	 */
	private void stopAnimations() {
		Iterator iter = animatedDrawables.iterator();
		while (iter.hasNext()) {
			AnimationDrawable drawable = (AnimationDrawable) iter.next();
			drawable.setAlpha(0);
			drawable.stop();
			drawable.selectDrawable(0);
		}
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, MenuActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void setUnreadCount(int count) {
		// Each of the four overridden hooks lets the base class run first and then redraws the
		// whole menu from the session state.
		super.setUnreadCount(count);
		refreshViews();
	}

	@Override
	protected void handleNotification(PollEvent event) {
		super.handleNotification(event);
		refreshViews();
	}

	@Override
	protected void incrementUnread(Wish wish) {
		super.incrementUnread(wish);
		refreshViews();
	}

	@Override
	protected void decrementUnread(Wish wish) {
		super.decrementUnread(wish);
		refreshViews();
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Example: with the hint shown at time t, a press at t+4000 ms exits. A press at t+12000
		// ms shows the hint again and restarts the ten-second window from that press.
		if (currentTime > lastBackPressTime + 10000) {
			AppUtils.showSnackbarResId(this, R.string.back_exit_message);
			lastBackPressTime = currentTime;
		} else {
			cancelNotifications();
			LogRegActivity.startWithFlags(this, true, false, false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_activity);
		ViewFinder.findInActivity(this, R.id.flirts).setOnClickListener(new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View v) {
				FlirtsActivity.start(MenuActivity.this, false);
			}
		});
		ViewFinder.findInActivity(this, R.id.chats).setOnClickListener(
				new ActionClickListener(busy) {
					@Override
					public void onGuardedClick(View v) {
						ChatsListActivity.start(MenuActivity.this);
					}
				});
		ViewFinder.findInActivity(this, R.id.favorites).setOnClickListener(
				new ActionClickListener(busy) {
					@Override
					public void onGuardedClick(View v) {
						FavoritesActivity.start(MenuActivity.this);
					}
				});
		ViewFinder.findInActivity(this, R.id.look_at_me).setOnClickListener(
				new ActionClickListener(busy) {
					@Override
					public void onGuardedClick(View v) {
						LookAtMeActivity.start(MenuActivity.this);
					}
				});
		ViewFinder.findInActivity(this, R.id.flirtbuzz_btn).setOnClickListener(
				new ActionClickListener(busy) {
					@Override
					public void onGuardedClick(View v) {
						NewsfeedActivity.start(MenuActivity.this);
					}
				});
		wantDateButton = ViewFinder.findInActivity(this, R.id.want_date);
		wantDateButton.setOnClickListener(new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View v) {
				WantDateActivity.start(MenuActivity.this);
			}
		});
		premiumText = ViewFinder.findInActivity(this, R.id.premium_btn);
		premiumText.setOnClickListener(new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View v) {
				App app = App.getInstance();
				SessionManager sessionState = app.getSessionState();
				UserProfile me = sessionState.getUser();
				PremiumActivity.start(MenuActivity.this, me.isPremium(), 0);
			}
		});
		freePointsButton = ViewFinder.findInActivity(this, R.id.free_points_btn);
		freePointsButton.setOnClickListener(new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View v) {
				AppUtils.openAdOffer(MenuActivity.this);
				// Unlike the other buttons, this handler calls reenable() right after opening the
				// ad offer.
				reenable();
			}
		});
		settingsButton = ViewFinder.findInActivity(this, R.id.settings);
		settingsButton.setOnClickListener(new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View v) {
				SettingsActivity.start(MenuActivity.this);
			}
		});
		// The money bar receives the same busy guard as the menu buttons. It is bound to its
		// container before its first updateMoney, and refreshViews updates it again.
		moneyCounter = new MoneyBar(busy);
		View moneyContainer = ViewFinder.findInActivity(this, R.id.money_container);
		moneyCounter.bind(moneyContainer);
		moneyCounter.updateMoney();
		View profileHeader = ViewFinder.findInActivity(this, R.id.profile_header);
		ViewGroup content = ViewFinder.findInActivity(this, R.id.content);
		// getLayoutTransition returns null unless the layout enables layout-change animation on
		// the group, so content, container, stats_group and profile_header must keep it enabled.
		// Each group gets its own APPEARING animator, and a null DISAPPEARING animator turns off
		// the animation for removed children.
		LayoutTransition transition = content.getLayoutTransition();
		Animator previousAnim = AnimatorInflater.loadAnimator(this,
				R.animator.lt_scale_in);
		transition.setAnimator(LayoutTransition.APPEARING, previousAnim);
		transition.setAnimator(LayoutTransition.DISAPPEARING, null);
		View menuContainer = ViewFinder.findInActivity(this, R.id.container);
		transition = ((ViewGroup) menuContainer).getLayoutTransition();
		previousAnim = AnimatorInflater.loadAnimator(this,
				R.animator.lt_left_in);
		transition.setAnimator(LayoutTransition.APPEARING, previousAnim);
		transition.setAnimator(LayoutTransition.DISAPPEARING, null);
		View statsGroup = ViewFinder.findInActivity(this, R.id.stats_group);
		transition = ((ViewGroup) statsGroup).getLayoutTransition();
		previousAnim = AnimatorInflater.loadAnimator(this,
				R.animator.lt_rotate_in);
		transition.setAnimator(LayoutTransition.APPEARING, previousAnim);
		transition.setAnimator(LayoutTransition.DISAPPEARING, null);
		transition = ((ViewGroup) profileHeader).getLayoutTransition();
		previousAnim = AnimatorInflater.loadAnimator(this,
				R.animator.lt_left_in);
		transition.setAnimator(LayoutTransition.APPEARING, previousAnim);
		transition.setAnimator(LayoutTransition.DISAPPEARING, null);
		// Avatar, photo label, name and location are looked up inside the profile header; the
		// other views are looked up across the whole activity.
		avatarView = ViewFinder.findView(profileHeader, R.id.avatar);
		avatarView.setOnClickListener(new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View v) {
				ProfileActivity.startWithPhotosTab(MenuActivity.this, true);
			}
		});
		addPhotoLabel = ViewFinder.findView(profileHeader, R.id.add_photo_lbl);
		nameText = ViewFinder.findView(profileHeader, R.id.name);
		nameText.setOnClickListener(new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View v) {
				ProfileActivity.start(MenuActivity.this);
			}
		});
		locationText = ViewFinder.findView(profileHeader, R.id.location);
		unreadMsgsText = ViewFinder.findInActivity(this, R.id.unread_msgs);
		unreadBuzzText = ViewFinder.findInActivity(this, R.id.unread_buzzs);
		unreadMatchesText = ViewFinder.findInActivity(this, R.id.unread_matches);
		followersCountText = ViewFinder.findInActivity(this, R.id.num_followers);
		matchesCountText = ViewFinder.findInActivity(this, R.id.num_matches);
		likersCountText = ViewFinder.findInActivity(this, R.id.num_likers);
		visitorsCountText = ViewFinder.findInActivity(this, R.id.num_visitors);
		ViewFinder.findInActivity(this, R.id.followers_group).setOnClickListener(
					new ActionClickListener(busy) {
						@Override
						public void onGuardedClick(View v) {
							App app = App.getInstance();
							SessionManager sessionState = app.getSessionState();
							// Opens the followers list when isViewWhoFavMe() is true or the
							// follower count is zero; otherwise it shows the payments dialog for
							// VIEW_FAV_ME. The likers and visitors groups below follow the same
							// rule with their own flag, count and order type.
							if (sessionState.getUser().isViewWhoFavMe() || sessionState.getFollowersCount() == 0) {
								WhoFavoriteMeActivity.start(MenuActivity.this);
							} else {
								PaymentsDialog.show(MenuActivity.this, OrderType.VIEW_FAV_ME);
							}
						}
					});
		ViewFinder.findInActivity(this, R.id.matches_group).setOnClickListener(
					new ActionClickListener(busy) {
						@Override
						public void onGuardedClick(View v) {
							WantDateListActivity.start(MenuActivity.this);
						}
					});
		ViewFinder.findInActivity(this, R.id.likers_group).setOnClickListener(
					new ActionClickListener(busy) {
						@Override
						public void onGuardedClick(View v) {
							App app = App.getInstance();
							SessionManager sessionState = app.getSessionState();
							if (sessionState.getUser().isViewLikers() || sessionState.getLikersCount() == 0) {
								LikersActivity.start(MenuActivity.this);
							} else {
								PaymentsDialog.show(MenuActivity.this, OrderType.VIEW_LIKERS);
							}
						}
					});
		ViewFinder.findInActivity(this, R.id.visitors_group).setOnClickListener(
					new ActionClickListener(busy) {
						@Override
						public void onGuardedClick(View v) {
							App app = App.getInstance();
							SessionManager sessionState = app.getSessionState();
							if (sessionState.getUser().isViewGuests() || sessionState.getGuests() == 0) {
								GuestsActivity.start(MenuActivity.this);
							} else {
								PaymentsDialog.show(MenuActivity.this, OrderType.VIEW_GUESTS);
							}
						}
					});
		// Collection starts at the menu container only, so animated drawables outside it are never
		// stopped or played.
		List list = new ArrayList();
		animatedDrawables = list;
		collectAnimations(menuContainer, list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here makes the first back press after returning to the menu show the hint
		// again.
		lastBackPressTime = 0;
		refreshViews();
		// Runs after refreshViews, leaving every collected animation hidden at its first frame
		// until the window gains focus.
		stopAnimations();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only gaining focus plays the animations; losing focus leaves them as they are.
		if (hasFocus) {
			playAnimations();
		}
	}

	// Starts each animation 75 ms after the previous one.
	public void playAnimations() {
		// The Handler is bound to the calling thread's looper, the UI thread for focus callbacks,
		// so the posted runnables run there. With four drawables they start at 0, 75, 150 and 225
		// ms.
		Handler handler = new Handler();
		Iterator iter = animatedDrawables.iterator();
		long delay = 0;
		while (iter.hasNext()) {
			final AnimationDrawable drawable = (AnimationDrawable) iter.next();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A drawable is shown and started only if isActive() is true when its turn
					// comes; otherwise it stays hidden as stopAnimations left it.
					if (isActive()) {
						drawable.setAlpha(255);
						drawable.start();
					}
				}
			}, delay);
			delay += 75;
		}
	}

	/**
	 * Reads every value fresh from the session, so it needs the views assigned in onCreate and a
	 * non-null session user.
	 */
	public void refreshViews() {
		App app = App.getInstance();
		SessionManager sessionState = app.getSessionState();
		int unreadCount = sessionState.getUnreadMessageCount();
		setCounterText(unreadMsgsText, unreadCount);
		int likesCount = sessionState.getUnreadFlirtBuzzCount();
		setCounterText(unreadBuzzText, likesCount);
		int pendingCount = sessionState.getEncMatchesNew();
		setCounterText(unreadMatchesText, pendingCount);
		AppConfig settings = sessionState.getUserSettings();
		// The want-date button shows only when settings are loaded and encounters are enabled;
		// null settings hide it.
		if (settings != null && settings.isEncountersEnabled()) {
			wantDateButton.setVisibility(View.VISIBLE);
		} else {
			wantDateButton.setVisibility(View.GONE);
		}
		UserProfile me = sessionState.getUser();
		me.getGender().applyBackgroundFallback(avatarView);
		me.getGender().setDefaultAvatar(avatarView);
		String avatarUrl = me.getAvatarUrl();
		// With no avatar URL, the gender default avatar stays in place and the add-photo label
		// shows. Otherwise the image is loaded over that default and the label is hidden.
		if (TextUtils.isEmpty(avatarUrl)) {
			addPhotoLabel.setVisibility(View.VISIBLE);
		} else {
			AppUtils.loadImage(avatarView, avatarUrl);
			addPhotoLabel.setVisibility(View.GONE);
		}
		nameText.setText(me.getTitle());
		locationText.setText(me.getLocation());
		AppUtils.setCountText(followersCountText, sessionState.getFollowersCount(), 99, 0);
		AppUtils.setCountText(matchesCountText, sessionState.getEncMatches(), 99, 0);
		AppUtils.setCountText(likersCountText, sessionState.getLikersCount(), 99, 0);
		AppUtils.setCountText(visitorsCountText, sessionState.getGuests(), 99, 0);
		if (me.isPremium()) {
			premiumText.setText(R.string.premium_active_text);
		} else {
			premiumText.setText(R.string.premium_get_text);
		}
		// The free points button is hidden only when settings exist and the paid plan message
		// price is above zero. Missing settings or a zero price show it.
		if (sessionState.getUserSettings() != null && sessionState.getUserSettings().getPaidPlanMessagePrice() > 0) {
			freePointsButton.setVisibility(View.GONE);
		} else {
			freePointsButton.setVisibility(View.VISIBLE);
		}
		// The settings button is visible only for Facebook logins.
		if (app.isFbLogin()) {
			settingsButton.setVisibility(View.VISIBLE);
		} else {
			settingsButton.setVisibility(View.GONE);
		}
		moneyCounter.updateMoney();
	}
}
