/*
 * Hosts the main three-tab search screen and routes pending navigation requests. On each resume, a
 * logged-out user is first sent to login. Otherwise the destination and contact id left in the
 * shared app state are consumed and handed to openDestination, which may instead pick a random
 * paid list to advertise. Screens that need a purchased right go through requestView. It shows the
 * payment dialog at once or, while the session id is still missing, hands off to a RetryThread.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import args.BooleanArgument;
import app.attrs.OrderType;
import app.attrs.SearchDialogFragment;
import app.attrs.SubscribeDialog;
import api.model.PollEvent;
import api.model.UserProfile;
import util.ViewFinder;

public class FlirtsActivity extends BaseActivity {
    private static final BooleanArgument paymentPopupKey = new BooleanArgument("paymentPopupShown");

    /**
     * Set once the random payment popup has chosen a destination, so it fires at most once per
     * instance. It is written in onSaveInstanceState and read back in onCreate.
     */
    private boolean paymentPopupShown;

    private static class TabAdapter extends FragmentStatePagerAdapter {
        /**
         * tabIds and tabTitles are parallel arrays. Index i gives both the id passed to
         * FlirtsFragment and the title resource, so they must keep the same length and order.
         */
        static final String[] tabIds = {"default", "new", "topLiked"};
        static final int[] tabTitles =
                {R.string.search_default, R.string.search_new, R.string.search_top};
        private final Resources resources;

        TabAdapter(final FragmentManager fm, final Resources resources) {
            super(fm);
            this.resources = resources;
        }

        @Override
        public int getCount() {
            return tabIds.length;
        }

        @Override
        public Fragment getItem(final int position) {
            final String tabId = tabIds[position];
            return FlirtsFragment.newInstance(tabId);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return resources.getString(tabTitles[position]);
        }
    }

    /**
     * Opens the screen named by destination. The contact id is used only for contacts, and unknown
     * names reach the default case and do nothing.
     */
    private void openDestination(final String destination, final long pendingContactId,
                                 final UserProfile userProfile) {
        String pendingDestination = destination;
        final boolean paymentsOn = session.getConfig() != null && session.getConfig().isRandomPaymentPopupEnabled();
        // The random popup only replaces an empty destination, so an explicit request always wins.
        // Example: 2 followers, 0 likers, 5 guests and none of those rights bought give the
        // candidates followers and guests. One is chosen at random, and the switch below then
        // opens the payment dialog for it.
        if (paymentsOn && !paymentPopupShown && TextUtils.isEmpty(pendingDestination)) {
            final List<String> items = new ArrayList<String>(3);
            if (session.getFollowersCount() > 0 && !userProfile.isViewWhoFavMe()) { // followers
                items.add("followers");
            }
            if (session.getLikersCount() > 0 && !userProfile.isViewLikers()) { // likers
                items.add("likers");
            }
            if (session.getGuestsCount() > 0 && !userProfile.isViewGuests()) {
                items.add("guests");
            }
            if (items.size() > 0) {
                final Random random = new Random();
                pendingDestination = items.get(random.nextInt(items.size()));
                paymentPopupShown = true;
            }
        }
        // The emptiness check also keeps a null string out of the switch, where it would throw.
        if (!TextUtils.isEmpty(pendingDestination)) {
            switch (pendingDestination) {
                case "lookatme": {
                    LookAtMeActivity.start(this);
                    appState.setLookAtMeChanged(true);
                    break;
                }
                case "followers": {
                    if (userProfile.isViewWhoFavMe()) {
                        WhoFavoriteMeActivity.start(this);
                    } else {
                        requestView(OrderType.VIEW_FAV_ME);
                    }
                    break;
                }
                case "favourites": {
                    FavoritesActivity.start(this);
                    appState.setNeedsRefresh(true);
                    break;
                }
                case "likers": {
                    if (userProfile.isViewLikers()) {
                        LikersActivity.start(this);
                    } else {
                        requestView(OrderType.VIEW_LIKERS);
                    }
                    break;
                }
                case "guests": {
                    if (userProfile.isViewGuests()) {
                        GuestsActivity.start(this);
                    } else {
                        requestView(OrderType.VIEW_GUESTS);
                    }
                    break;
                }
                case "encLikers": {
                    if (userProfile.isViewWhoLikesMe()) {
                        WantDateLikesActivity.start(this);
                    } else {
                        requestView(OrderType.VIEW_LIKES_ME_WANT_DATE);
                    }
                    break;
                }
                case "encMatches": {
                    WantDateListActivity.start(this);
                    break;
                }
                case "contacts": {
                    // A non-zero contact id opens that user's chat directly; zero falls back to
                    // the chat list.
                    if (pendingContactId != 0) {
                        UserActivity.start(this, pendingContactId,  UserActivity.Screen.CHAT);
                    } else {
                        ChatsListActivity.start(this);
                    }
                    break;
                }
                case "profile": {
                    ProfileActivity.start(this);
                    break;
                }
                case "money": {
                    MoneyActivity.start(this, userProfile);
                    break;
                }
                case "gifts": {
                    ViewGiftsActivity.start(this, userProfile);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * The flirts argument becomes the pending-payment flag that onResume turns into a
     * SubscribeDialog.
     */
    public static void start(final Context context, final boolean flirts) {
        App.getInstance().getAppState().setPendingPayment(flirts);
        if (context instanceof LogoActivity) {
            ((LogoActivity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        final Intent intent = new Intent(context, FlirtsActivity.class);
        // CLEAR_TOP removes activities above an existing instance. When flirts is false,
        // SINGLE_TOP is added so that instance is reused through onNewIntent instead of being
        // recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!flirts) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    private void requestView(final OrderType orderType) {
        // Shows nothing once the activity is inactive or finishing.
        if (!isActive() || isFinishing()) {
            return;
        }
        // Without a session token yet, keep retrying on a background thread
        if (session.getSessionId() != null) {
            PaymentsDialog.show(this, orderType);
        } else {
            new RetryThread(this, orderType).start();
        }
    }

    @Override
    protected void setUnreadCount(final int unreadCount) {
        super.setUnreadCount(unreadCount);
    }

    @Override
    protected void handleNotification(final PollEvent event) {
        super.handleNotification(event);
    }

    @Override
    public void onBackPressed() {
        // Back opens the menu screen instead of finishing this activity.
        MenuActivity.start(this);
    }

    // ******************** Activity ********************

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flirts_activity);
        // Restores the popup flag so that recreation does not show the random popup a second time.
        if (savedInstanceState != null) {
            paymentPopupShown = paymentPopupKey.get(savedInstanceState);
        }
        final ViewPager pager = ViewFinder.findView(this, R.id.fragment_pager);
        {
            final FragmentManager fm = getSupportFragmentManager();
            pager.setAdapter(new TabAdapter(fm, this.getResources()));
        }
        final TabLayout tabs = ViewFinder.findView(this, R.id.tabs_group);
        tabs.setupWithViewPager(pager);

        app.getConsentManager().requestConsent(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.flirts_menu, menu);
        return true;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Only replaces the stored intent; routing comes from the app state that onResume reads
        // next.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.search) {
            SearchDialogFragment.show(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        app.getLocationHelper().queryPurchases();

        // A logged-out session leaves for login and stops here, so the pending destination is left
        // unconsumed.
        if (session.isLoggedOut()) {
            LogRegActivity.startWithFlags(this, true, true, false);
            finish();
            return;
        }
        appState.onResume();

        appState.setPendingAction(null);

        final UserProfile userProfile = session.getUserProfile();

        final String pendingDestination = appState.getPendingDestination();
        final long pendingContactId = appState.getPendingContactId();

        // The pending values are cleared before opening, so a later resume does not open the same
        // screen again.
        appState.setPendingDestination(null);
        appState.setPendingContactId(0);
        openDestination(pendingDestination, pendingContactId, userProfile);
        // Shows the subscription dialog once for each request raised by start with flirts set to
        // true.
        if (appState.isPendingPayment()) {
            appState.setPendingPayment(false);
            SubscribeDialog payments = new SubscribeDialog(this);
            payments.bindUser(userProfile);
            payments.show();
        }
        app.getAdManager().bindActivity(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        paymentPopupKey.put(outState, paymentPopupShown);
    }

}
