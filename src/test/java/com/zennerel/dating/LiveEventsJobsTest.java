/*
 * Robolectric tests that drive the app against a backend server prepared before each test: live
 * events over the long poll, server popups, push messages, the install referrer, deep links and
 * the no-internet dialog. Tests log in through the shared account helpers, make a second user or
 * client act on the server, then let the app's queued work run before checking screens, session
 * state or what the server stores. polling() is the probe for whether the long poll is open, and
 * it idles first, so each check sees the effect of the step before it. map() builds the nested
 * attribute maps the server takes for queued dialogs, and device() reads back what the server
 * registered for this app's uid.
 */
package com.zennerel.dating;

import static com.zennerel.dating.AccountJobsTest.PASSWORD;
import static com.zennerel.dating.AccountJobsTest.account;
import static com.zennerel.dating.AccountJobsTest.app;
import static com.zennerel.dating.AppDriver.call;
import static com.zennerel.dating.AccountJobsTest.classOf;
import static com.zennerel.dating.AccountJobsTest.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import api.ApiCallback;
import api.ApiClient;
import api.Gender;
import api.Request;
import api.Response;
import api.model.ChatMessage;
import api.model.UserProfile;
import api.model.Wish;
import app.response.EventsResponse;
import app.response.WishesResponse;
import backend.BackendServer;
import backend.Peek;

