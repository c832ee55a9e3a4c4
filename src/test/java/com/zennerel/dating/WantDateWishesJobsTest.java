/*
 * Tests want-date voting, the who-likes-me and matches lists, and wishes under Robolectric,
 * against the backend that AppDriver.server starts before each test. Each test makes fresh
 * accounts, each on its own ApiClient held in Other, with logins made unique by System.nanoTime.
 * Other users act on the server through call, which fails the test on any error reply. The app is
 * then logged in as one account by menu, and its screens are driven by clicks, dialogs and
 * AppDriver.follow. Accounts stay on the server between tests, so some checks allow for users left
 * by earlier tests.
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
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import api.ApiClient;
import api.ApiUrl;
import api.Gender;
import api.Response;
import api.model.ChatMessage;
import api.model.Wish;
import app.response.MessagesResponse;
import app.response.SessionResponse;
import app.response.WishesResponse;
import app.signup.request.SignupRequest;

/** Want-date (vote, who likes me, matches) and wishes, run as a user runs them against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WantDateWishesJobsTest {

    /** Another user of the server, on a client of its own. */
    static final class Other {
        /**
         * The server address is read from the api.base.url system property when the Other is made,
         * and the client's session stays apart from the app's.
         */
        final ApiClient api = new ApiClient(System.getProperty("api.base.url"), "test-agent", "127.0.0.1");
        String login;
        long id;
    }

    @Before
    public void backend() throws Exception {
        AppDriver.server();
    }

    static Response call(AppDriver.Call call) throws Exception {
        Response reply = AppDriver.call(call);
        // An error reply fails the test with the server's message, so callers can cast the reply
        // to the response type they expect.
        assertFalse(reply.getMessage(), reply.isError());
        return reply;
    }

    static SignupRequest signup(boolean reg, String login, String name, Gender gender) {
        SignupRequest s = new SignupRequest(reg);
        s.setLogin(login);
        s.setPassword("demo123");
        s.setName(name);
        s.setGender(gender);
        // Every signup made here gets the same fixed birthday.
        s.setBirthday(java.sql.Date.valueOf("1992-06-06"));
        return s;
    }

    /** A new account (a woman for the app's user: her first candidate is the demo user Peter). */
    static Other register(String name, Gender gender) throws Exception {
        Other u = new Other();
        // System.nanoTime makes each call's login new, so registering does not reuse an account
        // left by an earlier test or run.
        u.login = name.toLowerCase() + System.nanoTime() + "@mail.test";
        u.id = ((SessionResponse) call(cb -> u.api.register(signup(true, u.login, name, gender), cb))).getUser().getUserId();
        return u;
    }

    static Other peter() throws Exception {
        Other u = new Other();
        u.login = "peter@example.com";
        // The demo user is logged in rather than registered: a SignupRequest built with false and
        // no name or gender is sent as JSON to LOGIN_URL, and the reply's user id is kept.
        u.id = ((SessionResponse) call(cb -> u.api.sendJson(signup(false, u.login, null, null).toJson().toString(),
                ApiUrl.LOGIN_URL, cb))).getUser().getUserId();
        return u;
    }

    /** Logs the app in as the new user and opens the menu, where the want-date screens start. */
    static Activity menu(Other me) {
        LogRegActivity start = AppDriver.launch(LogRegActivity.class);
        // The login starts from LogRegActivity with the account's login and password, and
        // AppDriver.follow gives it 2500 ms to reach the next screen.
        AppUtils.openPurchaseWithLinks(start, me.login, "demo123", true, true, false);
        AppDriver.follow(start, 2500);
        // the server's welcome popup to a new account opens on the screen the login leads to: OK
        for (int i = 0; i < 30 && ShadowDialog.getLatestDialog() == null; i++) {
            // Waits at most 30 times 100 ms; if no dialog shows, the click below fails with a
            // NullPointerException.
            AppDriver.idle(100);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        AppDriver.idle(300);
        // The menu is launched directly once the login has filled the session.
        return AppDriver.launch(MenuActivity.class);
    }

    static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return AppDriver.follow(screen, 1200);
    }

    static String dialogText() {
        AppDriver.idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty string, not null, stands for no showing dialog, so tests assert equality with
        // "" to mean that no popup appeared.
        return d != null && d.isShowing() ? AppDriver.visibleTexts(d.getWindow().getDecorView()) : "";
    }

    static String startedNext(Activity from) {
        // An activity may be started from the screen or from the application context, so both
        // shadows are checked; the short class name carries a leading dot, as in ".MoneyActivity".
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getShortClassName();
    }

    static ListView list(Activity screen) {
        AppDriver.idle(300);
        return AppDriver.find(screen.getWindow().getDecorView(), ListView.class);
    }

    @Test
    public void aYesToSomeoneWhoSaidYesIsAMatchAndTheServersMessageShows() throws Exception {
        Other me = register("Nina", Gender.WOMAN);
        Activity vote = click(menu(me), R.id.want_date);
        assertTrue(vote instanceof WantDateActivity);
        TextView title = vote.findViewById(R.id.title);
        assertEquals("Peter", title.getText().toString());
        assertEquals("no tip without photos", "", dialogText());

        Other peter = peter();
        // The demo user votes yes for this account first, so this account's yes makes a match: the
        // server's match message shows in a dialog and the title moves on to the next candidate.
        call(cb -> peter.api.voteWantDate(me.id, "yes", cb));
        vote.findViewById(R.id.yes_btn).performClick();
        AppDriver.idle(800);
        assertTrue(dialogText(), dialogText().contains("You and Peter want a date with each other!"));
        assertEquals("the next user shows", "John", title.getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();

        // A no only advances to the next candidate and shows no dialog.
        vote.findViewById(R.id.no_btn).performClick();
        AppDriver.idle(800);
        assertEquals("a no gives no message", "", dialogText());
        assertEquals("Alex", title.getText().toString());
    }

    @Test
    public void whoLikesMeIsBehindItsRightAndATapOpensTheProfile() throws Exception {
        Other me = register("Vera", Gender.WOMAN);
        Other peter = peter();
        call(cb -> peter.api.voteWantDate(me.id, "yes", cb));
        Activity matches = click(menu(me), R.id.matches_group);
        assertTrue(matches instanceof WantDateListActivity);

        matches.findViewById(R.id.who_want_date_btn).performClick();
        // Without the right to view likes, the button shows the paywall dialog and starts no
        // activity.
        assertTrue("the paywall", dialogText().contains(matches.getString(R.string.order_view_likes_me_want_date_title)));
        assertNull(startedNext(matches));

        // The right is granted directly on the session's user; after idling, the same button opens
        // WantDateLikesActivity.
        App.getInstance().getSessionState().getUser().setViewWhoLikesMe(true);
        AppDriver.idle(500);
        Activity likes = click(matches, R.id.who_want_date_btn);
        assertTrue(likes instanceof WantDateLikesActivity);
        ListView rows = list(likes);
        assertEquals(1, rows.getCount());
        assertTrue(AppDriver.visibleTexts(rows).contains("Peter"));
        // The only row is the demo user's like, and a click on it opens UsersGalleryActivity.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(".UsersGalleryActivity", startedNext(likes));
    }

    @Test
    public void aMatchWaitsItsDelayAndOpeningItEarlyCostsPoints() throws Exception {
        Other me = register("Lena", Gender.WOMAN);
        Other peter = peter();
        call(cb -> peter.api.voteWantDate(me.id, "yes", cb));
        call(cb -> me.api.voteWantDate(peter.id, "yes", cb));
        Activity matches = click(menu(me), R.id.matches_group);
        ListView rows = list(matches);
        assertEquals(1, rows.getCount());
        // Both yes votes were made moments before, so the match opens in 1400 to 1499 minutes; the
        // pattern allows that range and any whitespace around the row's text.
        assertTrue(AppDriver.visibleTexts(rows), AppDriver.visibleTexts(rows).matches("(?s)\\s*Opens in 14[0-9]{2} minutes\\s*"));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(dialogText(), dialogText().contains("Opening the match costs 10 points"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(300);
        assertEquals("no points: the money screen", ".MoneyActivity", startedNext(matches));
    }

    static String wishes(Other u) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Joins each wish around the user as "owner TYPE;", for example "Dina MOVIE;", so a test
        // can search for one owner's wish of one type.
        for (Object w : ((WishesResponse) call(u.api::loadWishesAround)).getWishes()) {
            sb.append(((Wish) w).getOwner().getName()).append(' ').append(((Wish) w).getType()).append(';');
        }
        return sb.toString();
    }

    /** The row of the given owner's wish. */
    static int row(ListView rows, String owner) {
        for (int i = 0; i < rows.getCount(); i++) {
            // The first row whose wish owner has this name wins; no match throws AssertionError
            // and fails the test.
            if (owner.equals(((Wish) rows.getItemAtPosition(i)).getOwner().getName())) {
                return i;
            }
        }
        throw new AssertionError("no wish of " + owner);
    }

    /** Waits for the count of new wishes around to pass the check, and returns it. */
    static int awaitNotifications(java.util.function.IntPredicate check) {
        // Polls the session's count of new wishes every 100 ms, at most 40 times (about four
        // seconds), then asserts the check on a fresh read.
        for (int i = 0; i < 40 && !check.test(App.getInstance().getSessionState().getNumWishesAround()); i++) {
            AppDriver.idle(100);
        }
        int count = App.getInstance().getSessionState().getNumWishesAround();
        assertTrue("count " + count, check.test(count));
        return count;
    }

    @Test
    public void theWishesAroundShowWithTheirCountdownAndThePushSettingReachesTheServer() throws Exception {
        Other oleg = register("Oleg", Gender.MAN);
        call(cb -> oleg.api.addWish(Wish.WishDraft.MOVIE, cb));
        Other me = register("Irina", Gender.WOMAN);
        Activity menu = menu(me);
        // The other user's new wish must already count as new for this session once the login is
        // done.
        assertTrue(App.getInstance().getSessionState().getNumWishesAround() > 0);

        DeepLinkHandler.openDeepLink((BaseActivity) menu, "meet24://notifications", null);
        ActivityController<WishesActivity> screen =
                Robolectric.buildActivity(WishesActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        ListView rows = list(screen.get());
        // The row is scrolled into view first; a ListView has children only for visible rows, so
        // the child index is the adapter position minus the first visible position.
        rows.setSelection(row(rows, "Oleg"));
        AppDriver.idle(300);
        WishItem item = (WishItem) rows.getChildAt(row(rows, "Oleg") - rows.getFirstVisiblePosition());
        assertTrue(AppDriver.visibleTexts(item).contains("Oleg: See a movie"));
        TextView timer = item.findViewById(R.id.wish_timer).findViewById(R.id.text);
        // The wish was just made, so its 24-hour countdown reads 23:59 and some seconds.
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("23:59:[0-5][0-9]"));
        assertEquals("the screen takes the count of new wishes", 0, App.getInstance().getSessionState().getNumWishesAround());

        android.widget.CheckedTextView notify = screen.get().findViewById(R.id.notify_checkbox);
        assertTrue(notify.isChecked());
        // By the time the screen is paused and stopped, the unchecked setting must be on the
        // server; a fresh login from a new client reads it back from the server's config.
        notify.performClick();
        screen.pause().stop();
        AppDriver.idle(500);
        SessionResponse again = (SessionResponse) call(cb -> new Other().api.sendJson(
                signup(false, me.login, null, null).toJson().toString(), ApiUrl.LOGIN_URL, cb));
        assertTrue(again.getConfig().isNewWishAroundPushesDisabled());
    }

    @Test
    public void aWishIsMadeForTheConfiguredHoursAndCanBeCancelled() throws Exception {
        Other me = register("Dina", Gender.WOMAN);
        Other ivan = register("Ivan", Gender.MAN);
        menu(me);
        WishesActivity screen = AppDriver.launch(WishesActivity.class);
        TextView header = screen.findViewById(R.id.header);
        // The option tagged "3" must open the confirm dialog for the movie wish.
        screen.findViewById(R.id.select_wish_container).findViewWithTag("3").performClick();
        assertTrue(dialogText(), dialogText().contains("Make the wish \"See a movie\" for 24 hours?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        AppDriver.idle(500);
        assertEquals("Your wish: See a movie", header.getText().toString());
        // Another account reads the wishes around it from the server, proving the wish was stored,
        // and after the cancel that it is gone.
        assertTrue(wishes(ivan).contains("Dina MOVIE;"));

        screen.findViewById(R.id.cancel).performClick();
        assertTrue(dialogText(), dialogText().contains("Cancel your wish \"See a movie\"?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        AppDriver.idle(500);
        assertEquals("What do you want to do today?", header.getText().toString());
        assertFalse(wishes(ivan).contains("Dina "));
    }

    @Test
    public void joiningAWishOpensTheChatAndNewAndRemovedWishesArriveLive() throws Exception {
        // A poll the app gave up (its screen paused) stays held on the stand-in and may take the
        // next events; held a second only, such polls are over before the wishes change.
        java.lang.reflect.Field hold = backend.BackendServer.class.getDeclaredField("pollHoldMillis");
        // The field is private, so it is read and changed by reflection; finally restores the old
        // hold, so later tests run with the usual hold even when this one fails.
        hold.setAccessible(true);
        long held = hold.getLong(AppDriver.server());
        hold.setLong(AppDriver.server(), 1000);
        try {
            joinAndLive();
        } finally {
            hold.setLong(AppDriver.server(), held);
        }
    }

    private void joinAndLive() throws Exception {
        Other pavel = register("Pavel", Gender.MAN);
        call(cb -> pavel.api.addWish(Wish.WishDraft.WALK, cb));
        Other me = register("Sofia", Gender.WOMAN);
        menu(me);
        WishesActivity screen = AppDriver.launch(WishesActivity.class);
        ListView rows = list(screen);
        rows.performItemClick(null, row(rows, "Pavel"), 0);
        assertTrue(dialogText(), dialogText().contains("Join Pavel: Take a walk?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        // Confirming the join leads to UserActivity, whose texts state the join.
        Activity chat = AppDriver.follow(screen, 1500);
        assertTrue(chat instanceof UserActivity);
        assertTrue(AppDriver.visibleTexts(chat.getWindow().getDecorView()).contains("You want to join the wish of Pavel: Take a walk"));
        // The owner's own client loads the chat from the server, and its first item must be marked
        // as a walk wish message.
        ChatMessage sent = (ChatMessage) ((MessagesResponse) call(cb -> pavel.api.loadChatMessages(me.id, 0, 20, cb))).getItems().get(0);
        assertTrue(sent.isWishWalk());

        assertEquals("seen on the wishes screen", 0, App.getInstance().getSessionState().getNumWishesAround());
        // the apps of earlier tests still poll for their users, who are near Pavel too, and count
        // into this app's session: the count rises and falls by at least one
        call(pavel.api::removeWish);
        // The removal is given time to reach the app before the new wish is added.
        AppDriver.idle(1200);
        call(cb -> pavel.api.addWish(Wish.WishDraft.EAT, cb));
        awaitNotifications(n -> n > 0);
        AppDriver.idle(500);
        // The count is read once it has settled after the new wish, and the removal must bring it
        // below that value rather than to a fixed number.
        int around = App.getInstance().getSessionState().getNumWishesAround();
        call(pavel.api::removeWish);
        awaitNotifications(n -> n < around);
    }
}
