/*
 * Runs a swipeable gallery of profile cards, opened either with a list of profiles and a server
 * total or with a single contact, both passed through the app state and found again in onCreate.
 * The adapter and setCurrentPage pick which card is current. Every toolbar button, bottom button
 * and menu action then works on that current profile. Like, favourite and block update the local
 * profile at once and send the matching API call. In list mode, onLoadMore appends further search
 * pages until the server total is reached. A swipe hint is shown a limited number of times.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.internal.CheckableImageButton;

import adapters.BasePhotoAdapter;
import adapters.LoadMoreListener;
import api.Request;
import api.Response;
import api.OnlineStatus;
import args.IntExtra;
import args.LongArgKey;
import api.model.UserProfile;
import app.response.FlirtItem;
import app.response.UserResponse;
import app.attrs.ActionClickListener;
import app.attrs.ProfileCardHolder;
import app.attrs.ProfileGalleryAdapter;
import util.ResourceUtils;
import util.ViewFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsersGalleryActivity extends BaseActivity implements LoadMoreListener {

	/**
	 * Launch extras: position and total belong to list mode, contactId to single-profile mode.
	 * onCreate reads all three from every intent, whichever start method built it.
	 */
	private final static IntExtra positionKey = new IntExtra("position");
	private final static IntExtra totalKey = new IntExtra("total");
	private final static LongArgKey contactIdKey = new LongArgKey("contactId");

	private ProfileGalleryAdapter galleryAdapter;
	/**
	 * Set together in setCurrentPage. Each button, menu and toolbar handler acts on these, and
	 * they stay null until a page has been made current.
	 */
	private ProfileCardHolder currentPage;
	private ViewPager pager;
	private UserProfile currentUser;
	private TextView titleView;
	private TextView subtitleView;
	private CheckableImageButton likeButton;
	private CheckableImageButton favoriteButton;
	private Button chatButton;
	private Button photosButton;
	private Button giftsButton;
	private Button infoButton;

	private TextView photoCountView;
	private SwipeTipFragment swipeTip;
	/**
	 * Static, so it outlives this activity instance within the process. It holds the login that
	 * last saw the swipe tip, so the tip is not shown twice in a row for the same login.
	 */
	private static String lastTipKey;

	/**
	 * Applies a freshly loaded profile only while it is still the current one. If the user has
	 * swiped to another card before the load finished, the ids differ and the result is dropped.
	 * Otherwise the card and the toolbar are both rebound.
	 */
	private void updateUser(UserProfile user) {
		if (user.getUserId() != currentUser.getUserId()) {
			return;
		}
		currentUser = user;
		currentPage.bind(currentUser);
		bindUser(currentUser);
	}

	/**
	 * The list goes into app state rather than the intent. total can be larger than users.size(),
	 * for example 20 loaded out of 100 found. onCreate uses it as the adapter limit, and
	 * onLoadMore fetches the rest.
	 */
	public static void startWithUsers(Context context, ArrayList<UserProfile> users, int position, int total) {
		App.getInstance().getAppState().setUsers(users);

		Intent intent = new Intent(context, UsersGalleryActivity.class);
		positionKey.put(intent, position);
		totalKey.put(intent, total);
		context.startActivity(intent);
	}

	/**
	 * Single-profile mode: the user goes into app state and only its id into the intent; onCreate
	 * resolves it through the app state.
	 */
	public static void startForUser(Context context, UserProfile user) {
		App.getInstance().getAppState().putContact(user);

		Intent intent = new Intent(context, UsersGalleryActivity.class);
		contactIdKey.put(intent, user.getUserId());
		context.startActivity(intent);
	}

	/**
	 * Fills the toolbar from a profile. titleView, subtitleView and the two toggle buttons are
	 * only found in onPostCreate, so this must not run before that.
	 */
	private void bindUser(UserProfile user) {
		titleView.setText(user.getTitle());

		OnlineStatus onlineStatus = user.getOnlineStatus();
		if (onlineStatus != null) {
			onlineStatus.applyToText(titleView);
		}

		// Example: a location of "Paris" and a formatted distance of "3 km" give the subtitle
		// "Paris, 3 km".
		subtitleView.setText(user.getLocation() + ", " + App.getInstance().formatDistance(user.getDistance()));

		likeButton.setChecked(user.isLiked());
		favoriteButton.setChecked(user.isMyFavourite());

		bindPhotoCount(user);
	}

	@Override
	public void onLoadMore(BasePhotoAdapter adapter, int count) {
		// Requests the 30 flirts after the count already shown, with the search preferences. The
		// server's total becomes the adapter limit, so paging stops there.
		Intent intent = getIntent();
		if (intent != null) {
			api.search(session.getSearchPrefs(), null, count, 30, new ActivityCallback(this) {

				@Override
				protected void onSuccess(Request request, Response response) {
					FlirtItem result = (FlirtItem) response;
					int total = result.getTotal();
					List<UserProfile> users = result.getItems();

					// onDestroy nulls the adapter, so a page that arrives after the activity is
					// gone is ignored.
					if (galleryAdapter != null) {
						galleryAdapter.setLimit(total);
						galleryAdapter.addItems(users);
					}
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both sources are read on every launch. The contact lookup uses whatever contactId the
		// intent holds, even in list mode.
		final List<UserProfile> users = App.getInstance().getAppState().getUsers();
		int position = positionKey.get(getIntent());
		final int total = totalKey.get(getIntent());
		long contactId = contactIdKey.get(getIntent());
		UserProfile user = appState.getUser(contactId);

		setContentView(R.layout.user_gallery_activity);

		chatButton = ViewFinder.find(this, R.id.chat_btn);
		giftsButton = ViewFinder.find(this, R.id.gifts_btn);
		photosButton = ViewFinder.find(this, R.id.photos_btn);
		infoButton = ViewFinder.find(this, R.id.info_btn);
		photoCountView = ViewFinder.find(this, R.id.num_photos);

		chatButton.setOnClickListener(new ActionClickListener(busy) {

			@Override
			public void onGuardedClick(View v) {
				App.getInstance().getAppState().setChatOpened(true);
				UserActivity.startWithUser(UsersGalleryActivity.this, currentUser, UserActivity.Screen.CHAT);
			}
		});

		giftsButton.setOnClickListener(new ActionClickListener(busy) {

			@Override
			public void onGuardedClick(View v) {
				UserActivity.startWithUser(UsersGalleryActivity.this, currentUser, UserActivity.Screen.GIVE_GIFT);
			}
		});

		photosButton.setOnClickListener(new ActionClickListener(busy) {

			@Override
			public void onGuardedClick(View v) {
				UserActivity.startWithUser(UsersGalleryActivity.this, currentUser, UserActivity.Screen.PHOTOS);

			}
		});

		infoButton.setOnClickListener(new ActionClickListener(busy) {

			@Override
			public void onGuardedClick(View v) {
				UserActivity.startWithUser(UsersGalleryActivity.this, currentUser, UserActivity.Screen.DETAILS);

			}
		});

		pager = ViewFinder.find(this, R.id.users_pager);
		pager.setPageMargin(ResourceUtils.dpToPx(getResources(), 16));

		// A resolved contact wins over the stored list and is shown alone with a limit of 1. The
		// list is used only when no contact was found.
		if (user != null) {
			galleryAdapter = new ProfileGalleryAdapter(getLayoutInflater(), Collections.singletonList(user));
			galleryAdapter.setLimit(1);
		} else if (users != null) {
			galleryAdapter = new ProfileGalleryAdapter(getLayoutInflater(), users);
			galleryAdapter.setLimit(total);
		}

		// Neither a contact nor a list was found in app state, so there is nothing to page
		// through. The user is sent to the login/registration screen and this activity ends before
		// any further setup.
		if (galleryAdapter == null) {
			LogRegActivity.start(this);
			finish();
			return;
		} else {
			galleryAdapter.setActivity(this);
			pager.setAdapter(galleryAdapter);

		}

		pager.setCurrentItem(position);

		swipeTip = (SwipeTipFragment) getSupportFragmentManager().findFragmentById(R.id.swipe_tip);

		// The stored count and lastTipKey together limit the hint. For example, with a count of 2
		// and a new login, the tip plays and the count becomes 3, so it never shows again.
		int numSwipeTips = app.getNumUserSwipeTips();
		String currentLogin = app.getLogin();

		// The swipe hint is shown only when browsing a list, at most three times and once per login
		boolean hasContact = user != null;
		boolean noTipCounts = numSwipeTips >= 3;
		boolean sameLogin = TextUtils.equals(currentLogin, lastTipKey);

		if (hasContact || noTipCounts || sameLogin) {
			swipeTip.hide();
		} else {
			swipeTip.loadAnimations();
			app.setNumUserSwipeTips(numSwipeTips + 1);
			lastTipKey = currentLogin;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.users_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Breaks the adapter's links back to this activity and its card holders, and marks it gone
		// for pending callbacks.
		if (galleryAdapter != null) {
			galleryAdapter.setActivity(null);
			galleryAdapter.clearHolders();
			galleryAdapter = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (currentUser != null) {
			if (id == R.id.block) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog text follows the current blacklist flag, so the same menu item both
				// blocks and unblocks.
				if (!currentUser.isInBlackList()) {
					builder.setTitle(R.string.block_lbl);
					builder.setMessage(R.string.block_msg);
				} else {
					builder.setTitle(R.string.unblock_lbl);
					builder.setMessage(R.string.unblock_msg);
				}

				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (currentUser.isInBlackList()) {
							api.unblockUser(currentUser.getUserId(), new ActivityCallback(UsersGalleryActivity.this));
						} else {
							api.blockUser(currentUser.getUserId(), new ActivityCallback(UsersGalleryActivity.this));
						}
						// The local flag flips right after the request is sent, without waiting
						// for the reply. onPrepareOptionsMenu reads it for the next menu title.
						currentUser.toggleBlackList();
					}
				});
				builder.setNegativeButton(R.string.no, null);
				builder.create().show();
			} else if (id == R.id.complain) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.report_choose_title);
				builder.setItems(R.array.report_reasons, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Row 0 of the reasons list sends nothing. Row n sends reportReasons[n -
						// 1], so row 1 maps to the first reason.
						if (which > 0) {
							api.reportUser(currentUser.getUserId(), reportReasons[which - 1], new ActivityCallback(UsersGalleryActivity.this));
						}
					}
				});
				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}

		// Handled or not, the item is always passed on and the superclass's answer is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The built-in title is hidden because the custom title and subtitle views inside the
		// toolbar take its place. Those views are looked up below.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		titleView = ViewFinder.find(toolbar, R.id.title);
		subtitleView = ViewFinder.find(toolbar, R.id.subtitle);
		
		favoriteButton = ViewFinder.find(toolbar, R.id.favorite_btn);
		favoriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is toggled by hand, and its new state is compared to the model. Only
				// a real change sends a request. The model is updated right away, without waiting
				// for the server.
				Checkable checkable = (Checkable) v;
				checkable.toggle();
				boolean checked = checkable.isChecked();

				if (currentUser.isMyFavourite() == checked) {
					return;
				}

				if (checked) {
					api.addFavourite(currentUser.getUserId(), new ActivityCallback(UsersGalleryActivity.this));
					// Only adding a favourite shows a notification. Removing one just sends the
					// request.
					String message = getResources().getString(R.string.added_to_favorites_format, currentUser.getName());
					showTextNotification(currentUser, message);
				} else {
					api.removeFavourite(currentUser.getUserId(), new ActivityCallback(UsersGalleryActivity.this));
				}
				currentUser.setMyFavourite(checked);

			}
		});

		likeButton = ViewFinder.find(toolbar, R.id.like_btn);
		likeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Checkable checkable = (Checkable) v;
				checkable.toggle();
				boolean checked = checkable.isChecked();
				// Same pattern as the favourite button. If the toggled state already matches
				// isLiked, no request is sent.
				if (currentUser.isLiked() == checked) {
					return;
				}

				if (checked) {
					api.likeUser(currentUser.getUserId(), new ActivityCallback(UsersGalleryActivity.this));
				} else {
					api.unlikeUser(currentUser.getUserId(), new ActivityCallback(UsersGalleryActivity.this));
				}

				currentUser.setLiked(checked);

			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (currentUser != null) {
			MenuItem blockAction = menu.findItem(R.id.block);
			if (currentUser.isInBlackList()) {
				blockAction.setTitle(R.string.unblock_lbl);
			} else {
				blockAction.setTitle(R.string.block_lbl);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped until setCurrentPage has run. Afterwards it re-reads the current profile's flags
		// and photo count into the toolbar each time the screen returns.
		if (currentPage != null && currentUser != null) {
			bindUser(currentUser);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		swipeTip.animate(hasFocus);
	}

	/**
	 * Makes the given card and profile the current ones. It clears the busy guard and wires the
	 * card's VIP and premium views. It then binds the toolbar and fills in the full profile,
	 * either from memory or from one extended-profile request.
	 */
	public void setCurrentPage(int index, final UserProfile user, ProfileCardHolder page) {
		logDebug("setCurrenPage: " + index + " page: " + page + " rating: " + user.getVoteRating());
		clearBusy();
		currentPage = page;
		currentUser = user;

		currentPage.getVipView().setOnClickListener(new ActionClickListener(busy) {

			@Override
			public void onGuardedClick(View v) {
				LookAtMeActivity.start(UsersGalleryActivity.this);
			}
		});

		currentPage.getPremiumView().setOnClickListener(new ActionClickListener(busy) {

			@Override
			public void onGuardedClick(View view) {
				// Shadows the field: this is the logged-in user from the session, not the profile on the
				// card.
				UserProfile currentUser = session.getCurrentUser();
				PremiumActivity.start(UsersGalleryActivity.this, currentUser.isPremium(), R.string.premium_header_other);
			}
		});

		bindUser(currentUser);

		// Load the full profile once, then refresh the page if it is still shown
		if (!user.isFavourite()) {
			api.loadExtendedProfile(user, 6, new ActivityCallback(this) {

				@Override
				protected void onSuccess(Request request, Response response) {
					UserResponse userResult = (UserResponse) response;
					UserProfile tmpUser = userResult.getUser();
					// The loaded copy gets the flag tested above, so if this same object is passed
					// in again, no request is made.
					tmpUser.setFavourite(true);
					updateUser(tmpUser);
				}
			});
		} else {
			// Already full, so it is applied directly. updateUser's id check passes because
			// currentUser was just set to this profile.
			updateUser(user);
		}

		app.maybeShowAd(this);
	}

	/**
	 * The photos icon goes in the top drawable slot, so it sits above the button text. The counter
	 * shows the profile's photo count.
	 */
	public void bindPhotoCount(UserProfile user) {
		setCounterText(photoCountView, user.getPhotosCount());
		photosButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.d5_photos, 0, 0);
	}
}
