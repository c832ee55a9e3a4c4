/*
 * Robolectric tests that drive the app's search, card gallery, profile, like and favourite, block
 * and report, photo comment, private photo and gift screens against a backend server. Each test
 * sets the server up in two ways: it registers users over HTTP through call and register, and it
 * reads the server's own objects by reflection through field, serverUser, id and has. The screen
 * helpers build on each other: login fixes the device location and signs in, gallery lays out the
 * search grid and taps its first cell, and profile swipes that gallery to a named card and presses
 * one of its buttons. Every user registered in a test is kept in fresh with its session cookie and
 * is removed after the test.
 */
package com.zennerel.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.edmodo.rangebar.RangeBar;
import com.google.android.material.tabs.TabLayout;
import com.zennerel.backend.models.Image;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import api.model.UserProfile;
import backend.BackendServer;

/** Search, the profile cards, others' profiles, likes, favourites, blocking, photo comments, gifts. */
@RunWith(RobolectricTestRunner.class)
public class SearchProfileJobsTest {

    /**
     * Set before each test from AppDriver.server(); the tests read its private fields (users,
     * visits, reports) by reflection to check what the app's requests did.
     */
    private BackendServer server;
    /** Users a test registers on the server itself (not through the app), and their session cookies. */
    private final Map<Long, String> fresh = new HashMap<>();

    /**
     * Runs before each test, so every test reads the server that AppDriver hands out at that
     * moment.
     */
    @Before
    public void backend() throws Exception {
        server = AppDriver.server();
    }

    @After
    public void removeFreshUsers() throws Exception {
        // Each removal is sent with that user's own session cookie; the empty body means the
        // request goes out form-encoded.
        for (String cookie : fresh.values()) {
            call("users/removeAccount", cookie, "");
        }
    }

    // ---- the backend stand-in, reached over HTTP or read directly ----

    private String cookie;

    /**
     * POSTs body to the REST method under the base URL from the api.base.url system property and
     * returns the reply text. The content type is JSON when the body starts with "{" and
     * form-encoded otherwise. As a side effect it overwrites the cookie field with the reply's
     * Set-Cookie header, which is null when the server sends none, so a caller that needs the
     * cookie must read it before the next call.
     */
    private String call(String method, String session, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base.url") + "/app/rest/" + method).openConnection();
        c.setDoOutput(true);
        // Registration and login send JSON objects; the comment, gift and account calls send
        // key=value pairs, and this check picks the header for each.
        c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        if (session != null) {
            c.setRequestProperty("Cookie", session);
        }
        // With setDoOutput(true), opening the output stream turns the request into a POST.
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // HttpURLConnection throws an IOException here when the server answers with an error
        // status, so a refused call fails the test.
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Read after the reply so that it holds this call's session cookie, which register picks
        // up right away.
        cookie = c.getHeaderField("Set-Cookie");
        return reply;
    }

    /** Registers a user (password secret1) on the server and returns the user's id. */
    private long register(String name, int gender) throws Exception {
        // The login is the lowercased name with dots for spaces plus System.nanoTime(), so the
        // same name can be registered many times; "Pat Ab" becomes "pat.ab" followed by the nano
        // time and the fixed test domain.
        String login = name.replace(' ', '.').toLowerCase() + System.nanoTime() + "@test.example";
        JSONObject reply = new JSONObject(call("users/registration", null, "{\"reg\":{\"login\":\"" + login
                + "\",\"password\":\"secret1\",\"name\":\"" + name + "\",\"gender\":" + gender + ",\"birthday\":\"1990-01-01\"}}"));
        // The registration reply holds a user object whose "@userId" is the new id.
        long id = reply.getJSONObject("user").getLong("@userId");
        // Only the part before the first ";" is kept, the name=value pair, so the attributes after
        // it are not sent back as part of a Cookie header.
        fresh.put(id, cookie.split(";")[0]);
        // Lets a test sign in through the app as the user it just registered, since the generated
        // login is not returned.
        lastLogin = login;
        return id;
    }

