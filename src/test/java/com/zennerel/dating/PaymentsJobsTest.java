/*
 * Drives points, premium, paywalls, free points and ads through the app's screens under
 * Robolectric against the BackendServer from AppDriver.server(). Each test starts a fresh account
 * on the search screen via newUser and may install a TestStore so the app's billing has a store
 * that sells. Tests check both the screens and the server's records through StorePurchases. The
 * server refuses purchases until a test calls StorePurchases.accept(server, true); the @After step
 * removes the store and turns acceptance off again, so each test starts unpaid. Shared helpers
 * click through screens, find shown dialogs and poll the looper for a condition.
 */
package com.zennerel.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.TestStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import api.Gender;
import api.model.PopupData;
import api.model.ProductPlan;
import api.model.ServiceProduct;
import api.model.UserProfile;
import app.attrs.AdManager;
import backend.BackendServer;
import backend.StorePurchases;

/** Points, premium, paywalls, free points and ads, run through the screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsJobsTest {

    private BackendServer server;

    @Before
    public void backend() throws Exception {
        server = AppDriver.server();
    }

    @After
    public void unpaid() {
        // Removes the store and turns acceptance off so the next test starts without billing and
        // with purchases refused.
        TestStore.remove();
        StorePurchases.accept(server, false);
    }

    /** A new account (the Facebook stand-in's token is new in each test) on the search screen. */
    static Activity newUser() {
        // Clears any token left over from an earlier test before the login screen launches.
        com.facebook.AccessToken.setCurrentAccessToken(null);
        LogRegActivity screen = AppDriver.launch(LogRegActivity.class);
        // The place is set on the app before the login, as the profile tests do with setLocation.
        Location here = new Location("test");
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        screen.app.setLocation(here);
        // WOMAN and a fixed birth date, given in epoch milliseconds, go with the login; the
        // returned activity is whatever the login started.
        new PurchaseFlow(screen, true, true, false).loginWithFacebook(Gender.WOMAN, new java.util.Date(700000000000L));
        return AppDriver.follow(screen, 2500);
    }

    /** A store that sells, behind the billing stand-in, reached by the app's billing from now on. */
    static TestStore paidStore() {
        // The object from getLocationHelper is the one tests later ask to queryPurchases;
        // connecting it after install makes it reach this store.
        TestStore store = TestStore.install();
        App.getInstance().getLocationHelper().connect(App.getInstance());
        return store;
    }

    /** Back on the search screen opens the menu. */
    static Activity menu(Activity search) {
        // Back from the search screen starts the menu, which follow returns.
        search.onBackPressed();
        return AppDriver.follow(search, 800);
    }

    static Activity click(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        return AppDriver.follow(screen, 800);
    }

    static String texts(Activity screen) {
        return AppDriver.visibleTexts(screen.getWindow().getDecorView());
    }

    /** The dialog on show that holds the given view, latest first, or null. */
    static Dialog dialogWith(int viewId) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Runs the looper until the condition holds, for up to 3 s. */
    static boolean await(java.util.function.BooleanSupplier condition) {
        // At most 30 rounds of idle(100), stopping early once the condition holds; the final check
        // returns the result so callers can assert on it.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            AppDriver.idle(100);
        }
        return condition.getAsBoolean();
    }

    static PopupData popup(String json) throws Exception {
        // Parses the given JSON into PopupData so tests can show popups without the server sending
        // them.
        PopupData data = new PopupData();
        data.parseJson(new JSONObject(json));
        return data;
    }

    static UserProfile me() {
        return App.getInstance().getSessionState().getUser();
    }

    @Test
    public void theMoneyScreenListsThePackagesAndTheUnpaidStoreCreditsNothing() {
        Activity menu = menu(newUser());
        Activity money = click(menu, R.id.money_btn);
        String shown = texts(money);
        assertTrue(shown, shown.contains("0 points") && shown.contains("600 points")
                && shown.contains("+100 bonus points") && shown.contains("$4.99"));
        View pack = money.findViewById(R.id.content).findViewWithTag("points_600");
        assertEquals(View.VISIBLE, pack.findViewById(R.id.plan).getVisibility());

        pack.findViewById(R.id.price).performClick();
        // Without an installed TestStore, buying reports billing not supported; the balance stays
        // 0 on screen and on the server.
        assertEquals(money.getString(R.string.billing_not_supported), StartTest.snackbar(money));
        AppDriver.idle(300);
        assertTrue(texts(money).contains("0 points"));
        assertEquals(0, StorePurchases.points(server, me().getUserId()));
    }

    @Test
    public void aStorePurchaseIsCreditedAndConsumedOnlyOnceTheServerAcceptsIt() throws Exception {
        TestStore store = paidStore();
        Activity money = click(menu(newUser()), R.id.money_btn);
        // The server still refuses purchases, so the store's purchase stays open (not consumed)
        // and no points appear.
        money.findViewById(R.id.content).findViewWithTag("points_600").performClick();
        AppDriver.idle(500);
        assertEquals("the server refused: nothing consumed", 1, store.open.size());
        assertTrue(texts(money).contains("0 points"));

        // Once the server accepts, asking for purchases again resends the open one; it is credited
        // and only then consumed, moving from open to finished.
        StorePurchases.accept(server, true);
        App.getInstance().getLocationHelper().queryPurchases();
        AppDriver.idle(500);
        assertTrue(store.open.isEmpty());
        assertEquals(1, store.finished.size());
        assertTrue(texts(money), texts(money).contains("600 points"));
        assertEquals(600, StorePurchases.points(server, me().getUserId()));

        // The money screen started again for oneself; buying points_100 gives 600 + 100 = 700 on
        // screen and in the session balance.
        MoneyActivity.start(money, me());
        money = AppDriver.follow(money, 800);
        money.findViewById(R.id.content).findViewWithTag("points_100").performClick();
        AppDriver.idle(1000);
        assertTrue("the balance after the server's event too", texts(money).contains("700 points")
                && App.getInstance().getSessionState().getBalance() == 700);

        // Buying for another user: the money screen opened with Maria's profile credits her 100
        // points, while the buyer's 700 stay.
        long mariaId = StorePurchases.userId(server, "maria@example.com");
        int hers = StorePurchases.points(server, mariaId);
        UserProfile maria = new UserProfile();
        maria.parseJson(new JSONObject().put("@userId", mariaId).put("@name", "Maria"));
        MoneyActivity.start(money, maria);
        Activity forHer = AppDriver.follow(money, 1000);
        assertFalse("the free-points row is for oneself", texts(forHer).contains("Free points"));
        forHer.findViewById(R.id.content).findViewWithTag("points_100").performClick();
        AppDriver.idle(500);
        assertEquals(hers + 100, StorePurchases.points(server, mariaId));
        assertEquals(700, StorePurchases.points(server, me().getUserId()));
    }

    @Test
    public void premiumListsThePlansTheSubscribeOfferStartsOneAndAnActivePlanShowsOnlyTheHeader() {
        TestStore store = paidStore();
        // Acceptance is on from the start, so the subscribe offer shown after login can complete
        // its purchase.
        StorePurchases.accept(server, true);
        Activity search = newUser();
        // The offer is the shown dialog holding R.id.container, which lists 2 plans with noads_1m
        // first.
        Dialog offer = dialogWith(R.id.container);
        ViewGroup plans = offer.findViewById(R.id.container);
        assertEquals(me().getName(), ((TextView) offer.findViewById(R.id.name)).getText().toString());
        assertEquals(2, plans.getChildCount());
        assertEquals("noads_1m", ((ProductPlan) plans.getChildAt(0).getTag()).getProductId());
        plans.getChildAt(0).findViewById(R.id.button).performClick();
        assertFalse(offer.isShowing());
        assertTrue("the ad-free plan is bought", await(() -> me().isAdFree()));

        Activity menu = menu(search);
        Activity premium = click(menu, R.id.premium_btn);
        String shown = texts(premium);
        assertTrue(shown, shown.contains(premium.getString(R.string.premium_header_off))
                && shown.contains("$9.99 per month") && shown.contains("$24.99 for 3 months") && shown.contains("-16%"));
        premium.findViewById(R.id.content).findViewWithTag("premium_1m").performClick();
        assertTrue("the server's premium reaches the profile", await(() -> me().isPremium()));
        // Two purchases have been consumed: the ad-free plan and premium_1m.
        assertEquals(2, store.finished.size());

        MenuActivity.start(premium);
        Activity active = click(AppDriver.follow(premium, 800), R.id.premium_btn);
        assertTrue(texts(active).contains(active.getString(R.string.premium_header_on)));
        // With premium active the screen shows the on-header and no plan rows at all.
        assertEquals(0, ((ViewGroup) active.findViewById(R.id.content)).getChildCount());
    }

    /** The paywall row whose tag is of the given kind: a plan (true) or a service paid in points. */
    static View row(Dialog paywall, boolean plan) {
        // Only the list's current child views are checked; the first match wins, and rows whose
        // tag is not a ServiceProduct are skipped.
        ListView list = paywall.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof ServiceProduct && (tag instanceof ProductPlan) == plan) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aPaywallAskedForBeforeTheSessionTokenOpensOnceTheTokenArrives() throws Exception {
        FragmentActivity search = (FragmentActivity) newUser();
        // Clears the private sessionId by reflection, so the session has no token while the guests
        // destination is pending and the activity pauses and resumes.
        java.lang.reflect.Field id = app.attrs.SessionManager.class.getDeclaredField("sessionId");
        id.setAccessible(true);
        Object token = id.get(App.getInstance().getSessionState());
        id.set(App.getInstance().getSessionState(), null);
        App.getInstance().getAppState().setPendingDestination("guests");
        AppDriver.controller(search).pause().resume();
        AppDriver.idle(200);
        // Restoring the token must let the postponed paywall open; the payments fragment has to
        // appear within await's limit.
        id.set(App.getInstance().getSessionState(), token);
        assertTrue(await(() -> search.getSupportFragmentManager().findFragmentByTag("payments") != null));
    }

    @Test
    public void aPaywallShowsWhoIsBehindItSendsTheShortToBuyPointsAndUnlocksOnceOrdered() {
        TestStore store = paidStore();
        BaseActivity search = (BaseActivity) newUser();
        UserProfile visited = me();
        // Logs in as olga and loads the first account's profile, which records one visit to it.
        AppUtils.openPurchaseWithLinks(search, "olga@example.com", "demo123", true, true, false);
        search = (BaseActivity) AppDriver.follow(search, 2500);
        App.getApiClient().loadProfile(visited, new ActivityCallback(search));
        AppDriver.idle(300);
        // Logging in again through the same flow, without clearing the token, returns to the first
        // account, which now has one visitor.
        new PurchaseFlow(search, true, true, false).loginWithFacebook(null, null);
        search = (BaseActivity) AppDriver.follow(search, 2500);

        // the new visit makes the search screen offer the visitors' paywall by itself
        Dialog paywall = ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag("payments")).getDialog();
        String shown = AppDriver.visibleTexts(paywall.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Your visitors") && shown.contains("1 people visited your profile")
                && shown.contains("1 month for 50 points") && shown.contains("1 month: $1.99"));
        ViewGroup avatars = paywall.findViewById(R.id.avatars_container);
        // One visitor means only the first avatar slot is visible.
        assertEquals(View.VISIBLE, avatars.getChildAt(0).getVisibility());
        assertEquals(View.GONE, avatars.getChildAt(1).getVisibility());
        // The plan row goes to the store; with acceptance still off it stays open, one purchase in
        // store.open.
        row(paywall, true).performClick();
        AppDriver.idle(300);
        assertEquals("the plan went to the store", 1, store.open.size());
        StorePurchases.accept(server, true);
        paywall.findViewById(R.id.premium_btn).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // With no points yet, the points row leads to the money screen asking for 50.
        row(paywall, false).performClick();
        Activity money = AppDriver.follow(search, 800);
        assertTrue(texts(money), texts(money).contains("You need 50 points for this. Buy more?"));
        money.findViewById(R.id.content).findViewWithTag("points_600").performClick();
        AppDriver.idle(500);

        MenuActivity.start(money);
        Activity menu = AppDriver.follow(money, 800);
        menu.findViewById(R.id.visitors_group).performClick();
        AppDriver.idle(100);
        paywall = ((DialogFragment) ((FragmentActivity) menu).getSupportFragmentManager().findFragmentByTag("payments")).getDialog();
        // With 600 points the points row now asks for confirmation instead of opening the money
        // screen.
        row(paywall, false).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1 month for 50 points", shadowOf(confirm).getMessage().toString());
        assertFalse(me().isViewGuests());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        // Confirming unlocks guests in the session at once, and the server balance becomes 600 -
        // 50 = 550.
        assertTrue("unlocked at once", me().isViewGuests());
        assertTrue(await(() -> StorePurchases.points(server, me().getUserId()) == 550));
        assertFalse(paywall.isShowing());

        // a look-at-me bid: the rules above the bids, no premium offer, shown as pending at once
        Activity lookAtMe = click(menu, R.id.look_at_me);
        lookAtMe.findViewById(R.id.bet_btn).performClick();
        AppDriver.idle(100);
        Dialog bids = ((DialogFragment) ((FragmentActivity) lookAtMe).getSupportFragmentManager().findFragmentByTag("payments")).getDialog();
        shown = AppDriver.visibleTexts(bids.getWindow().getDecorView());
        assertTrue(shown, shown.contains("The more points you bid") && shown.contains("The leader bid"));
        assertNull(bids.findViewById(R.id.premium_btn));
        row(bids, false).performClick();
        AlertDialog bid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lookAtMe.getString(R.string.buy_service_feature_me), shadowOf(bid).getTitle().toString());
        bid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        // The 10-point bid shows as the current bid straight away; the server balance drops to 550
        // - 10 = 540.
        assertEquals("10 points", ((TextView) lookAtMe.findViewById(R.id.bet)).getText().toString());
        assertTrue(await(() -> StorePurchases.points(server, me().getUserId()) == 540));

        MenuActivity.start(lookAtMe);
        menu = AppDriver.follow(lookAtMe, 800);
        menu.findViewById(R.id.visitors_group).performClick();
        // With guests unlocked, the visitors entry starts GuestsActivity instead of a paywall.
        assertEquals(GuestsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFreePointsPopupsShowTheirOffersAndTheOfferWallHasNoneWithoutItsService() throws Exception {
        BaseActivity search = (BaseActivity) newUser();
        // A freePoints popup: message and button texts come from the JSON, and yes opens @link and
        // closes the dialog.
        search.showPopup(popup("{\"@type\":\"freePoints\",\"@message\":\"Invite your friends for points\","
                + "\"@yesText\":\"Invite\",\"@noText\":\"Later\",\"@link\":\"http://127.0.0.1/invite\"}"));
        AppDriver.idle(100);
        Dialog free = dialogWith(R.id.yes_btn);
        assertEquals("Invite your friends for points", ((TextView) free.findViewById(R.id.message)).getText().toString());
        assertEquals("Later", ((TextView) free.findViewById(R.id.no_btn)).getText().toString());
        free.findViewById(R.id.yes_btn).performClick();
        assertEquals("http://127.0.0.1/invite", shadowOf(search).getNextStartedActivity().getDataString());
        assertFalse(free.isShowing());

        // An offerwall popup with two actions: the header uses the first offer's count and title,
        // and each row opens its own link.
        search.showPopup(popup("{\"@type\":\"offerwall\",\"action\":[{\"@title\":\"Puzzles\","
                + "\"@link\":\"http://127.0.0.1/puzzles\",\"@count\":20},"
                + "{\"@title\":\"Chess\",\"@link\":\"http://127.0.0.1/chess\",\"@count\":30}]}"));
        AppDriver.idle(100);
        Dialog wall = dialogWith(R.id.ad_title);
        assertEquals("Get 20 free points", ((TextView) wall.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Install Puzzles", ((TextView) wall.findViewById(R.id.ad_message)).getText().toString());
        ((ViewGroup) wall.findViewById(R.id.content)).getChildAt(1).performClick();
        assertEquals("each offer opens its own link", "http://127.0.0.1/chess",
                shadowOf(search).getNextStartedActivity().getDataString());
        assertFalse(wall.isShowing());

        // The menu shows the free-points button; the money screen then lists a Free points row
        // first, whose price opens nothing here: the activity stays and no offer-wall dialog
        // appears.
        Activity menu = menu(search);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.free_points_btn).getVisibility());
        menu.findViewById(R.id.free_points_btn).performClick();
        Activity money = click(menu, R.id.money_btn);
        assertTrue(texts(money).contains("Free points"));
        ((ViewGroup) money.findViewById(R.id.content)).getChildAt(0).findViewById(R.id.price).performClick();
        AppDriver.idle(200);
        assertEquals("no offers to show", money, AppDriver.follow(money, 300));
        assertNull(dialogWith(R.id.ad_title));
    }

    /** The app's ads, seen from the test: what reached them. */
    static class AdsSeen extends AdManager {
        boolean consent;
        int interstitials;

        @Override
        public void updateConsent() {
            consent = true;
            super.updateConsent();
        }

        @Override
        public void showInterstitial(Activity activity) {
            interstitials++;
            super.showInterstitial(activity);
        }
    }

    /**
     * Twelve calls to maybeShowAd, the count that produced one interstitial earlier in the test.
     */
    static void twelveScreens(Activity screen) {
        for (int i = 1; i <= 12; i++) {
            App.getInstance().maybeShowAd(screen);
        }
    }

    @Test
    public void adsStartOnConsentAndShowEveryTwelfthScreenAndBannersOnlyToThoseWhoHaveNotPaid() throws Exception {
        AdsSeen ads = new AdsSeen();
        // Replaced by reflection before newUser, so the login's consent step reaches this
        // instance.
        java.lang.reflect.Field field = App.class.getDeclaredField("adManager");
        field.setAccessible(true);
        field.set(App.getInstance(), ads);
        Activity search = newUser();
        assertTrue("consent reached the ads", ads.consent);

        // The count is 0 before each of the 12 calls and 1 after the loop, so only the twelfth
        // call shows an interstitial.
        for (int i = 1; i <= 12; i++) {
            assertEquals(0, ads.interstitials);
            App.getInstance().maybeShowAd(search);
        }
        assertEquals(1, ads.interstitials);

        Activity feed = click(menu(search), R.id.flirtbuzz_btn);
        assertEquals("asked for, no fill", View.GONE, feed.findViewById(R.id.ad_banner_appodeal).getVisibility());
        androidx.viewpager.widget.ViewPager tabs = AppDriver.find(feed.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class);
        ListView all = AppDriver.find(tabs.getChildAt(1), ListView.class);
        // Position 3, the 4th row of the second tab's list, is a native ad row; with no ad fill
        // its title stays hidden.
        View fourth = all.getAdapter().getView(3, null, all);
        assertTrue("a native row every 10 from the 4th", fourth instanceof NativeAdRowView);
        assertEquals("no fill", View.GONE, fourth.findViewById(R.id.title).getVisibility());

        // A premium user gets no interstitial over another twelve screens, and a newly started
        // feed leaves the banner visible as laid out.
        me().setPremium(true);
        twelveScreens(search);
        assertEquals("none for premium", 1, ads.interstitials);
        NewsfeedActivity.start(feed);
        Activity paidFeed = AppDriver.follow(feed, 800);
        assertEquals("not asked for", View.VISIBLE, paidFeed.findViewById(R.id.ad_banner_appodeal).getVisibility());

        me().setPremium(false);
        // With premium off again, the @adHidden user setting also keeps interstitials at 1.
        App.getInstance().getSessionState().getUserSettings().parseJson(new JSONObject().put("@adHidden", true));
        twelveScreens(search);
        assertEquals("none where the server hides ads", 1, ads.interstitials);
    }
}