/** Live events, push, install referrer, deep links and the no-internet dialog. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventsJobsTest {

    /**
     * Set before each test; used to queue dialogs, switch the store-purchase check, and peek at
     * the server's dialogs and devices.
     */
    private BackendServer server;

    @Before
    public void backend() throws Exception {
        server = AppDriver.server();
    }

    /** Whether the app has a long poll open. */
    static boolean polling() {
        // Lets 400 ms of queued work run first, so a poll just started or cancelled by the
        // previous step is reflected in the count.
        AppDriver.idle(400);
        // The poll counts as open only while the long-poll client's dispatcher has at least one
        // running call.
        return App.getApiClient().getLongPollClient().getDispatcher().getRunningCallCount() > 0;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * A callback that ignores every event, for requests whose only purpose is to reach the server.
     */
    static final ApiCallback IGNORED = new ApiCallback() {
        @Override
        public void onStart(Request request) {
        }

        @Override
        public void onResponse(Request request, Response response) {
        }

        @Override
        public void onHttpError(Request request, int code, String message) {
        }
    };

    @Test
    public void liveEventsApplyCountersBalanceAndServicesAndShowOnTheScreenInFront() throws Exception {
        AccountJobsTest.Account me = account("Rita", Gender.WOMAN), omar = account("Omar", Gender.MAN);
        Activity flirts = AccountJobsTest.login(me.email, PASSWORD);
        assertTrue(polling());

        // Omar's message arrives as a live event while the flirts screen is in front and is shown
        // as a snackbar prefixed with the sender's name.
        call(cb -> omar.api.sendChatMessage(me.id, new ChatMessage("Hello Rita"), -1, 0, cb));
        AppDriver.idle(500);
        assertEquals("Omar: Hello Rita", snackbar(flirts));

        // Omar viewing Rita's extended profile is what raises her guest counter to 1 below.
        call(cb -> omar.api.loadExtendedProfile(new UserProfile(me.id), 6, cb));
        // The server's store-purchase check accepts purchases only between these two calls; the
        // finally block switches it back even when the call fails.
        backend.StorePurchases.accept(server, true);
        try {
            // Omar buys 100 points for Rita's id, so her balance changes without her own client
            // acting; the nanoTime suffix makes the purchase token differ on each run.
            call(cb -> omar.api.addPointsPurchase("points_100", "order-r", me.id, "token-r" + System.nanoTime(), "{}", cb));
        } finally {
            backend.StorePurchases.accept(server, false);
        }
        AppDriver.idle(800);
        assertEquals(1, app().getSession().getCounters().getGuests());
        assertEquals(100, app().getSession().getBalance());
        // Ordered through me.api, a client separate from the app, so the app can only learn of the
        // service from a live event.
        call(cb -> me.api.orderPaymentService(1, cb));
        AppDriver.idle(800);
        assertTrue("viewGuests bought in another session", app().getSession().getUser().isViewGuests());

        call(cb -> me.api.addWish(Wish.WishDraft.EAT, cb));
        WishesResponse around = (WishesResponse) call(omar.api::loadWishesAround);
        // Picks Rita's own wish from those Omar sees around him; get() throws if the server did
        // not list it.
        long wish = ((Wish) around.getWishes().stream().filter(w -> ((Wish) w).getOwner().getUserId() == me.id)
                .findFirst().get()).getId();
        call(cb -> omar.api.joinWish(wish, cb));
        AppDriver.idle(800);
        assertEquals("Omar joined your wish", snackbar(flirts));

        // it stops and resumes with the app
        ActivityController<? extends Activity> screen = AppDriver.controller(flirts);
        // Pausing the screen closes the long poll and resuming reopens it.
        screen.pause();
        assertFalse(polling());
        screen.resume();
        assertTrue(polling());

        // a batch with an ended session applies what it carries, then polling stops
        EventsResponse batch = new EventsResponse();
        // Builds an events batch from XML, in order: viewGuests expires, premium is ordered, then
        // the client is closed.
        batch.parseXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                ("<events><serviceExpired serviceName=\"viewGuests\"/><serviceOrdered serviceName=\"premium\"/>"
                        + "<clientClosed/></events>").getBytes(StandardCharsets.UTF_8))).getDocumentElement());
        // Dispatched directly, with no request, so the batch is applied without a poll; both
        // service changes must still land before clientClosed ends the session.
        new EventDispatcher().onResponse(null, batch);
        assertFalse(app().getSession().getUser().isViewGuests());
        assertTrue(app().getSession().getUser().isPremium());

        // a second poll on this session (logged in elsewhere) ends this one and stops polling
        ApiClient twin = new ApiClient(System.getProperty("api.base.url"), "test", "127.0.0.1");
        twin.restoreCookies(App.getApiClient().getCookieEntries());
        twin.loadLongPoll(IGNORED);
        assertFalse(polling());
        // A pause and resume starts polling again after that.
        screen.pause();
        screen.resume();
        assertTrue(polling());
        // the session ended: the account was removed in another session
        call(me.api::removeAccount);
        assertFalse(polling());
    }

    @Test
    public void serverPopupsShowInEachVariantAndYesConfirmsAndOpensTheLink() throws Exception {
        AccountJobsTest.Account me = account("Vera", Gender.WOMAN);
        // Eleven popup variants, each queued on the server before login with the same message
        // pattern, buttons, link and one action row.
        String[] types = {"offerwall", "freePointsAd", "freePoints", "askRate", "askRateReward", "meet24", "meet4u",
                "fastmeet", "lovefeed", "meetlove", "notice"};
        for (String type : types) {
            server.sendDialog(me.email, map("@id", "p-" + type, "@type", type, "@message", "Popup " + type,
                    "@yesText", "Sure", "@noText", "Later", "@link", "meet24://premium",
                    "action", List.of(map("@title", "Offers", "@link", "meet24://premium", "@count", 30))));
        }
        FragmentActivity flirts = (FragmentActivity) AccountJobsTest.login(me.email, PASSWORD);
        AppDriver.idle(500);

        List<String> shown = new ArrayList<>();
        Dialog askRate = null;
        // Collects, fragment by fragment, which popup messages are visible; within a fragment its
        // types come before its ad row.
        for (Fragment f : flirts.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageDialogFragment) {
                Dialog d = ((DialogFragment) f).getDialog();
                String texts = AppDriver.visibleTexts(d.getWindow().getDecorView());
                for (String type : types) {
                    // The trailing newline keeps "Popup askRate" from also matching the text
                    // "Popup askRateReward".
                    if (texts.contains("Popup " + type + "\n")) {
                        shown.add(type);
                        askRate = type.equals("askRate") ? d : askRate;
                    }
                }
                if (texts.contains(flirts.getString(R.string.ad_message_format, "Offers"))) {
                    shown.add("ad row");
                }
            }
        }
        // The first ad row comes from a fragment whose text matched no "Popup <type>\n", so one
        // variant shows only its action row; every other type appears once, in the order the
        // fragments were added.
        assertEquals("[ad row, freePointsAd, ad row, freePoints, askRate, askRateReward, meet24, meet4u, fastmeet, "
                + "lovefeed, meetlove, notice]", shown.toString());

        askRate.findViewById(R.id.yes_btn).performClick();
        AppDriver.idle(500);
        assertEquals(PremiumActivity.class, classOf(shadowOf(flirts).getNextStartedActivity()));
        // Counts the dialogs the server still holds for Vera after the confirmation.
        assertEquals("the welcome dialog and ten of these stay", 11, Peek.dialogs(server, me.email));
    }

    @Test
    public void aPushBuildsItsNotificationAndItsTargetOpensAfterTheLogin() throws Exception {
        AccountJobsTest.Account me = account("Tina", Gender.WOMAN);
        // Saved credentials let the tap on the notification log in on its own.
        app().saveCredentials(me.email, PASSWORD);
        AccountJobsTest.locate();
        // collapseKey 7 becomes the notification id read below, and imageUrl is a real login photo
        // of Tina so the large icon can load.
        String payload = "{\"title\":\"Omar\",\"message\":\"wrote to you\",\"target\":\"contacts\",\"collapseKey\":7,"
                + "\"imageUrl\":\"" + loginPhotoUrl(me) + "\",\"targetUserId\":0}";
        Robolectric.setupService(FirebaseMessagesService.class).onMessageReceived(
                new com.google.firebase.messaging.RemoteMessage("sender", Map.of("payload", payload)));
        Notification n = null;
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 50 × 100 ms = 5 s for notification 7 to be posted.
        for (int i = 0; i < 50 && n == null; i++) {
            AppDriver.idle(100);
            n = shadowOf(nm).getNotification(7);
        }
        assertNotNull(n);
        assertEquals("common", n.getChannelId());
        assertEquals("Omar", shadowOf(n).getContentTitle());
        assertNotNull("the big icon", n.getLargeIcon());

        // The intent saved in the content PendingIntent is replayed into LogoActivity, which logs
        // in and, following the "contacts" target, ends on the chats list within 4.5 s.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, tap).setup().get();
        Activity target = AppDriver.follow(logo, 4500);
        assertTrue(target.getClass().getSimpleName(), target instanceof ChatsListActivity);
    }

    private static String loginPhotoUrl(AccountJobsTest.Account a) throws Exception {
        // Returns the URL of the first login photo; get(0) throws if the account has none.
        app.response.PhotosResponse photos = (app.response.PhotosResponse) call(a.api::loadLoginPhotos);
        return ((com.zennerel.backend.models.Image) photos.getPhotos().get(0)).getUrl();
    }

    /** The id and partner of the device the server has under this app's uid. */
    private String device() {
        // Lets a registration request finish before reading the server's devices.
        AppDriver.idle(500);
        for (Map<String, String> d : Peek.devices(server)) {
            if (app().getOrCreateUid().equals(d.get("uid"))) {
                // Joins id and partner with a space, e.g. "fresh-token null"; a null field prints
                // as "null", and the method returns null when no device has this uid.
                return d.get("id") + " " + d.get("partner");
            }
        }
        return null;
    }

    @Test
    public void aNewPushTokenAndTheInstallReferrerAreStoredAndRegisterTheDevice() {
        // Starts from a cleared app state.
        app().resetState();
        Robolectric.setupService(FirebaseMessagesService.class).onNewToken("fresh-token");
        assertEquals("fresh-token", app().getPushToken());
        // A new token alone registers the device with no partner.
        assertEquals("fresh-token null", device());

        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friends");
        new InstallReceiver().onReceive(app(), referrer);
        assertEquals("utm_source=friends", app().getMarketReferrer());
        // After the referrer arrives, the device record reads as a null id with the referrer as
        // its partner.
        assertEquals("null utm_source=friends", device());
    }

    @Test
    public void deepLinksOpenTheirScreensAndOtherLinksAViewer() throws Exception {
        AccountJobsTest.Account me = account("Nora", Gender.WOMAN);
        BaseActivity from = (BaseActivity) AccountJobsTest.login(me.email, PASSWORD);
        // Each link host with the screen it must start; null means no activity may be started.
        Object[][] links = {{"contacts", ChatsListActivity.class}, {"gifts", ViewGiftsActivity.class},
                {"money", MoneyActivity.class}, {"profile", ProfileActivity.class}, {"lookatme", LookAtMeActivity.class},
                {"favourites", FavoritesActivity.class}, {"flirts", FlirtsActivity.class},
                {"userProfile", UsersGalleryActivity.class}, {"flirtbuzz", NewsfeedActivity.class},
                {"premium", PremiumActivity.class}, {"offerWall", null}, {"downloadApps", null}};
        // A profile that is not Nora's, passed with every link, so the userProfile link has a user
        // to open.
        UserProfile other = new UserProfile(me.id + 1000);
        for (Object[] link : links) {
            DeepLinkHandler.openDeepLink(from, "meet24://" + link[0], other);
            Intent next = shadowOf(from).getNextStartedActivity();
            // The link name is the failure message; getNextStartedActivity also consumes the
            // intent, so each check sees only its own link.
            assertEquals((String) link[0], link[1], next == null ? null : classOf(next));
        }
        for (String paywall : new String[]{"orderViewGuests", "orderViewWhoFavMe"}) {
            DeepLinkHandler.openDeepLink(from, "meet24://" + paywall, null);
            // Executes the pending transaction so the payments dialog is added before the
            // fragments are counted.
            from.getSupportFragmentManager().executePendingTransactions();
        }
        long paywalls = from.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PaymentsDialog).count();
        assertEquals(2, paywalls);

        assertTrue(DeepLinkHandler.isKnownLink("meet24://facebookLike"));
        assertFalse(DeepLinkHandler.isKnownLink("meet24://nothingHere"));
        DeepLinkHandler.openDeepLink(from, "meet24://facebookLike", null);
        // The facebookLike link opens the page URL from resources.
        assertEquals(from.getString(R.string.facebook_page_url), shadowOf(from).getNextStartedActivity().getDataString());
        DeepLinkHandler.openDeepLink(from, "https://example.com/news", null);
        // A link outside the known set is opened with ACTION_VIEW on its own URL.
        Intent viewer = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/news", viewer.getAction() + " " + viewer.getDataString());
    }

    @Test
    public void anOfflineCallShowsTheNoInternetDialogWhoseButtonsActAsTheCodeSays() throws Exception {
        int closed;
        // Binds a free port and closes it at once, so the API base URL below names a port that was
        // just closed.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // With no active network info the app treats itself as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        System.setProperty("api.base.url", "http://127.0.0.1:" + closed);
        // Rebuilds the API client so it reads the changed api.base.url.
        app().initApiClient();

        RestorePasswordActivity restore = AppDriver.launch(RestorePasswordActivity.class);
        ((EditText) restore.findViewById(R.id.email_edit)).setText("anna@example.com");
        restore.findViewById(R.id.restore_btn).performClick();
        AppDriver.idle(800);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(restore.getString(R.string.no_internet_warn), shadowOf(offline).getMessage().toString());
        // The neutral button of the offline warning leads back to the login screen.
        offline.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.idle(100);
        assertEquals(LogRegActivity.class, classOf(shadowOf(restore).getNextStartedActivity()));

        // the login, once its screen is no longer in front, offers the Wi-Fi settings
        ActivityController<LogRegActivity> login = Robolectric.buildActivity(LogRegActivity.class).setup();
        AppUtils.openPurchaseWithLinks(login.get(), "anna@example.com", "demo123", true, true, false);
        login.pause();
        AppDriver.idle(800);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.get().getString(R.string.no_internet), shadowOf(settings).getMessage().toString());
        // The positive button opens the Wi-Fi settings.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS,
                shadowOf(login.get()).getNextStartedActivity().getAction());
    }
}