    private String lastLogin;

    /** More women than one search page holds. */
    private void registerWomen(int count) throws Exception {
        // Names run in two letters of base 26: i = 0 gives "Pat Aa", i = 27 gives "Pat Bb" and i =
        // 30 gives "Pat Be". Gender 0 is the one these tests use for women.
        for (int i = 0; i < count; i++) {
            register("Pat " + (char) ('A' + i / 26) + (char) ('a' + i % 26), 0);
        }
    }

    /**
     * Reads a field declared on the object's own class, not one inherited from a superclass, and
     * casts it without a check to whatever type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The server's record of the demo user with this name. */
    private Object serverUser(String name) throws Exception {
        // Takes the first user in the server's users map whose name matches and whose removed flag
        // is false, so accounts removed by earlier tests are skipped.
        for (Object u : ((Map<Long, Object>) field(server, "users")).values()) {
            if (name.equals(field(u, "name")) && !(Boolean) field(u, "removed")) {
                return u;
            }
        }
        // An unknown name fails the test, with the name as the message.
        throw new AssertionError(name);
    }

    private long id(String name) throws Exception {
        return field(serverUser(name), "id");
    }

    private boolean has(String who, String set, String whom) throws Exception {
        // set names one of the user's id collections on the server, such as liked, blocked or
        // favourites, and the check is whether it holds the other user's id.
        return ((Collection<Long>) field(serverUser(who), set)).contains(id(whom));
    }

    // ---- the app's screens ----

