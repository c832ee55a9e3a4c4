/*
 * Robolectric tests of the menu and the lists it opens, run against the backend server:
 * registering users and making them act on the server, then walking the app's screens. user()
 * registers a person and places them in city 200; menu() logs in through the app's own login
 * screen and steps back from search to the menu; reach() follows started screens until a wanted
 * type appears. started(), paywall(), rows() and loaded() read what a click opened, which order
 * type a paywall carries, and what a list shows. bidders() fills look-at-me with sixteen ranked
 * bids, and its static flag lets later calls skip the creation.
 */
package com.zennerel.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.attrs.OrderType;

/** The menu and the lists it opens: favourites, guests, likers, look-at-me, the newsfeed. */
@RunWith(RobolectricTestRunner.class)
public class MenuListsJobsTest {

    @Before
    public void backend() throws Exception {
        // Prepares the backend before each test.
        AppDriver.server();
    }

    /**
     * Visitor accounts shared by several tests.
     */
    static final String PAUL = "paul.visitor@example.com", JACK = "jack.visitor@example.com";

    /** A woman (a man with gender 1) of the server, registered when new, in Berlin; returns the id. */
    static long user(String email, String name, int gender) throws Exception {
        // Registers the user, then moves them to city 200 through the server's location call.
        long id = AppDriver.register(email, name, gender);
        AppDriver.as(email, "location/updateLocation", "cityId=200");
        return id;
    }

    /** Follows the screens the app opens until one of the given type shows (at most 20 s). */
    static <T extends Activity> T reach(Activity from, Class<T> type) {
        // Takes up to 40 steps of 500 ms each (20 s); if the type is never reached, the cast below
        // throws ClassCastException.
        for (int i = 0; i < 40 && !type.isInstance(from); i++) {
            from = AppDriver.follow(from, 500);
        }
        return type.cast(from);
    }

    /** Logs the user in through the app's own login flow and goes Back from search to the menu. */
    static MenuActivity menu(String email) {
        LogRegActivity start = AppDriver.launch(LogRegActivity.class);
        // Every account in these tests uses the password demo123.
        AppUtils.openPurchaseWithLinks(start, email, "demo123", true, true, false);
        Activity flirts = reach(start, FlirtsActivity.class);
        // Login ends on the flirts screen, and Back from there is what opens the menu.
        flirts.onBackPressed();
        return reach(flirts, MenuActivity.class);
    }

