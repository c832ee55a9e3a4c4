/*
 * Shows one contact's profile screen: a toolbar header with name, online status, location and
 * distance, favourite and like toggles, a navigation fragment of tab buttons, and a content
 * fragment swapped per Screen. Callers launch it with start or startWithUser, which put the
 * contact id and the tab's ordinal in the intent. onCreate finds or creates the UserProfile in app
 * state, onPostCreate wires the toolbar, the navigation fragment and an optional banner ad, then
 * shows the first tab, and onResume redraws the header and may load the extended profile. Chat
 * notifications, read events and back presses go to the ChatFragment while it is the content.
 */
package com.zennerel.dating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appodeal.ads.Appodeal;
import com.google.android.material.internal.CheckableImageButton;

import api.OnlineStatus;
import api.Request;
import api.Response;
import args.IntExtra;
import args.LongArgKey;
import app.attrs.ProfileListener;
import api.model.PollEvent;
import api.model.UserProfile;
import app.response.UserResponse;
import util.ViewFinder;

public class UserActivity extends BaseActivity {

    private static final LongArgKey CONTACT_ID_KEY = new LongArgKey("contactId");
    /**
     * The tab travels as its enum ordinal and is turned back into a Screen in onCreate.
     */
    private static final IntExtra TAB_KEY = new IntExtra("tab");

    private UserProfile user;
    /**
     * Initial tab from the intent; later switches only update contentFragment and the navigation
     * buttons.
     */
    private Screen tab;

    private TextView titleView;
    private TextView subtitleView;
    private CheckableImageButton favoriteButton;
    private CheckableImageButton likeButton;
    private UserNavigationFragment navigationFragment;
    /**
     * Whatever showTab last put in the content container; the instanceof checks below route chat
     * events through it.
     */
    private Fragment contentFragment;

    /**
     * Needs the toolbar views and navigationFragment from onPostCreate, so it runs from onResume
     * and from the profile load callback, both after onPostCreate.
     */
    private void refreshHeader() {
        titleView.setText(user.getTitle());
        OnlineStatus onlineStatus = user.getOnlineStatus();

        if (onlineStatus != null) {
            onlineStatus.applyToText(titleView);
        }

        // Joins location and formatted distance with a comma, e.g. "Paris" and a distance string
        // "3 km" give "Paris, 3 km".
        subtitleView.setText(user.getLocation() + ", " + App.getInstance().formatDistance(user.getDistance()));
        likeButton.setChecked(user.isLiked());
        favoriteButton.setChecked(user.isMyFavourite());

        navigationFragment.bindProfile(user);
    }

    public static void start(Activity activity, long contactId, Screen tab) {
        Intent intent = new Intent(activity, UserActivity.class);
        CONTACT_ID_KEY.put(intent, contactId);
        TAB_KEY.put(intent, tab.ordinal());
        activity.startActivity(intent);
    }

    public static void startWithUser(Activity activity, UserProfile user, Screen tab) {
        // Storing the profile first lets onCreate's getUser lookup find it instead of building an
        // empty profile from the id.
        App.getInstance().getAppState().putContact(user);
        start(activity, user.getUserId(), tab);
    }

    @Override
    protected void onContactReadChat(long userId) {
        // Only the open chat with this same contact refreshes; reads for other contacts are
        // ignored here.
        if (contentFragment instanceof ChatFragment && userId == user.getUserId()) {
            ((ChatFragment) contentFragment).refreshMessages();
        }
    }

    @Override
    protected void handleNotification(final PollEvent event) {
        // A message for this contact while its chat is shown goes straight into the chat; any
        // other event gets the base handling and marks app state for a refresh.
        if (contentFragment instanceof ChatFragment && event.getContactId() == user.getUserId()) {
            ((ChatFragment) contentFragment).onNewMessage(event);
        } else {
            super.handleNotification(event);
            appState.setNeedsRefresh(true);
        }
    }