    static Activity login(String email, String password) {
        // The location is set before the login screen starts, because the distances on the cards
        // are measured from this Berlin position.
        android.location.Location berlin = new android.location.Location("test");
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.40);
        App.getInstance().setLocation(berlin);
        LogRegActivity start = AppDriver.launch(LogRegActivity.class);
        AppUtils.openPurchaseWithLinks(start, email, password, true, true, false);
        // Returns the screen that AppDriver.follow reaches from the login screen once the sign-in
        // goes through.
        return AppDriver.follow(start, 3000);
    }

    static void layout(Activity a) {
        View v = a.getWindow().getDecorView();
        // Forces an exact 480 by 800 measure and layout of the whole window, so the lists and
        // grids have child views the tests can find and click.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    static RecyclerView grid(Activity flirts) {
        ViewPager pager = flirts.findViewById(R.id.fragment_pager);
        // The RecyclerView inside the pager page that is showing, which is the grid of the
        // selected tab.
        return AppDriver.find(pager.getChildAt(pager.getCurrentItem()), RecyclerView.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Peter's search grid, a tap on its first cell, and the gallery of cards it opens. */
    static Activity gallery(String email, String password) {
        Activity flirts = login(email, password);
        layout(flirts);
        // Child 0 is the first laid-out cell, so the gallery opens at the first search result.
        grid(flirts).getChildAt(0).performClick();
        return AppDriver.follow(flirts, 1500);
    }

    static void swipeTo(Activity gallery, String name) {
        ViewPager pager = gallery.findViewById(R.id.users_pager);
        // Steps through the pages in order. A title must start with the name plus a comma, so
        // asking for "Ann" would not stop on a card titled "Anna, ...".
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            AppDriver.idle(50);
            if (text(gallery, R.id.title).startsWith(name + ",")) {
                // Gives the chosen card time to settle before the caller presses its buttons.
                AppDriver.idle(300);
                return;
            }
        }
        throw new AssertionError("no card of " + name);
    }

    /** The profile screen of a user, opened from the gallery's bottom button. */
    static Activity profile(String name, int button) {
        // Always signs in as the first demo user, so every profile is seen from that account.
        Activity gallery = gallery("peter@example.com", "demo123");
        swipeTo(gallery, name);
        gallery.findViewById(button).performClick();
        Activity user = AppDriver.follow(gallery, 1500);
        layout(user);
        return user;
    }

    /** The rows a paged list holds, without its loading row. */
    static int rows(ListView list) {
        // Paged lists wrap their adapter in a HeaderViewListAdapter once the loading row is added,
        // and counting the wrapped adapter leaves that row out; the cast fails on a list without
        // such a row.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static AlertDialog dialog() {
        // Waits briefly so a dialog opened by a click exists before Robolectric's latest one is
        // taken.
        AppDriver.idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm() {
        // Presses the positive button of the latest dialog, the confirming answer, and waits for
        // the request it sends.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(300);
    }

    // ---- 1. search ----

    @Test
    public void searchShowsThreeTabsOfUsersPagedOnScrollAndATapOpensTheirCards() throws Exception {
        // 31 new women plus the demo users are more than the 30 users that fit on one page, so a
        // second page exists.
        registerWomen(31);
        // Signing Anna in over HTTP makes her the most recently active user, which puts her first
        // in the grid.
        call("users/login", null, "{\"user\":{\"login\":\"anna@example.com\",\"password\":\"demo123\"}}");
        Activity flirts = login("peter@example.com", "demo123");
        TabLayout tabs = flirts.findViewById(R.id.tabs_group);
        assertEquals("Everyone New Top liked", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        layout(flirts);
        RecyclerView grid = grid(flirts);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The adapter holds exactly one page until the user scrolls.
        assertEquals("one page", 30, grid.getAdapter().getItemCount());
        View fifth = grid.findViewHolderForAdapterPosition(4).itemView;
        // Position 4 is an ad slot; with no ad loaded, the slot wraps an ordinary user cell.
        assertTrue("an ad cell; with no fill, the plain cell shows",
                fifth instanceof NativeAdRowView && ((NativeAdRowView) fifth).getContent() instanceof UserGridItem);
        assertEquals("Anna, who has a photo, was active last", "Anna", ((UserProfile) SearchProfileJobsTest.<List<?>>field(grid.getAdapter(), "items").get(0)).getName());
        ImageView avatar = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.avatar);
        // Waits up to 40 × 50 ms, two seconds, for her photo to load as a bitmap.
        for (int i = 0; i < 40 && !(avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            AppDriver.idle(50);
        }
        assertTrue("her photo reached her cell", avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        // Scrolling to the last row of the first page is what asks for the next page.
        grid.scrollToPosition(29);
        layout(flirts);
        AppDriver.idle(1000);
        assertTrue("the next page came on scroll", grid.getAdapter().getItemCount() > 30);

        grid.scrollToPosition(0);
        layout(flirts);
        // A tap on the ad-wrapped cell still opens the user at adapter position 4, and the
        // gallery's title must match that user in the app state's list.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        Activity gallery = AppDriver.follow(flirts, 1500);
        assertTrue(gallery instanceof UsersGalleryActivity);
        UserProfile tapped = (UserProfile) App.getInstance().getAppState().getUsers().get(4);
        assertEquals(tapped.getTitle(), text(gallery, R.id.title));

        // The second tab is "New"; selecting it loads its own list into a new pager page.
        tabs.getTabAt(1).select();
        AppDriver.idle(1000);
        layout(flirts);
        assertTrue("the new users' tab", grid(flirts).getAdapter().getItemCount() > 0);
    }

    // ---- 2. search filters ----

    @Test
    public void searchFiltersAreSavedAndTheNextSearchHonoursThem() {
        Activity flirts = login("peter@example.com", "demo123");
        // The search menu item opens the filter dialog.
        shadowOf(flirts).clickMenuItem(R.id.search);
        AppDriver.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CompoundButton women = dialog.findViewById(R.id.interested_woman_btn);
        assertTrue(women.isChecked());
        // Tapping the only chosen gender does not clear it, because at least one gender must stay
        // chosen.
        women.performClick();
        assertTrue("one gender stays chosen", women.isChecked());

        ((RangeBar) dialog.findViewById(R.id.age_bar)).setThumbIndices(0, 9);
        // Thumb indices 0 to 9 give a maximum age that the label shows as 27, the limit checked on
        // every result below.
        assertEquals("27", ((TextView) dialog.findViewById(R.id.age_max)).getText().toString());
        ((CompoundButton) dialog.findViewById(R.id.with_photo)).setChecked(true);
        ((CompoundButton) dialog.findViewById(R.id.search_in_city)).setChecked(true);
        dialog.findViewById(R.id.change_location).performClick();
        // The location button starts the picker for a result, and its intent is taken here to
        // answer it.
        android.content.Intent pick = shadowOf(flirts).getNextStartedActivityForResult().intent;
        shadowOf(flirts).getNextStartedActivity(); // the picker answers below, as the user's choice would
        assertEquals(AutoSelectLocationActivity.class.getName(), pick.getComponent().getClassName());
        android.content.Intent picked = new android.content.Intent();
        // The picked city has id 210, which the saved search preferences must hold afterwards.
        AutoSelectLocationActivity.locationKey.put(picked, new api.model.CityLocation(2, "Germany", 21, "Bavaria", 210, "Munich"));
        // Delivers the picker's answer to the search screen, which writes the city into the
        // dialog's location button.
        shadowOf(flirts).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("Munich", ((TextView) dialog.findViewById(R.id.change_location)).getText().toString());
        dialog.findViewById(R.id.search_btn).performClick();
        Activity results = AppDriver.follow(flirts, 2500);
        layout(results);
        // Opening the gallery fills the app state's user list, which the loop checks user by user
        // against the filters.
        grid(results).getChildAt(0).performClick();
        AppDriver.follow(results, 1000);

        List<?> found = App.getInstance().getAppState().getUsers();
        assertFalse(found.isEmpty());
        for (Object o : found) {
            UserProfile u = (UserProfile) o;
            assertTrue(u.getTitle(), u.getAge() <= 27 && u.getPhotosCount() > 0 && !u.isMan()
                    && u.getLocation().startsWith("Munich"));
        }
        // A new SearchPrefs loaded for the signed-in user reads back what the search saved, not
        // the object the dialog changed.
        api.SearchPrefs saved = new api.SearchPrefs(false);
        saved.load(App.getInstance(), App.getInstance().getSessionState().getUser());
        assertEquals(27, saved.getMaxAge());
        assertTrue(saved.isWithPhotoOnly());
        assertEquals(Long.valueOf(210), App.getInstance().getSessionState().getSearchPrefs().getCityId());
    }

    // ---- 3. the gallery of cards ----

    @Test
    public void theGalleryPagesInUsersAsTheUserSwipesAndItsButtonsActOnTheCardShown() throws Exception {
        // Sven is a new man with no gallery history, so the first-time swipe tip must show, and 31
        // women fill more than one page.
        registerWomen(31);
        register("Sven", 1);
        String sven = lastLogin;
        Activity gallery = gallery(sven, "secret1");
        FragmentActivity screen = (FragmentActivity) gallery;
        assertFalse("the swipe tip shows the first time",
                screen.getSupportFragmentManager().findFragmentById(R.id.swipe_tip).isHidden());
        ViewPager pager = gallery.findViewById(R.id.users_pager);
        assertEquals(30, pager.getAdapter().getCount());
        // Moving to the last card of the first page fetches the next page into the pager.
        pager.setCurrentItem(29);
        AppDriver.idle(1000);
        assertTrue("more users came in", pager.getAdapter().getCount() > 30);

        swipeTo(gallery, "Olga");
        // The distance runs from the Berlin location set by login to Olga's city.
        assertEquals("Berlin to Munich", "Munich, Germany, 313 mi", text(gallery, R.id.subtitle));
        gallery.findViewById(R.id.like_btn).performClick();
        AppDriver.idle(300);
        assertTrue(has("Sven", "liked", "Olga"));
        // Blocking goes through the toolbar menu and only takes effect after the dialog is
        // confirmed.
        shadowOf(gallery).clickMenuItem(R.id.block);
        confirm();
        assertTrue(has("Sven", "blocked", "Olga"));
        // The menu is rebuilt so its block item shows the new state.
        gallery.invalidateOptionsMenu();
        AppDriver.idle(100);
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) gallery.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Unblock", menu.findItem(R.id.block).getTitle().toString());
        gallery.findViewById(R.id.info_btn).performClick();
        Activity olga = AppDriver.follow(gallery, 1500);
        assertTrue(text(olga, R.id.title).startsWith("Olga,"));
        // The profile opened from the card shows the like already given on that card.
        assertTrue(((Checkable) olga.findViewById(R.id.like_btn)).isChecked());
        assertNotNull(((FragmentActivity) olga).getSupportFragmentManager().findFragmentByTag("DETAILS"));

        // A new login as the same user opens the gallery again, and the tip must now stay hidden.
        Activity again = login(sven, "secret1");
        layout(again);
        grid(again).getChildAt(0).performClick();
        FragmentActivity second = (FragmentActivity) AppDriver.follow(again, 1500);
        assertTrue("once per login", second.getSupportFragmentManager().findFragmentById(R.id.swipe_tip).isHidden());
    }

    // ---- 4. a user's profile ----

    @Test
    public void aProfileShowsPhotosTheFullPhotoAndDetailsAndTheVisitIsRecorded() throws Exception {
        // Visits recorded before this moment are ignored, so a visit left by an earlier test
        // cannot make this one pass.
        long start = System.currentTimeMillis();
        FragmentActivity user = (FragmentActivity) profile("Olga", R.id.photos_btn);
        GridView photos = AppDriver.find(user.getWindow().getDecorView(), GridView.class);
        // Olga has one photo, so the grid has one cell.
        assertEquals(1, photos.getCount());
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        AppDriver.idle(500);
        layout(user);
        androidx.fragment.app.Fragment full = user.getSupportFragmentManager().findFragmentByTag("PHOTO_FULL");
        // The full-photo fragment's pager holds one child fragment, one for her one photo.
        assertEquals("the pages are the full photo's own", 1, full.getChildFragmentManager().getFragments().size());
        // (?s) lets the pattern match across line breaks in the joined visible texts.
        assertTrue(AppDriver.visibleTexts(user.getWindow().getDecorView()).matches("(?s).*\\d+ comments.*"));
        // Back leaves the full photo and shows the photo grid again.
        user.onBackPressed();
        AppDriver.idle(300);
        assertTrue(user.getSupportFragmentManager().findFragmentByTag("PHOTOS").isVisible());

        user.findViewById(R.id.info_btn).performClick();
        AppDriver.idle(500);
        assertTrue("the visit counts", Integer.parseInt(text(user, R.id.num_visitors)) > 0);
        boolean visited = false;
        // Looks for a visit whose visitor is Peter, whose host is Olga and whose date is no
        // earlier than the test's start.
        for (Object v : (List<?>) field(server, "visits")) {
            visited |= (Long) field(v, "visitor") == id("Peter") && (Long) field(v, "host") == id("Olga")
                    && (Long) field(v, "date") >= start;
        }
        assertTrue(visited);
    }

    // ---- 5. like and favourite ----

    @Test
    public void likeAndFavouriteTurnTheButtonsAndTheServersListsOnAndOff() throws Exception {
        Activity user = profile("Maria", R.id.info_btn);
        // Maria has no photos, so her photos button is disabled.
        assertFalse("she has no photos", user.findViewById(R.id.photos_btn).isEnabled());
        Checkable like = user.findViewById(R.id.like_btn);
        Checkable favourite = user.findViewById(R.id.favorite_btn);
        // The server keeps its state between tests, so each check is made relative to the state
        // the button starts in, and the two taps leave it as it was.
        boolean liked = like.isChecked();
        ((View) like).performClick();
        AppDriver.idle(300);
        assertEquals(!liked, like.isChecked());
        assertEquals(!liked, has("Peter", "liked", "Maria"));
        ((View) like).performClick();
        AppDriver.idle(300);
        assertEquals(liked, has("Peter", "liked", "Maria"));

        boolean fav = favourite.isChecked();
        ((View) favourite).performClick();
        // The snackbar is checked only when the tap adds her, because removing her shows a
        // different message or none.
        if (!fav) {
            assertEquals("Maria was added to your favourites", StartTest.snackbar(user));
        }
        AppDriver.idle(300);
        assertEquals(!fav, has("Peter", "favourites", "Maria"));
        ((View) favourite).performClick();
        AppDriver.idle(300);
        assertEquals(fav, has("Peter", "favourites", "Maria"));
    }

    // ---- 6. block and report ----

    @Test
    public void blockAndUnblockAfterConfirmingAndReportWithAReason() throws Exception {
        Activity user = profile("Anna", R.id.info_btn);
        // Blocking asks for confirmation first; the server only changes after the positive answer.
        user.findViewById(R.id.block).performClick();
        confirm();
        assertEquals("Unblock", text(user, R.id.block));
        assertTrue(has("Peter", "blocked", "Anna"));
        user.findViewById(R.id.block).performClick();
        // The negative button must leave the block in place.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(200);
        assertTrue("No keeps the block", has("Peter", "blocked", "Anna"));
        user.findViewById(R.id.block).performClick();
        confirm();
        assertEquals("Block", text(user, R.id.block));
        assertFalse(has("Peter", "blocked", "Anna"));

        // Each report is an array whose element 1 is the reported user's id and whose element 2 is
        // the reason.
        List<Object[]> reports = field(server, "reports");
        int before = reports.size();
        user.findViewById(R.id.complain).performClick();
        // Item 0 of the reason list sends no report.
        shadowOf(dialog()).clickOnItem(0);
        AppDriver.idle(300);
        assertEquals("the first item is no reason", before, reports.size());
        user.findViewById(R.id.complain).performClick();
        // Item 2 of the list maps to reportReasons[1]: the list index is one more than the reason
        // index because the first item is not a reason.
        shadowOf(dialog()).clickOnItem(2);
        AppDriver.idle(300);
        Object[] report = reports.get(reports.size() - 1);
        assertEquals(id("Anna"), report[1]);
        assertEquals(BaseActivity.reportReasons[1], report[2]);
    }

    // ---- 7. photo comments ----

    @Test
    public void photoCommentsArePostedDeletedPagedAndOpenTheirAuthor() throws Exception {
        // Olga's first photo's comment list on the server is taken before the test and cleared in
        // finally, so later tests see no comments on it.
        List<?> comments = field(((List<?>) field(serverUser("Olga"), "photos")).get(0), "comments");
        try {
            FragmentActivity user = (FragmentActivity) profile("Olga", R.id.photos_btn);
            GridView photos = AppDriver.find(user.getWindow().getDecorView(), GridView.class);
            photos.performItemClick(photos.getChildAt(0), 0, 0);
            AppDriver.idle(500);
            user.findViewById(R.id.comments_btn).performClick();
            Activity screen = AppDriver.follow(user, 1500);
            ((EditText) screen.findViewById(R.id.comment)).setText("Lovely");
            // The sent comment shows at the top of the list at once; the server count is checked
            // after the request has had time to finish.
            screen.findViewById(R.id.send_btn).performClick();
            layout(screen);
            ListView list = screen.findViewById(android.R.id.list);
            assertEquals("Lovely", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
            AppDriver.idle(500);
            assertEquals(1, comments.size());
            list.getChildAt(0).findViewById(R.id.remove).performClick();
            // Removing one's own comment needs confirmation; the list then shows its empty view.
            confirm();
            assertTrue(comments.isEmpty());
            assertEquals(View.VISIBLE, screen.findViewById(android.R.id.empty).getVisibility());

            long carl = register("Carl", 1);
            // 21 comments by a new user are one more than the 20 rows of one page.
            for (int i = 0; i < 21; i++) {
                call("images/writeComment", fresh.get(carl), "userId=" + id("Olga") + "&imageId="
                        + field(((List<?>) field(serverUser("Olga"), "photos")).get(0), "id") + "&text=Hello" + i);
            }
            UserProfile olga = App.getInstance().getAppState().getContact(id("Olga"));
            // The comments screen is opened again so that it loads the comments written over HTTP.
            CommentsActivity.start(screen, olga, (Image) olga.getPhotos().get(0));
            screen = AppDriver.follow(screen, 1500);
            layout(screen);
            list = screen.findViewById(android.R.id.list);
            assertEquals("a page", 20, rows(list));
            // Selecting row 20, past the last one of the page, makes the list fetch the next page.
            list.setSelection(20);
            layout(screen);
            AppDriver.idle(800);
            assertEquals("the next page", 21, rows(list));
            list.setSelection(0);
            layout(screen);
            assertEquals("not the author's, not the owner's", View.GONE,
                    list.getChildAt(0).findViewById(R.id.remove).getVisibility());
            List<Object[]> reports = field(server, "reports");
            list.getChildAt(0).findViewById(R.id.complain).performClick();
            shadowOf(dialog()).clickOnItem(2);
            AppDriver.idle(300);
            // A complaint on a comment reports its author, not the photo's owner.
            assertEquals("a complaint reports the comment's author", carl, reports.get(reports.size() - 1)[1]);
            list.performItemClick(list.getChildAt(0), 0, 0);
            Activity author = AppDriver.follow(screen, 1500);
            assertTrue(text(author, R.id.title).startsWith("Carl,"));
        } finally {
            comments.clear();
        }
    }

    @Test
    public void aUserWithoutAPhotoGetsThePopupInsteadOfPosting() throws Exception {
        // Nils is new and has no photo of his own, which is the case where sending a comment is
        // refused.
        register("Nils", 1);
        Activity gallery = gallery(lastLogin, "secret1");
        swipeTo(gallery, "Olga");
        gallery.findViewById(R.id.photos_btn).performClick();
        Activity user = AppDriver.follow(gallery, 1500);
        layout(user);
        GridView photos = AppDriver.find(user.getWindow().getDecorView(), GridView.class);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        AppDriver.idle(500);
        user.findViewById(R.id.comments_btn).performClick();
        Activity screen = AppDriver.follow(user, 1500);
        ((EditText) screen.findViewById(R.id.comment)).setText("Hi");
        screen.findViewById(R.id.send_btn).performClick();
        AppDriver.idle(100);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Add a photo of yourself to write to Olga",
                ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        // The typed text stays in the field after the refusal, and nothing reaches the server.
        assertEquals("Hi", text(screen, R.id.comment));
        List<?> comments = field(((List<?>) field(serverUser("Olga"), "photos")).get(0), "comments");
        assertTrue(comments.isEmpty());
    }

    // ---- 8. a private photo ----

    /** Two fingers on the diagonal, at from,from and to,to. */
    static android.view.MotionEvent touch(int action, float from, float to) {
        // Pointer 0 is placed at (from, from) and pointer 1 at (to, to). The obtain call passes
        // time 0, the given action, two pointers, then zero meta state and buttons, precision 1
        // and zero for device, edge flags, source and flags.
        android.view.MotionEvent.PointerProperties[] p = new android.view.MotionEvent.PointerProperties[2];
        android.view.MotionEvent.PointerCoords[] c = new android.view.MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            p[i] = new android.view.MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new android.view.MotionEvent.PointerCoords();
            c[i].x = c[i].y = i == 0 ? from : to;
        }
        return android.view.MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPrivatePhotoShowsTheLocalFileElseTheUrl() throws Exception {
        Activity flirts = login("peter@example.com", "demo123");
        // Writes a 4 × 4 PNG to the app's files directory so the photo can come from a local file
        // URI.
        java.io.File file = new java.io.File(flirts.getFilesDir(), "photo.png");
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(file));
        PrivatePhotoActivity.start(flirts, new Image(android.net.Uri.fromFile(file)));
        Activity local = AppDriver.follow(flirts, 500);
        assertTrue(((ImageView) local.findViewById(R.id.photo)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        layout(local);
        ImageView photo = local.findViewById(R.id.photo);
        // Pointer index 1 shifted into the action marks the second finger as the one that went
        // down or up.
        int second = 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        photo.onTouchEvent(touch(android.view.MotionEvent.ACTION_POINTER_DOWN | second, 100, 300));
        // The first touch of two fingers goes down and up with no movement, so the matrix read
        // next is the unzoomed fit.
        photo.onTouchEvent(touch(android.view.MotionEvent.ACTION_POINTER_UP | second, 100, 300));
        float[] fit = new float[9], zoomed = new float[9];
        photo.getImageMatrix().getValues(fit);
        photo.onTouchEvent(touch(android.view.MotionEvent.ACTION_POINTER_DOWN | second, 100, 300));
        // The fingers move from 200 apart on each axis (100 to 300) to 400 apart (0 to 400), twice
        // the distance, so the scale at index 0 of the matrix must grow beyond 1.5 times the fit.
        photo.onTouchEvent(touch(android.view.MotionEvent.ACTION_MOVE, 0, 400));
        photo.getImageMatrix().getValues(zoomed);
        assertTrue("a pinch after a touch of two fingers still zooms", zoomed[0] > fit[0] * 1.5f);

        // The signed-in user's own first photo has a URL and no local file, so it is loaded into
        // an ImageTarget drawable.
        Image remote = (Image) App.getInstance().getSessionState().getUser().getPhotos().get(0);
        PrivatePhotoActivity.start(local, remote);
        Activity shown = AppDriver.follow(local, 1500);
        assertTrue(((ImageView) shown.findViewById(R.id.photo)).getDrawable() instanceof images.ImageTarget);
    }

    // ---- 9. a user's gifts ----

    @Test
    public void aUsersGiftsArePagedAndATapOpensTheSender() throws Exception {
        long gina = register("Gina", 0);
        long sam = register("Sam", 1);
        // The points field is set directly on Sam's server record, giving him 1000 points before
        // the 21 gift orders.
        java.lang.reflect.Field points = serverUser("Sam").getClass().getDeclaredField("points");
        points.setAccessible(true);
        points.setInt(serverUser("Sam"), 1000);
        for (int i = 0; i < 21; i++) {
            call("money/orderGift", fresh.get(sam), "userId=" + gina + "&giftId=1");
        }
        Activity user = profile("Gina", R.id.info_btn);
        AppDriver.idle(500);
        // The first text in the gifts grid is the count of gifts not shown, which reads +16 with
        // 21 gifts sent; tapping it opens the full list.
        assertEquals("+16", ((TextView) AppDriver.find(user.findViewById(R.id.gifts_grid), TextView.class)).getText().toString());
        AppDriver.find(user.findViewById(R.id.gifts_grid), TextView.class).performClick();
        Activity gifts = AppDriver.follow(user, 1500);
        layout(gifts);
        ListView list = gifts.findViewById(android.R.id.list);
        // One page holds 20 gifts, and selecting row 20 fetches the 21st.
        assertEquals(20, rows(list));
        list.setSelection(20);
        layout(gifts);
        AppDriver.idle(800);
        assertEquals(21, rows(list));

        list.setSelection(0);
        layout(gifts);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString().startsWith("Sam,"));
        // Each gift row shows its sender, and a tap on it opens the sender's profile.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity sender = AppDriver.follow(gifts, 1500);
        assertTrue(text(sender, R.id.title).startsWith("Sam,"));
    }
}
