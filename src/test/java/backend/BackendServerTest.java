/*
 * Runs BackendServer in the test's own process on a free loopback port, started before and stopped
 * after each test, and drives it through the app's ApiClient, with one client per simulated User
 * so each keeps its own session cookie. Every call goes through await, which starts a Call with a
 * new Rec and idles the main looper until onFinish; ok and fails build on it to assert success or
 * a given ErrorCode and cast the Response. Tests build server state step by step (registering
 * users, seeding demo users, enabling store purchases), so the order of calls within a test
 * matters. poll fetches the events the server queued for a user, and several tests poll once first
 * just to clear them.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import api.ApiCallback;
import api.ApiClient;
import api.ApiCall;
import api.ApiUrl;
import api.ErrorCode;
import api.Gender;
import api.Request;
import api.Response;
import api.SearchPrefs;
import api.model.ChatMessage;
import api.model.EncounterMatch;
import api.model.GuestbookEntry;
import api.model.PollEvent;
import api.model.UserProfile;
import api.model.Wish;
import app.response.AddMoneyResponse;
import app.response.BalanceResponse;
import app.response.BuzzListResponse;
import app.response.CommentsResponse;
import app.response.EventsResponse;
import app.response.FlirtItem;
import app.response.GuestsResponse;
import app.response.MatchListResponse;
import app.response.MessageResponse;
import app.response.MessagesResponse;
import app.response.PhotoResponse;
import app.response.SessionResponse;
import app.response.UserGiftsResponse;
import app.response.UserLocationResponse;
import app.response.UserResponse;
import app.response.VoteResultResponse;
import app.response.WishesResponse;
import app.signup.request.SignupRequest;

/** The replacement backend, run in-process on 127.0.0.1 and driven through the app's ApiClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendServerTest {

    private BackendServer server;
    private String base;

    /**
     * Lets a lambda or method reference that starts one call with a given callback be passed
     * around and throw checked exceptions.
     */
    interface Call {
        void run(ApiCallback cb) throws Exception;
    }

    /**
     * Keeps the last Response, the HTTP error code and whether onFinish has run; onStart is
     * ignored.
     */
    static final class Rec implements ApiCallback {
        Response response;
        int httpError;
        boolean finished;

        @Override public void onStart(Request request) { }
        @Override public void onResponse(Request request, Response response) { this.response = response; }
        @Override public void onHttpError(Request request, int code, String message) { httpError = code; }
        @Override public void onFinish(Request request) { finished = true; }
    }

    /** A user of the app: its own client (own cookie jar) and its id. */
    static final class User {
        /**
         * Each User has its own ApiClient, so its session cookie is never shared with the other
         * users.
         */
        ApiClient api;
        long id;
    }

    @Before
    public void start() throws Exception {
        // Port 0 binds a free port, read back with getPort to build the base URL.
        server = new BackendServer(0);
        // Caps how long a long poll with nothing queued is held before its empty answer;
        // longPollHoldsThenAnswersAnEmptyRoot lowers it to measure the wait.
        server.pollHoldMillis = 2000;
        server.start();
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Rec await(Call call) throws Exception {
        Rec r = new Rec();
        call.run(r);
        // Up to 800 rounds of 10 ms, about eight seconds, which is longer than the 2000 ms poll
        // hold; idling the main looper runs the callbacks the client posts there.
        for (int i = 0; i < 800 && !r.finished; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the call finished", r.finished);
        return r;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Response> T ok(Call call) throws Exception {
        Response r = await(call).response;
        assertNotNull(r);
        // The failure message shows the server's code and message.
        assertFalse("error " + r.getCode() + " " + r.getMessage(), r.isError());
        return (T) r;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Response> T fails(ErrorCode code, Call call) throws Exception {
        Response r = await(call).response;
        assertTrue(r.isError());
        assertEquals(code, ErrorCode.fromCode(r.getCode()));
        return (T) r;
    }

    /**
     * A new client, with an empty cookie jar, on every call.
     */
    private ApiClient client() {
        return new ApiClient(base, "test-agent", "127.0.0.1");
    }

    /**
     * Fills a SignupRequest; a null birthday is left unset, and a given one must be in the
     * year-month-day form that java.sql.Date.valueOf reads.
     */
    private static SignupRequest signup(boolean reg, String login, String password, String name, Gender gender, String birthday) {
        SignupRequest s = new SignupRequest(reg);
        s.setLogin(login);
        s.setPassword(password);
        s.setName(name);
        s.setGender(gender);
        if (birthday != null) s.setBirthday(java.sql.Date.valueOf(birthday));
        return s;
    }

    /**
     * Registers through a new client with a login made from the lowercased name, a fixed password
     * and a fixed birthday, then keeps that client, which now holds the session, together with the
     * returned id.
     */
    private User register(String name, Gender gender) throws Exception {
        User u = new User();
        u.api = client();
        SessionResponse s = ok(cb -> u.api.register(signup(true, name.toLowerCase() + "@mail.test", "secret1", name, gender, "1990-05-05"), cb));
        u.id = s.getUser().getUserId();
        return u;
    }

    /**
     * One long poll for the user, returning the events it brought.
     */
    private static List<PollEvent> poll(User u) throws Exception {
        return events(await(u.api::loadLongPoll));
    }

    @SuppressWarnings("unchecked")
    private static List<PollEvent> events(Rec r) {
        return ((EventsResponse) r.response).getEvents();
    }

    /**
     * Names are sorted so the checks do not depend on the order in which the server lists users.
     */
    private static List<String> names(List<?> users) {
        return users.stream().map(u -> ((UserProfile) u).getName()).sorted().collect(Collectors.toList());
    }

    @Test
    public void registerLoginAndProfile() throws Exception {
        User ann = register("Ann", Gender.WOMAN);
        // A second client logs in with the same credentials and must get the same user.
        ApiClient again = client();
        SessionResponse s = ok(cb -> again.sendJson(signup(false, "ann@mail.test", "secret1", null, null, null).toJson().toString(), ApiUrl.LOGIN_URL, cb));
        assertEquals(ann.id, s.getUser().getUserId());
        // A new account starts with zero points and no paid features.
        assertEquals(0, s.getPoints());
        assertFalse(s.getUser().isPremium() || s.getUser().isViewGuests() || s.getUser().isViewLikers());

        ok(cb -> again.saveProfile("Anne", null, 170, "Hello all",
                "{\"version\":\"1\",\"fields\":[{\"name\":\"languages\",\"state\":\"german\",\"on\":true},"
                        + "{\"name\":\"job\",\"state\":\"job\",\"value\":\"Pilot\"}]}", cb));
        UserProfile me = ((UserResponse) ok(again::loadOwnProfile)).getUser();
        assertEquals("Anne", me.getName());
        assertEquals(170, me.getHeight());
        assertEquals("Hello all", me.getStatusText());
        // Collects the values of every field that reports itself on: the checked language, and the
        // job field, which was sent with a value and no on flag and still counts as on.
        List<String> on = new ArrayList<>();
        for (Object f : me.getExtendedProfileFields()) {
            for (Object v : ((UserProfile.DetailSection) f).getValues()) {
                if (((UserProfile.DetailField) v).isOn()) on.add(((UserProfile.DetailField) v).getValue());
            }
        }
        assertEquals(List.of("german", "Pilot"), on);
        // A field name the server does not know makes the whole save fail with WRONG_PARAMS.
        fails(ErrorCode.WRONG_PARAMS, cb -> again.saveProfile(null, null, null, null,
                "{\"fields\":[{\"name\":\"shoeSize\",\"state\":\"x\"}]}", cb));

        // another user's view of the profile is a guest visit
        User bob = register("Bob", Gender.MAN);
        UserProfile seen = ((UserResponse) ok(cb -> bob.api.loadExtendedProfile(new UserProfile(ann.id), 6, cb))).getUser();
        assertEquals("Anne", seen.getName());
        assertNotNull(seen.getExtendedProfileFields());
        // Bob's view was recorded: Ann's guest list has him first, and her poll holds a
        // userWatchMe event from him.
        GuestsResponse guests = ok(cb -> ann.api.loadGuests(1, 20, cb));
        assertEquals("Bob", ((GuestsResponse.GuestEntry) guests.getItems().get(0)).getGuestUser().getName());
        assertTrue(poll(ann).stream().anyMatch(e -> e.isUserWatchMe() && e.getUser().getName().equals("Bob")));
    }

    @Test
    public void accountErrorsAndSessionEnd() throws Exception {
        register("Ann", Gender.WOMAN);
        ApiClient c = client();
        // Each failure comes from one bad input: a login already taken, a login without @, a
        // three-digit password, then a birthday only 16 years back.
        fails(ErrorCode.REG_LOGIN_EXISTS, cb -> c.register(signup(true, "ann@mail.test", "secret1", "Ann", Gender.WOMAN, "1990-01-01"), cb));
        fails(ErrorCode.REG_LOGIN_FORMAT, cb -> c.register(signup(true, "ann.mail.test", "secret1", "Ann", Gender.WOMAN, "1990-01-01"), cb));
        fails(ErrorCode.REG_WRONG_CHARS, cb -> c.register(signup(true, "x@mail.test", "123", "Ann", Gender.WOMAN, "1990-01-01"), cb));
        fails(ErrorCode.REG_NO_BIRTHDAY, cb -> c.register(signup(true, "x@mail.test", "secret1", "Ann", Gender.WOMAN,
                LocalDate.now().minusYears(16).toString()), cb));
        fails(ErrorCode.AUTH_PASSWORD_FAIL, cb -> c.sendJson(signup(false, "ann@mail.test", "wrong1", null, null, null).toJson().toString(), ApiUrl.LOGIN_URL, cb));
        fails(ErrorCode.AUTH_NO_LOGIN, cb -> c.sendJson(signup(false, "nobody@mail.test", "secret1", null, null, null).toJson().toString(), ApiUrl.LOGIN_URL, cb));
        // This client has never logged in, since every registration above failed.
        fails(ErrorCode.NO_SESSION, c::loadOwnProfile);
        // Restoring a password needs only a known login.
        ok(cb -> c.restorePassword(signup(false, "ann@mail.test", null, null, null, null), cb));
        fails(ErrorCode.AUTH_NO_LOGIN, cb -> c.restorePassword(signup(false, "nobody@mail.test", null, null, null, null), cb));

        User bob = register("Bob", Gender.MAN);
        // After logout the same client has no session, and its first poll event says so.
        ok(bob.api::logout);
        fails(ErrorCode.NO_SESSION, bob.api::loadOwnProfile);
        assertTrue(poll(bob).get(0).isNoSession());
        // Logging in again restores the session for removeAccount, after which that login no
        // longer exists.
        ok(cb -> bob.api.sendJson(signup(false, "bob@mail.test", "secret1", null, null, null).toJson().toString(), ApiUrl.LOGIN_URL, cb));
        ok(bob.api::removeAccount);
        fails(ErrorCode.AUTH_NO_LOGIN, cb -> c.sendJson(signup(false, "bob@mail.test", "secret1", null, null, null).toJson().toString(), ApiUrl.LOGIN_URL, cb));
    }

    @Test
    public void facebookLoginAsksForGenderThenBirthday() throws Exception {
        ApiClient c = client();
        SignupRequest fb = new SignupRequest(false);
        fb.setFbAccessToken("fb-1001");
        // A Facebook token with no account behind it first asks for a gender, then, once a gender
        // is sent, for a birthday; the third attempt creates the account.
        fails(ErrorCode.REG_NO_GENDER, cb -> c.sendJson(fb.toJson().toString(), ApiUrl.LOGIN_FB_URL, cb));
        SignupRequest withGender = signup(true, null, null, null, Gender.MAN, null);
        withGender.setFbAccessToken("fb-1001");
        fails(ErrorCode.REG_NO_BIRTHDAY, cb -> c.sendJson(withGender.toJson().toString(), ApiUrl.LOGIN_FB_URL, cb));
        withGender.setBirthday(java.sql.Date.valueOf("1985-02-02"));
        long id = ((SessionResponse) ok(cb -> c.sendJson(withGender.toJson().toString(), ApiUrl.LOGIN_FB_URL, cb))).getUser().getUserId();
        // A new client sending only the token logs into the account just made.
        SessionResponse back = ok(cb -> client().sendJson(fb.toJson().toString(), ApiUrl.LOGIN_FB_URL, cb));
        assertEquals(id, back.getUser().getUserId());
    }

    private List<String> search(User u, SearchPrefs p, String type) throws Exception {
        // Page 0 with room for 30, enough for every seeded and registered user in these tests.
        return names(((FlirtItem) ok(cb -> u.api.search(p, type, 0, 30, cb))).getItems());
    }

    @Test
    public void searchFiltersTypesAndPaging() throws Exception {
        // The seeded demo users are the ones the expected names below refer to.
        server.seedDemoUsers();
        User tom = register("Tom", Gender.MAN);
        SearchPrefs women = new SearchPrefs(false);
        women.setInterestedIn(Gender.WOMAN);
        assertEquals(List.of("Anna", "Maria", "Olga"), search(tom, women, null));
        women.setWithPhotoOnly(true);
        assertEquals(List.of("Anna", "Olga"), search(tom, women, null));
        women.setWithPhotoOnly(false);
        // The current age for Anna's seeded birthday; a range from it to three years more leaves
        // only her among the women.
        int anna = Period.between(LocalDate.of(1995, 3, 10), LocalDate.now()).getYears();
        women.setMinAge(anna);
        women.setMaxAge(anna + 3);
        assertEquals(List.of("Anna"), search(tom, women, null));

        SearchPrefs men = new SearchPrefs(false);
        men.setInterestedIn(Gender.MAN);
        men.setOnlineOnly(true);
        // Only the online men remain: Alex and Peter.
        assertEquals(List.of("Alex", "Peter"), search(tom, men, null));
        men.setGender(Gender.MAN); // the searcher's own gender: only men who like men remain
        assertEquals(List.of("Alex"), search(tom, men, null));

        // Eve registers after the seed, and the new type lists only her; the ages are widened to
        // 18 through 80 so that no woman is cut by age.
        register("Eve", Gender.WOMAN);
        women.setMinAge(18);
        women.setMaxAge(80);
        assertEquals(List.of("Eve"), search(tom, women, "new"));
        // Page 1 with one per page: the total counts all four women, more pages follow, and this
        // page holds one.
        FlirtItem page = ok(cb -> tom.api.search(women, "default", 1, 1, cb));
        assertEquals(4, page.getTotal());
        assertTrue(page.hasMore());
        assertEquals(1, page.getCount());

        BuzzListResponse buzz = ok(cb -> tom.api.loadFlirtbuzz(new SearchPrefs(false), 0, 50, true, cb));
        assertEquals(4, buzz.getItems().size()); // Anna, Olga, Peter and Alex added a photo
    }

    @Test
    public void sentMessageArrivesByLongPollAndIsRead() throws Exception {
        User ann = register("Ann", Gender.WOMAN), bob = register("Bob", Gender.MAN);
        poll(bob); // the welcome dialog
        // Bob's long poll is started and left waiting; the short sleep gives it time to reach the
        // server, so the message below must wake a poll that is already held.
        Rec waiting = new Rec();
        bob.api.loadLongPoll(waiting);
        Thread.sleep(100);
        MessageResponse sent = ok(cb -> ann.api.sendChatMessage(bob.id, new ChatMessage("Hi Bob"), -1, 0, cb));
        assertNotNull(sent);
        // Waits for that held poll, about three seconds at most.
        for (int i = 0; i < 300 && !waiting.finished; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PollEvent e = events(waiting).get(0);
        assertTrue(e.isNewMessage());
        assertEquals(ann.id, e.getContactId());
        assertEquals("Hi Bob", e.getMessage().getText());
        assertEquals("Ann", e.getUser().getName());

        MessagesResponse list = ok(cb -> bob.api.loadChatMessages(ann.id, 0, 20, cb));
        assertTrue(((ChatMessage) list.getItems().get(0)).isIncome());
        // Marking the chat read sends Ann an event naming Bob as the reader and clears Bob's
        // unread count.
        ok(cb -> bob.api.markChatRead(ann.id, cb));
        assertTrue(poll(ann).stream().anyMatch(x -> x.isContactReadChat() && x.getReadChatContactId() == bob.id));
        assertEquals(0, ((UserProfile) ((app.response.ContactsResponse) ok(cb -> bob.api.loadChatContacts(1, 20, cb)))
                .getItems().get(0)).getNewMessagesCount());

        // what costs points, with none
        fails(ErrorCode.PAYMENT_NO_MONEY, cb -> ann.api.checkChatRead(bob.id, cb));
        // With a nonzero last argument the send is refused as unpaid and the reply carries the
        // message, which resend then cannot pay for either.
        MessageResponse unpaid = fails(ErrorCode.SERVICE_NOT_PAID, cb -> ann.api.sendChatMessage(bob.id, new ChatMessage("Paid"), -1, 5, cb));
        fails(ErrorCode.PAYMENT_NO_MONEY, cb -> ann.api.resendPaidMessage(bob.id, unpaid.getChatMessage(), cb));
        // Neither paid attempt reached Bob: he still has only the first message.
        assertEquals(1, ((MessagesResponse) ok(cb -> bob.api.loadChatMessages(ann.id, 0, 20, cb))).getItems().size());
    }

    @Test
    public void newConversationsPastTheFreeOnesNeedTheCaptcha() throws Exception {
        User ann = register("Ann", Gender.WOMAN);
        List<User> men = new ArrayList<>();
        for (String n : new String[]{"Bo", "Cy", "Dan", "Ed"}) men.add(register(n, Gender.MAN));
        // The first three new conversations go through without a captcha.
        for (User m : men.subList(0, 3)) ok(cb -> ann.api.sendChatMessage(m.id, new ChatMessage("Hi"), -1, 0, cb));
        User ed = men.get(3);
        // The fourth is refused with CAPTCHA_NEED, and the reply's JSON names the contact it was
        // for.
        Response need = fails(ErrorCode.CAPTCHA_NEED, cb -> ann.api.sendChatMessage(ed.id, new ChatMessage("Hi Ed"), -1, 0, cb));
        assertEquals(ed.id, need.getJson().optLong("contactId"));
        fails(ErrorCode.WRONG_PARAMS, cb -> ann.api.sendRecaptchaChat(null, ed.id, 0, null, null, null, cb));
        // The captcha call sends no text, yet Ed receives the refused message, so the server kept
        // it until a token came.
        ok(cb -> ann.api.sendRecaptchaChat("captcha-token", ed.id, 0, null, null, null, cb));
        MessagesResponse got = ok(cb -> ed.api.loadChatMessages(ann.id, 0, 20, cb));
        assertEquals("Hi Ed", ((ChatMessage) got.getItems().get(0)).getText());
    }

    @Test
    public void giftsServicesAndTheStorePurchaseCheck() throws Exception {
        User ann = register("Ann", Gender.WOMAN), bob = register("Bob", Gender.MAN);
        fails(ErrorCode.PAYMENT_NO_MONEY, cb -> ann.api.orderGift(bob.id, 1, cb));
        fails(ErrorCode.PAYMENT_NO_MONEY, cb -> ann.api.orderPaymentService(1, cb));
        // Purchases are refused by default: the status is notAccepted and no points are added.
        AddMoneyResponse refused = ok(cb -> ann.api.addPointsPurchase("points_100", "order-1", ann.id, "token-1", "{}", cb));
        assertEquals("notAccepted", refused.getAddMoneyStatus());
        assertEquals(0, refused.getPoints());

        server.acceptStorePurchases = true;
        AddMoneyResponse accepted = ok(cb -> ann.api.addPointsPurchase("points_100", "order-1", ann.id, "token-1", "{}", cb));
        assertEquals("accepted", accepted.getAddMoneyStatus());
        assertEquals(100, accepted.getPoints());
        // The same order id again is reported as duplicate and adds nothing, so the balance stays
        // 100.
        AddMoneyResponse twice = ok(cb -> ann.api.addPointsPurchase("points_100", "order-1", ann.id, "token-1", "{}", cb));
        assertEquals("duplicate", twice.getAddMoneyStatus());
        assertEquals(100, twice.getPoints());

        // Clears Bob's queued events so the next poll shows the gift.
        poll(bob);
        // Gift 1 costs 5 points: 100 - 5 = 95.
        assertEquals(95, ((BalanceResponse) ok(cb -> ann.api.orderGift(bob.id, 1, cb))).getPoints());
        assertTrue(poll(bob).stream().anyMatch(e -> e.isSentGift() && e.getGift().getUser().getName().equals("Ann")));
        assertEquals(1, ((UserGiftsResponse) ok(cb -> bob.api.loadUserGifts(bob.id, 1, 20, cb))).getItems().size());
        // Service 1 costs 50 points: 95 - 50 = 45, and it turns on guest viewing.
        assertEquals(45, ((BalanceResponse) ok(cb -> ann.api.orderPaymentService(1, cb))).getPoints());
        assertTrue(((UserResponse) ok(ann.api::loadOwnProfile)).getUser().isViewGuests());
    }

    @Test
    public void likesFavouritesAndBlocking() throws Exception {
        User ann = register("Ann", Gender.WOMAN), bob = register("Bob", Gender.MAN);
        // Clears Bob's queued events so the like and the favourite are the events found next.
        poll(bob);
        ok(cb -> ann.api.likeUser(bob.id, cb));
        ok(cb -> ann.api.addFavourite(bob.id, cb));
        List<PollEvent> events = poll(bob);
        assertTrue(events.stream().anyMatch(PollEvent::isUserLikeMe));
        assertTrue(events.stream().anyMatch(PollEvent::isUserFavMe));
        assertEquals(List.of("Ann"), names(((app.response.LikersResponse) ok(cb -> bob.api.loadLikers(1, 20, cb))).getItems()));
        assertEquals(List.of("Ann"), names(((app.response.FavouritesResponse) ok(cb -> bob.api.loadWhoFavouritedMe(1, 20, cb))).getItems()));
        ok(cb -> ann.api.removeFavourite(bob.id, cb));
        assertEquals(0, ((app.response.FavouritesResponse) ok(cb -> ann.api.loadFavourites(1, 20, cb))).getCount());

        // Blocking stops Ann's messages to Bob and hides him from her default search; unblocking
        // lets her messages through again.
        ok(cb -> bob.api.blockUser(ann.id, cb));
        fails(ErrorCode.CANT_SEND_MESSAGE, cb -> ann.api.sendChatMessage(bob.id, new ChatMessage("Hi"), -1, 0, cb));
        assertEquals(List.of(), search(ann, new SearchPrefs(false), null));
        ok(cb -> bob.api.unblockUser(ann.id, cb));
        ok(cb -> ann.api.sendChatMessage(bob.id, new ChatMessage("Hi"), -1, 0, cb));
        // An id with no user behind it.
        fails(ErrorCode.USER_DELETED_OR_NOT_FOUND, cb -> ann.api.reportUser(999, "spam", cb));
    }

    @Test
    public void mutualYesIsAMatchThatOpensForPoints() throws Exception {
        User ann = register("Ann", Gender.WOMAN), bob = register("Bob", Gender.MAN);
        // One yes shows as a single like in Bob's list; his yes back makes the match, with a vote
        // message for him and a match event for Ann.
        ok(cb -> ann.api.voteWantDate(bob.id, "yes", cb));
        assertEquals(1, ((app.response.LikesListResponse) ok(cb -> bob.api.loadWantDateLikes(0, 20, cb))).getItems().size());
        VoteResultResponse vote = ok(cb -> bob.api.voteWantDate(ann.id, "yes", cb));
        assertNotNull(vote.getVoteMessage());
        assertTrue(poll(ann).stream().anyMatch(PollEvent::isEncounterMatch));
        MatchListResponse matches = ok(cb -> ann.api.loadWantDateMatches(0, 20, cb));
        EncounterMatch m = (EncounterMatch) matches.getItems().get(0);
        assertNull(m.getUser()); // not open yet
        // Opening the match costs points Ann does not have, and maybe is not a vote value the
        // server accepts.
        fails(ErrorCode.PAYMENT_NO_MONEY, cb -> ann.api.openMatch(m, cb));
        fails(ErrorCode.WRONG_PARAMS, cb -> ann.api.voteWantDate(bob.id, "maybe", cb));
    }

    @Test
    public void photosAndComments() throws Exception {
        User ann = register("Ann", Gender.WOMAN), bob = register("Bob", Gender.MAN);
        File png = File.createTempFile("photo", ".png");
        // The server's own PNG bytes make a valid image; the text file stands for a non-image.
        Files.write(png.toPath(), BackendServer.PNG);
        File text = File.createTempFile("note", ".txt");
        Files.write(text.toPath(), "not an image".getBytes());
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        PhotoResponse photo = ok(cb -> ann.api.uploadPhoto(Uri.fromFile(png), resolver, cb));
        long imageId = photo.getImage().getId();
        // The same bytes uploaded again count as a duplicate.
        fails(ErrorCode.UPLOAD_IMAGE_DUPLICATE, cb -> ann.api.uploadPhoto(Uri.fromFile(png), resolver, cb));
        fails(ErrorCode.UPLOAD_NOT_IMAGE, cb -> ann.api.uploadPhoto(Uri.fromFile(text), resolver, cb));

        ok(cb -> bob.api.addPhotoComment(ann.id, imageId, new GuestbookEntry(null, "Nice"), cb));
        CommentsResponse comments = ok(cb -> ann.api.loadPhotoComments(ann.id, imageId, 0, cb));
        GuestbookEntry c = (GuestbookEntry) comments.getItems().get(0);
        assertEquals("Nice", c.getText());
        assertEquals("Bob", c.getUser().getName());
        // Removing the comment and then the photo leaves no photos and one entry among the deleted
        // photos.
        ok(cb -> ann.api.removePhotoComment(ann.id, imageId, c.getId(), cb));
        ok(cb -> ann.api.removePhoto(imageId, cb));
        UserProfile me = ((UserResponse) ok(ann.api::loadOwnProfile)).getUser();
        assertEquals(0, me.getPhotosCount());
        assertEquals(1, me.getDeletedPhotos().size());
    }

    @Test
    public void wishesAroundAndLocation() throws Exception {
        User ann = register("Ann", Gender.WOMAN), bob = register("Bob", Gender.MAN);
        // The server names the place for these coordinates.
        UserLocationResponse where = ok(cb -> ann.api.updateLocation(cb, 52.5, 13.4));
        assertEquals("Berlin, Germany", where.getLocationName());
        ok(cb -> ann.api.addWish(Wish.WishDraft.EAT, cb));
        List<?> around = ((WishesResponse) ok(bob.api::loadWishesAround)).getWishes();
        long wishId = ((Wish) around.get(0)).getId();
        // Clears Ann's queued events so the join shows up in the next poll.
        poll(ann);
        ok(cb -> bob.api.joinWish(wishId, cb));
        // Joining the wish reaches its owner as a new chat message marked as an eat wish.
        assertTrue(poll(ann).stream().anyMatch(e -> e.isNewMessage() && e.getMessage().isWishEat()));
        ok(ann.api::removeWish);
        assertEquals(0, ((WishesResponse) ok(bob.api::loadWishesAround)).getWishes().size());
        // With the wish gone, removing it again finds nothing.
        fails(ErrorCode.RESOURCE_NOT_FOUND, ann.api::removeWish);
    }

    @Test
    public void longPollHoldsThenAnswersAnEmptyRoot() throws Exception {
        User ann = register("Ann", Gender.WOMAN);
        // Clears the events a new account gets, so the next poll has nothing to answer with.
        poll(ann);
        server.pollHoldMillis = 300;
        long t = System.currentTimeMillis();
        assertEquals(0, poll(ann).size());
        // The empty answer comes only after the hold, at least 300 ms later.
        assertTrue(System.currentTimeMillis() - t >= 300);
        User stranger = new User();
        stranger.api = client();
        // A client that never logged in gets a noSession event.
        assertTrue(poll(stranger).get(0).isNoSession());
    }

    /** GiphyLoader's lookup: GET {giphy.base.url}/v1/gifs/{id} read as its GiphyResponse reads it. */
    @Test
    public void giphyLookup() throws Exception {
        final String[] url = new String[1];
        // Keeps only the URL found under data, images and fixed_height in the reply.
        Response gif = new Response() {
            @Override
            public void parseJson(JSONObject json) {
                url[0] = json.optJSONObject("data").optJSONObject("images").optJSONObject("fixed_height").optString("url");
            }
        };
        ApiClient c = client();
        Rec r = await(cb -> new ApiCall(c, cb, gif).fetch(base + "/v1/gifs/wave?api_key=k", "application/json"));
        // The GIF's URL points to a file served by this same server.
        assertTrue(url[0].startsWith(base + "/files/"));
        // An unknown id is a 404, reported through onHttpError with no Response.
        assertEquals(404, await(cb -> new ApiCall(c, cb, new Response()).fetch(base + "/v1/gifs/none?api_key=k",
                "application/json")).httpError);
        assertNotNull(r);
    }
}