    @Override
    public void onBackPressed() {
        boolean processed = false;

        // The chat fragment gets the first chance to consume back by closing its menu; the
        // activity goes back only if nothing was closed.
        if (contentFragment instanceof ChatFragment) {
            processed = ((ChatFragment) contentFragment).closeMenuIfOpen();
        }

        if (!processed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_activity);

        Intent intent = getIntent();
        long userId = CONTACT_ID_KEY.get(intent);
        user = appState.getUser(userId);

        // An unknown id gets a profile holding only the id, registered in app state so later
        // lookups return the same object.
        if (user == null) {
            user = new UserProfile(userId);
            appState.putContact(user);
        }

        tab = Screen.values()[TAB_KEY.get(intent)];
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView = ViewFinder.find(toolbar, R.id.title);
        subtitleView = ViewFinder.find(toolbar, R.id.subtitle);

        favoriteButton = ViewFinder.find(toolbar, R.id.favorite_btn);
        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click toggles the button by hand, and the new checked state is compared with
                // the model below.
                Checkable compoundButton = (Checkable) v;
                compoundButton.toggle();
                boolean isChecked = compoundButton.isChecked();

                // No request is sent when the model already matches the button.
                if (user.isMyFavourite() == isChecked) {
                    return;
                }

                if (isChecked) {
                    api.addFavourite(user.getUserId(), new ActivityCallback(UserActivity.this));
                    String text = getResources().getString(R.string.added_to_favorites_format, user.getName());
                    showTextNotification(user, text);
                } else {
                    api.removeFavourite(user.getUserId(), new ActivityCallback(UserActivity.this));
                }

                // The model changes right away, before the server answers.
                user.setMyFavourite(isChecked);
            }

        });

        likeButton = ViewFinder.find(toolbar, R.id.like_btn);
        likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Checkable compoundButton = (Checkable) v;
                compoundButton.toggle();
                boolean isChecked = compoundButton.isChecked();

                // Same pattern as the favourite button: compare with the model, send like or
                // unlike, then update the model without waiting.
                if (user.isLiked() == isChecked) {
                    return;
                }

                if (isChecked) {
                    api.likeUser(user.getUserId(), new ActivityCallback(UserActivity.this));
                } else {
                    api.unlikeUser(user.getUserId(), new ActivityCallback(UserActivity.this));
                }

                user.setLiked(isChecked);
            }

        });

        navigationFragment = (UserNavigationFragment) getSupportFragmentManager().findFragmentById(
                R.id.user_navigation_fragment);
        navigationFragment.bindProfile(user);
        // The navigation buttons share the activity's busy flag with their click guards.
        navigationFragment.bindListeners(user, busy);

        // Missing ad settings make all three flags false, so no banner is shown.
        boolean appodealOn = (session.getAdSettings() != null && session.getAdSettings().isAppodealEnabled());
        boolean isAdsOn = (session.getAdSettings() != null && session.getAdSettings().isAdsVisible());
        boolean isBannersOn = (session.getAdSettings() != null && session.getAdSettings().isChatBannerAdsEnabled());
        // Logged-out users are checked first, so getUser() is not called for them.
        boolean userHasPaid = (!session.isLoggedOut() && session.getUser().isPremium());

        // The banner needs all four: Appodeal on, chat banners on, ads visible, and a user who has
        // not paid.
        if (appodealOn && isBannersOn && !userHasPaid && isAdsOn) {
            Appodeal.setBannerViewId(R.id.ad_banner_appodeal);
            Appodeal.show(this, Appodeal.BANNER_VIEW);
        }

        // Runs last because showTab calls navigationFragment.selectTab, which needs the fragment
        // found above.
        showTab(tab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHeader();

        // The extended profile is requested only while the profile's favourite flag is false.
        if (!user.isFavourite()) {
            api.loadExtendedProfile(user, 6, new ActivityCallback(this, true) {

                @Override
                protected void onSuccess(Request request, Response response) {
                    // This local shadows the field; refreshHeader below still reads the field
                    // user.
                    UserProfile user = ((UserResponse) response).getUser();
                    user.setFavourite(true);
                    refreshHeader();

                    // Only content fragments that implement ProfileListener hear about the loaded
                    // profile.
                    if (contentFragment instanceof ProfileListener) {
                        ((ProfileListener) contentFragment).onProfileLoaded(user);
                    }
                }

            });
        }
    }

    protected void hideContent() {
        // Does nothing once the activity is inactive or finishing; showContent undoes exactly
        // these steps.
        if (!isActive() || isFinishing()) {
            return;
        }

        toolbar.setVisibility(View.GONE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(navigationFragment);
        transaction.commit();
    }

    /**
     * Builds a fresh fragment for the chosen screen and replaces the content container, tagged
     * with the screen's name.
     */
    protected void showTab(Screen tab) {
        if (isFinishing()) {
            return;
        }

        Fragment fragment = null;

        switch (tab) {
            case CHAT:
                fragment = ChatFragment.newInstance(user);
                break;
            case GIVE_GIFT:
                fragment = GiveGiftFragment.newInstance(user);
                break;
            case PHOTOS:
                fragment = PhotoGalleryFragment.newInstance(user);
                break;
            case DETAILS:
                fragment = UserDetailsFragment.newInstance(user);
                break;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fragment, fragment, tab.name());
        transaction.commit();
        // Recorded at once, so chat routing above sees the new fragment even before the
        // transaction executes.
        contentFragment = fragment;
        navigationFragment.selectTab(tab);
        // Called last, after the new tab is in place and its button is marked.
        clearBusy();
    }

    protected void showContent() {
        if (!isActive() || isFinishing()) {
            return;
        }

        toolbar.setVisibility(View.VISIBLE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(navigationFragment);
        transaction.commit();
    }

    public void refreshChat() {
        // Only the chat fragment has a points view; other tabs ignore the call.
        if (contentFragment instanceof ChatFragment) {
            ((ChatFragment) contentFragment).updatePointsView();
        }
    }

    public enum Screen {
        /**
         * Constants are passed by ordinal through the intent, so start and onCreate must agree on
         * this order.
         */
        CHAT, GIVE_GIFT, PHOTOS, DETAILS, PHOTO_FULL
    }

}