    /** The screen the activity (or the app) started last, or null. */
    static String started(Activity a) {
        // Looks first at an intent started from the application context, then at one started by
        // the activity; reading an intent also consumes it.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        i = i == null ? shadowOf(a).getNextStartedActivity() : i;
        // Strips the leading dot of the short name, e.g. ".FlirtsActivity" becomes
        // "FlirtsActivity".
        return i == null ? null : i.getComponent().getShortClassName().substring(1);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the paywall's order type then shown (and closes it), or null. */
    static OrderType paywall(FragmentActivity a, View v) {
        v.performClick();
        AppDriver.idle(300);
        // The paywall is the fragment tagged "payments"; null means the click opened none.
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("payments");
        if (d == null) {
            return null;
        }
        // Dismissed so a later click can show a fresh paywall.
        d.dismissAllowingStateLoss();
        AppDriver.idle(100);
        // The shown service is read back from the dialog's arguments.
        return (OrderType) PaymentsDialog.SERVICE_ARG.get(d.getArguments());
    }

    @Test
    public void theMenuOpensEachScreenShowsCountersLiveAndLogsOutOnBackTwice() throws Exception {
        long me = user("menuvera@example.com", "Vera", 0);
        // Peter adds, likes, views and messages Vera once each, so each menu counter reads 1.
        AppDriver.as("peter@example.com", "favourites/add", "userId=" + me);
        AppDriver.as("peter@example.com", "userlike/like", "userId=" + me);
        AppDriver.as("peter@example.com", "users/getProfile", "userId=" + me);
        AppDriver.as("peter@example.com", "contacts/sendMessage", "contactId=" + me + "&message=Hi");
        MenuActivity menu = menu("menuvera@example.com");

        assertTrue(text(menu, R.id.name).startsWith("Vera, "));
        assertEquals("1", text(menu, R.id.unread_msgs));
        assertEquals("1", text(menu, R.id.num_followers));
        assertEquals("1", text(menu, R.id.num_likers));
        assertEquals("1", text(menu, R.id.num_visitors));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.want_date).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.free_points_btn).getVisibility());
        assertEquals("settings are for Facebook logins", View.GONE, menu.findViewById(R.id.settings).getVisibility());
        // Marking the login as a Facebook one and refreshing the views brings the settings button
        // back.
        menu.app.setFbLogin();
        menu.refreshViews();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.settings).getVisibility());
        // Each menu view with the short name of the screen its click must start; the avatar and
        // the name both open the profile.
        Object[][] buttons = {{R.id.flirts, "FlirtsActivity"}, {R.id.chats, "ChatsListActivity"},
                {R.id.favorites, "FavoritesActivity"}, {R.id.look_at_me, "LookAtMeActivity"},
                {R.id.flirtbuzz_btn, "NewsfeedActivity"}, {R.id.want_date, "WantDateActivity"},
                {R.id.premium_btn, "PremiumActivity"}, {R.id.money_btn, "MoneyActivity"}, {R.id.settings, "SettingsActivity"},
                {R.id.avatar, "ProfileActivity"}, {R.id.name, "ProfileActivity"},
                {R.id.matches_group, "WantDateListActivity"}};
        for (Object[] b : buttons) {
            menu.findViewById((Integer) b[0]).performClick();
            assertEquals(b[1], started(menu));
            // menu.busy is cleared after each button so every click in the table starts from the
            // same state.
            menu.busy.set(false);
        }
        // Without the bought services, the follower, liker and visitor groups each open the
        // paywall with their own order type.
        assertEquals(OrderType.VIEW_FAV_ME, paywall(menu, menu.findViewById(R.id.followers_group)));
        assertEquals(OrderType.VIEW_LIKERS, paywall(menu, menu.findViewById(R.id.likers_group)));
        assertEquals(OrderType.VIEW_GUESTS, paywall(menu, menu.findViewById(R.id.visitors_group)));

        AppDriver.as("john@example.com", "favourites/add", "userId=" + me);
        // Waits up to 5 s for a live counters event to raise the followers count to 2.
        for (int i = 0; i < 50 && !"2".equals(text(menu, R.id.num_followers)); i++) {
            AppDriver.idle(100);
        }
        assertEquals("a live counters event", "2", text(menu, R.id.num_followers));
        int unreadBuzz = Integer.parseInt(text(menu, R.id.unread_buzzs));
        // Registering a new man is expected to add one unread buzz; the loop waits up to 5 s for
        // the count to change.
        user("menulive@example.com", "Live", 1);
        for (int i = 0; i < 50 && Integer.parseInt(text(menu, R.id.unread_buzzs)) == unreadBuzz; i++) {
            AppDriver.idle(100);
        }
        assertEquals("a new buzz", unreadBuzz + 1, Integer.parseInt(text(menu, R.id.unread_buzzs)));

        // The first Back only shows the exit snackbar and starts nothing; the second logs out and
        // returns to the login screen.
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.back_exit_message), StartTest.snackbar(menu));
        assertNull(started(menu));
        menu.onBackPressed();
        assertTrue(AppDriver.follow(menu, 500) instanceof LogRegActivity);
        assertTrue(App.getInstance().getSessionState().isLoggedOut());
    }

    /** The row views a list shows now, by their texts. */
    static java.util.List<String> rows(android.widget.ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Joins a row's visible texts into one line, e.g. "Jack\n  25\nNew" becomes "Jack | 25
            // | New".
            out.add(AppDriver.visibleTexts(list.getChildAt(i)).trim().replaceAll("\\s*\n\\s*", " | "));
        }
        return out;
    }

    static android.widget.ListView list(Activity a) {
        // Lets the screen load for 300 ms, then takes the first ListView in its window.
        AppDriver.idle(300);
        return AppDriver.find(a.getWindow().getDecorView(), android.widget.ListView.class);
    }

    /** Waits until the list holds at least n rows (or 10 s pass). */
    static android.widget.Adapter loaded(android.widget.ListView list, int n) {
        // Footer rows are left out of the count; the wait lasts up to 50 × 200 ms and returns the
        // adapter even if n is never reached, so callers assert the count.
        for (int i = 0; i < 50 && list.getAdapter().getCount() - list.getFooterViewsCount() < n; i++) {
            AppDriver.idle(200);
        }
        return list.getAdapter();
    }

    @Test
    public void favouritesListTwentyAPageOpenProfilesAndWhoFavouritedMeIsPaid() throws Exception {
        bidders();
        long me = user("favkate@example.com", "Kate", 0);
        user(PAUL, "Paul", 1);
        MenuActivity menu = menu("favkate@example.com");
        menu.findViewById(R.id.favorites).performClick();
        FavoritesActivity favourites = reach(menu, FavoritesActivity.class);
        AppDriver.idle(500);
        // With no favourites, the empty view shows its message and a button that opens search.
        assertEquals("You have no favourites yet. Find someone you like! | Find people",
                AppDriver.visibleTexts(favourites.findViewById(android.R.id.empty)).trim().replaceAll("\\s*\n\\s*", " | "));
        favourites.findViewById(R.id.empty_btn).performClick();
        assertEquals("FlirtsActivity", started(favourites));

        // Kate adds user ids 1 to 79; the true total is read from the server afterwards.
        for (long id = 1; id < 80; id++) {
            AppDriver.as("favkate@example.com", "favourites/add", "userId=" + id);
        }
        AppDriver.as(PAUL, "favourites/add", "userId=" + me);
        menu.busy.set(false);
        menu.findViewById(R.id.favorites).performClick();
        favourites = reach(menu, FavoritesActivity.class);
        android.widget.ListView list = list(favourites);
        // Reads the server's total for Kate's favourites out of the response, e.g. text holding
        // "@total":35 gives 35.
        int total = Integer.parseInt(AppDriver.as("favkate@example.com", "favourites/getList", "page=1&perPage=1")
                .replaceAll(".*\"@total\":(\\d+).*", "$1"));
        assertTrue(total > 20);
        // The first page holds 20 people plus one footer row.
        assertEquals(20, loaded(list, 20).getCount() - 1);
        // Scrolling to the last row of the first page loads the rest, until every favourite the
        // server counts is in the list.
        list.setSelection(19);
        assertEquals(total, loaded(list, total).getCount() - list.getFooterViewsCount());
        list.setSelection(0);
        AppDriver.idle(200);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("UsersGalleryActivity", started(favourites));

        View whoAddedMe = favourites.findViewById(R.id.who_fav_me_btn);
        assertEquals(OrderType.VIEW_FAV_ME, paywall(favourites, whoAddedMe));
        favourites.busy.set(false);
        // Granting viewWhoFavMe in the session lets the same button open the list instead of the
        // paywall.
        favourites.session.getUser().setViewWhoFavMe(true);
        whoAddedMe.performClick();
        WhoFavoriteMeActivity who = reach(favourites, WhoFavoriteMeActivity.class);
        assertTrue(rows(list(who)).toString(), rows(list(who)).get(0).contains("Paul"));
    }

    @Test
    public void guestsLikersAndWhoAddedMeOpenWhenBoughtWithTheNewestMarkedNew() throws Exception {
        long me = user("statsnina@example.com", "Nina", 0);
        user(PAUL, "Paul", 1);
        user(JACK, "Jack", 1);
        // For each kind of visit, Paul acts, Nina then reads the list, and Jack acts after that,
        // so only Jack's entry is newer than her last look.
        for (String[] call : new String[][]{{"users/getProfile", "guests/getList"}, {"userlike/like", "userlike/getLikers"},
                {"favourites/add", "favourites/getWhoFavMe"}}) {
            AppDriver.as(PAUL, call[0], "userId=" + me);
            AppDriver.as("statsnina@example.com", call[1], "page=1&perPage=20");
            AppDriver.as(JACK, call[0], "userId=" + me);
        }
        MenuActivity menu = menu("statsnina@example.com");
        // The three services are granted in the session so the menu groups open their lists.
        menu.session.getUser().setViewGuests(true);
        menu.session.getUser().setViewLikers(true);
        menu.session.getUser().setViewWhoFavMe(true);
        Object[][] stats = {{R.id.visitors_group, GuestsActivity.class}, {R.id.likers_group, LikersActivity.class},
                {R.id.followers_group, WhoFavoriteMeActivity.class}};
        for (Object[] stat : stats) {
            menu.busy.set(false);
            menu.findViewById((Integer) stat[0]).performClick();
            Activity screen = reach(menu, (Class<? extends Activity>) stat[1]);
            android.widget.ListView list = list(screen);
            loaded(list, 2);
            AppDriver.idle(300);
            java.util.List<String> rows = rows(list);
            // Jack, the newest, comes first and ends with the New mark; Paul follows without it.
            assertTrue(rows.toString(), rows.get(0).startsWith("Jack") && rows.get(0).endsWith("New"));
            assertTrue(rows.toString(), rows.get(1).contains("Paul") && !rows.get(1).endsWith("New"));
            list.performItemClick(list.getChildAt(1), 1, 1);
            assertEquals("UsersGalleryActivity", started(screen));
        }
    }

    /**
     * The user buys 100 points through the server's store-purchase check (which only a test turns
     * on) and orders the look-at-me bid with that service id (9: 10 points, 10: 50, 11: 100).
     */
    static void bid(String email, int service) throws Exception {
        // The store-purchase check accepts purchases only around this call and is switched off
        // again even if it fails.
        backend.StorePurchases.accept(AppDriver.server(), true);
        try {
            // The email doubles as the purchase token, so each user's token differs.
            AppDriver.as(email, "money/addAndroidV3", "productId=points_100&purchaseToken=" + email);
        } finally {
            backend.StorePurchases.accept(AppDriver.server(), false);
        }
        AppDriver.as(email, "money/order", "id=" + service);
    }

    /**
     * Set once the bidders exist; bidders() does nothing while it is true.
     */
    private static boolean bidders;

    /** Sixteen women bid in look-at-me, the first the most. */
    static void bidders() throws Exception {
        for (int i = 0; i < 16 && !bidders; i++) {
            // Emails run from bidder a to bidder p, sixteen in all.
            String email = "bidder" + (char) ('a' + i) + "@example.com";
            user(email, "Bidder", 0);
            // Service 11 for the first bidder, 10 for the next three and 9 for the other twelve,
            // so the first ranks highest.
            bid(email, i == 0 ? 11 : i < 4 ? 10 : 9);
        }
        bidders = true;
    }

    @Test
    public void lookAtMeRanksBidsFifteenAPageTopThreeBigAndTheBetButtonsOpenThePaywall() throws Exception {
        bidders();
        user("lookgreta@example.com", "Greta", 0);
        MenuActivity menu = menu("lookgreta@example.com");
        menu.findViewById(R.id.look_at_me).performClick();
        LookAtMeActivity screen = reach(menu, LookAtMeActivity.class);
        android.widget.ListView list = list(screen);
        loaded(list, 1);
        app.attrs.LookAtMeAdapter adapter = (app.attrs.LookAtMeAdapter)
                ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first 15 people form rows of 1, 2, then 3 each: 1 + 2 + 12, which is two rows plus
        // four rows of three, six rows in all.
        assertEquals("rows of 1, 2, then 3 of the first 15", 2 + 4, adapter.getCount());
        android.view.ViewGroup top = (android.view.ViewGroup) list.getChildAt(0);
        android.view.ViewGroup second = (android.view.ViewGroup) list.getChildAt(1);
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        assertEquals(1, top.getChildCount());
        // The top row's avatar spans the screen width and each avatar in the second row half of
        // it.
        assertEquals(width, ((LookAtMeItem) top.getChildAt(0)).getAvatarView().getLayoutParams().width);
        assertEquals(2, second.getChildCount());
        assertEquals(width / 2, ((LookAtMeItem) second.getChildAt(0)).getAvatarView().getLayoutParams().width);
        api.model.UserProfile first = (api.model.UserProfile) adapter.getItem(0);
        assertTrue(first.getRating() >= ((api.model.UserProfile) adapter.getItem(1)).getRating());
        assertTrue(AppDriver.visibleTexts(top), AppDriver.visibleTexts(top).contains(first.getRating() + " points"));
        // Selecting the last row asks for the next page; up to 10 s is allowed for the adapter to
        // grow past six rows.
        list.setSelection(adapter.getCount() - 1);
        AppDriver.idle(300);
        for (int i = 0; i < 50 && adapter.getCount() == 6; i++) {
            AppDriver.idle(200);
        }
        assertTrue("the next page", adapter.getCount() > 6);
        top.getChildAt(0).performClick();
        assertEquals("UsersGalleryActivity", started(screen));

        // With no bid of her own the bet panel stays hidden and the bet button opens the
        // look-at-me paywall.
        assertEquals(View.GONE, screen.findViewById(R.id.bet_panel).getVisibility());
        assertEquals(OrderType.LOOK_AT_ME, paywall(screen, screen.findViewById(R.id.bet_btn)));

        // After Greta's 10-point bid the reopened screen shows it as pending, hides the bet button
        // and offers raising it through the same paywall.
        bid("lookgreta@example.com", 9);
        menu.busy.set(false);
        menu.findViewById(R.id.look_at_me).performClick();
        screen = reach(menu, LookAtMeActivity.class);
        for (int i = 0; i < 50 && screen.findViewById(R.id.bet_panel).getVisibility() != View.VISIBLE; i++) {
            AppDriver.idle(200);
        }
        assertEquals("my pending bid", "10 points", text(screen, R.id.bet));
        assertEquals(View.GONE, screen.findViewById(R.id.bet_btn).getVisibility());
        assertEquals(OrderType.LOOK_AT_ME, paywall(screen, screen.findViewById(R.id.add_bet_btn)));
    }

    @Test
    public void newsfeedTabsPageTwentyResetUnreadShowAdRowsAndATapFollowsTheLinkOrOpensTheProfile() throws Exception {
        bidders();
        long me = user("feedfred@example.com", "Fred", 1);
        MenuActivity menu = menu("feedfred@example.com");
        // The many earlier registrations leave more than 20 unread buzzes; opening the feed resets
        // the count to 0.
        assertTrue(Integer.parseInt(text(menu, R.id.unread_buzzs)) > 20);
        menu.findViewById(R.id.flirtbuzz_btn).performClick();
        NewsfeedActivity feed = reach(menu, NewsfeedActivity.class);
        assertEquals(0, feed.session.getUnreadFlirtBuzzCount());
        assertEquals("the banner's place without an ad", View.GONE, feed.findViewById(R.id.ad_banner_appodeal).getVisibility());
        com.google.android.material.tabs.TabLayout tabs = feed.findViewById(R.id.tabs_group);
        assertEquals("Photos", tabs.getTabAt(0).getText());
        assertEquals("Everyone", tabs.getTabAt(1).getText());

        java.util.List<NewsfeedFragment> pages = new java.util.ArrayList<>();
        for (androidx.fragment.app.Fragment f : feed.getSupportFragmentManager().getFragments()) {
            pages.add((NewsfeedFragment) f);
        }
        android.widget.ListView photos = pages.get(0).getView().findViewById(android.R.id.list);
        android.widget.ListView all = pages.get(1).getView().findViewById(android.R.id.list);
        android.widget.Adapter onlyPhotos = loaded(photos, 1);
        // On the Photos tab every row except the last is an add-photo event.
        for (int i = 0; i < onlyPhotos.getCount() - 1; i++) {
            assertTrue(((api.model.BuzzEvent) onlyPhotos.getItem(i)).isAddPhoto());
        }
        app.attrs.BuzzListAdapter adapter = (app.attrs.BuzzListAdapter)
                ((android.widget.HeaderViewListAdapter) loaded(all, 20)).getWrappedAdapter();
        assertEquals(20, adapter.getCount());
        // Position 3 is an ad row wrapping an ordinary buzz item; with no ad filled its title
        // stays hidden.
        NativeAdRowView adRow = (NativeAdRowView) adapter.getView(3, null, all);
        assertTrue(adRow.getContent() instanceof BuzzListItem);
        assertEquals("no ad filled", View.GONE, adRow.findViewById(R.id.title).getVisibility());
        // Selecting the last row loads a further page.
        all.setSelection(19);
        AppDriver.idle(300);
        assertTrue("the next page", loaded(all, 21).getCount() > 21);
        TextView badge = pages.get(1).getView().findViewById(R.id.when);
        // A fling shows the date badge with some text.
        adapter.onScrollStateChanged(all, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(badge.getText().length() > 0);

        // Finds the first look-at-me leader event and the first registration by someone other than
        // Fred.
        int leader = -1, reg = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            api.model.BuzzEvent e = (api.model.BuzzEvent) adapter.getItem(i);
            leader = e.isLookAtMeLeader() && leader < 0 ? i : leader;
            reg = e.isReg() && e.getUser().getUserId() != me && reg < 0 ? i : reg;
        }
        // The registration opens that user's profile and the leader event opens look-at-me.
        all.performItemClick(null, reg, reg);
        assertEquals("UsersGalleryActivity", started(feed));
        all.performItemClick(null, leader, leader);
        assertEquals("LookAtMeActivity", started(feed));
    }
}
