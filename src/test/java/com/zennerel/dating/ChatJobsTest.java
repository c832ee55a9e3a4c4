/*
 * Robolectric tests that drive the app's chat screens against a running backend and check both
 * what the screens show and what the server stores. Each test registers fresh accounts through
 * their own ApiClient, logs one of them in on the app through the login screen, then reads results
 * back through the other account's client. The static counter and EMAILS map are shared by the
 * helpers, so an account must come from newUser before login or chatWith can log it in. backend()
 * prepares the server, the FileProvider and the permissions before each test, and logOut ends the
 * app's session after it.
 */
package com.zennerel.dating;

import static com.zennerel.dating.AppDriver.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import androidx.core.content.FileProvider;

import api.ApiClient;
import api.ApiUrl;
import api.ErrorCode;
import api.Response;
import api.model.ChatMessage;
import app.response.ContactsResponse;
import app.response.MessagesResponse;
import app.response.UserResponse;

/** The chat: the chats list, a conversation and what it sends, what costs points, live messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Pre-incremented by newUser for emails and by buyPoints for purchase tokens, so each email
     * and token in a run differs; nothing here resets it.
     */
    private static int accounts;
    /**
     * Client to login email, filled by newUser; chatWith looks the email up here, so a client not
     * made by newUser would yield a null email.
     */
    private static final java.util.Map<ApiClient, String> EMAILS = new java.util.HashMap<>();
    /**
     * Set before each test; buyPoints hands it to the store switch.
     */
    private backend.BackendServer server;

    @Before
    public void backend() throws Exception {
        // The server is fetched first, since the helpers and every test talk to it.
        server = AppDriver.server();
        // Android creates the manifest's FileProvider (App.getFileUri) before the app runs; its
        // static cache of roots would keep the folders of the test before.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so it is made accessible and read with a null
        // receiver.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Registered again after the clear, so the provider's roots are rebuilt from this test's
        // folders.
        org.robolectric.Robolectric.setupContentProvider(FileProvider.class);
        // Both grants keep the audio and video tests from stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        // The microphone and camera features are declared present so the app offers audio and
        // video capture.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /** Ends the app's session on the server, so that no long poll of this test runs into the next. */
    @After
    public void logOut() throws Exception {
        // Uses the app's own client, the one login signed in, not the accounts' clients.
        call(cb -> App.getApiClient().logout(cb));
        // Lets the logout's callbacks run before the next test starts.
        AppDriver.idle(300);
    }

    // ---- helpers ----

    /**
     * A new account (password demo123) with a photo, so it may write; its own client. The tests
     * keep to their own accounts: the demo users' pending events would reach other tests.
     */
    static ApiClient newUser(String name) throws Exception {
        // Defaults to an account with a photo.
        return newUser(name, true);
    }

    /**
     * With withPhoto false the account stays photo-less, which the app answers with a request for
     * a photo instead of sending (see aUserWithoutAPhotoIsAskedForOneInsteadOfWriting).
     */
    static ApiClient newUser(String name, boolean withPhoto) throws Exception {
        String email = name.toLowerCase() + (++accounts) + "@chat.test";
        ApiClient client = new ApiClient(System.getProperty("api.base.url"), "test", "127.0.0.1");
        // The registration body is built by hand; gender and birthday are fixed for every account.
        call(cb -> client.sendJson("{\"reg\":{\"login\":\"" + email + "\",\"password\":\"demo123\",\"name\":\""
                + name + "\",\"gender\":0,\"birthday\":\"1994-02-03\"}}", ApiUrl.REGISTRATION_URL, cb));
        if (withPhoto) {
            // The photo file is named after the email so accounts don't share a file.
            Uri photo = Uri.fromFile(jpeg(email + ".jpg", 0xff3366cc));
            call(cb -> {
                // uploadPhoto throws checked exceptions, which the callback lambda cannot, so they
                // are rethrown unchecked.
                try {
                    client.uploadPhoto(photo, RuntimeEnvironment.getApplication().getContentResolver(), cb);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        // Recorded only after registration and upload, so chatWith and login find the email.
        EMAILS.put(client, email);
        return client;
    }

    /**
     * One profile request per call; tests call it again rather than caching the id.
     */
    static long id(ApiClient client) throws Exception {
        return ((UserResponse) call(client::loadOwnProfile)).getUser().getUserId();
    }

    /** Logs the account in on the app as the login screen does; returns the screen it lands on. */
    static Activity login(String email) {
        LogRegActivity start = AppDriver.launch(LogRegActivity.class);
        // Fills the login form with the email and the shared password demo123; follow then returns
        // whichever screen the app opens within 2500 ms.
        AppUtils.openPurchaseWithLinks(start, email, "demo123", true, true, false);
        return AppDriver.follow(start, 2500);
    }

    /** The account logged in on the app, then in a conversation with the given user. */
    static UserActivity chatWith(long contactId, ApiClient me) {
        Activity screen = login(EMAILS.get(me));
        // Opens the conversation from whatever screen login landed on, and follow waits up to 1200
        // ms for it.
        UserActivity.start(screen, contactId, UserActivity.Screen.CHAT);
        return (UserActivity) AppDriver.follow(screen, 1200);
    }

    /**
     * Writes a 16 by 16 JPEG filled with one colour at quality 90 into the app's files folder; the
     * same name and colour overwrite the file with identical bytes.
     */
    static File jpeg(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static List<ChatMessage> messages(ApiClient client, long contactId) throws Exception {
        List<ChatMessage> list = new ArrayList<>();
        // Reads the first page of at most 50 messages, oldest first as the tests index them;
        // calling it as the recipient is what the tests use to have that user open the
        // conversation and read it.
        for (Object m : ((MessagesResponse) call(cb -> client.loadChatMessages(contactId, 0, 50, cb))).getItems()) {
            list.add((ChatMessage) m);
        }
        return list;
    }

    /**
     * Returns the server's response, so callers can test isError or its error code.
     */
    static Response send(ApiClient from, long to, String text) throws Exception {
        return call(cb -> from.sendChatMessage(to, new ChatMessage(text), -1L, 0, cb));
    }

    /** The conversation's input line (the message bubbles have the id "message" too). */
    static ChatFragment.SKNotifyEditText input(Activity chat) {
        // Searched inside the control panel because a search of the whole activity could return a
        // message bubble first.
        return chat.findViewById(R.id.control_panel).findViewById(R.id.message);
    }

    static String texts(Activity screen) {
        return AppDriver.visibleTexts(screen.getWindow().getDecorView());
    }

    static void click(Activity screen, int id) {
        // Each click is followed by a short idle so work it posts runs before the next check.
        screen.findViewById(id).performClick();
        AppDriver.idle(150);
    }

    /** Taps an item of the chats list's action mode: its overflow lists them by name. */
    static void action(ChatsListActivity list, int id) throws Exception {
        // actionMode is private, so it is read by reflection; performIdentifierAction returns
        // false for an item it does not handle, which fails the assertTrue.
        java.lang.reflect.Field mode = ChatsListActivity.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        assertTrue(((androidx.appcompat.view.ActionMode) mode.get(list)).getMenu().performIdentifierAction(id, 0));
        AppDriver.idle(150);
    }

    static void yes() {
        // Always the newest alert dialog, so it must be called right after the dialog opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(150);
    }

    static String dialogText() {
        return AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static Intent started(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one;
        // starts made through the application context are checked when the screen has none.
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String startedName(Activity screen) {
        Intent next = started(screen);
        // Gives a short name such as ".FlirtsActivity", or "null" when nothing started, so a
        // failed assertion shows what happened.
        return next == null || next.getComponent() == null ? String.valueOf(next) : next.getComponent().getShortClassName();
    }

    // ---- 1. the chats list ----

    @Test
    public void theChatsListShowsContactsWithUnreadCountsAndATapOpensTheConversationRead() throws Exception {
        // Peter sends 23 messages before Lena logs in, so the list must show his row with the
        // unread badge +23.
        ApiClient me = newUser("Lena");
        long myId = id(me);
        ApiClient peter = newUser("Peter", false);
        for (int i = 1; i <= 23; i++) {
            send(peter, myId, "Message " + i);
        }
        Activity screen = login(EMAILS.get(me));
        ChatsListActivity.start(screen);
        ChatsListActivity list = (ChatsListActivity) AppDriver.follow(screen, 1000);
        String shown = texts(list);
        assertTrue(shown, shown.contains("Peter") && shown.contains("+23"));

        // live: a known contact's count goes up, a new one comes in on top
        send(peter, myId, "Still there?");
        send(newUser("John", false), myId, "Hi Lena");
        AppDriver.idle(1500);
        ListView rows = list.findViewById(android.R.id.list);
        // The newest contact moves to position 0, which pushes Peter to position 1.
        assertEquals("John", ((api.model.UserProfile) rows.getItemAtPosition(0)).getName());
        assertTrue(texts(list).contains("+24"));

        // Position 1 is Peter after John took the top.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        UserActivity chat = (UserActivity) AppDriver.follow(list, 1200);
        ListView messages = chat.findViewById(android.R.id.list);
        // Of Peter's 24 messages only the newest 20 are loaded at first, header rows excluded.
        assertEquals("the newest page", 20, messages.getCount() - messages.getHeaderViewsCount());
        assertTrue(texts(chat).contains("Still there?"));
        // Scrolling to the top loads the older page, after which all 24 are listed and the first
        // one is oldest.
        messages.setSelection(0);
        AppDriver.idle(800);
        assertTrue(texts(chat), messages.getCount() >= 24);
        assertEquals("Message 1", ((ChatMessage) messages.getItemAtPosition(0)).getText());

        // read on opening: the server counts nothing unread any more
        ContactsResponse contacts = (ContactsResponse) call(cb -> me.loadChatContacts(1, 20, cb));
        // Peter is still second after John; opening the conversation marked his messages read on
        // the server.
        assertEquals("Peter", ((api.model.UserProfile) contacts.getItems().get(1)).getName());
        assertEquals(0, ((api.model.UserProfile) contacts.getItems().get(1)).getNewMessagesCount());
    }

    @Test
    public void aLongPressBlocksUnblocksAndRemovesAContactAndAnEmptyListOffersSearch() throws Exception {
        ApiClient me = newUser("Vera");
        long myId = id(me);
        ApiClient john = newUser("John", false);
        send(john, myId, "Hello Vera");
        Activity screen = login(EMAILS.get(me));
        ChatsListActivity.start(screen);
        ChatsListActivity list = (ChatsListActivity) AppDriver.follow(screen, 1000);
        ListView rows = list.findViewById(android.R.id.list);

        // A long press opens the action mode on John's row.
        rows.getChildAt(0).performLongClick();
        AppDriver.idle(100);
        action(list, R.id.block);
        // While blocked, John's send fails with CANT_SEND_MESSAGE.
        assertEquals(ErrorCode.CANT_SEND_MESSAGE, ErrorCode.fromCode(send(john, myId, "Hi?").getCode()));
        rows.getChildAt(0).performLongClick();
        AppDriver.idle(100);
        // The same block action a second time unblocks, so John's next message goes through.
        action(list, R.id.block);
        assertFalse(send(john, myId, "Hi again").isError());

        rows.getChildAt(0).performLongClick();
        AppDriver.idle(100);
        action(list, R.id.remove);
        AppDriver.idle(300);
        // After removal the server lists no contacts, and the empty list shows the find_people
        // text with a button to the people search.
        assertEquals(0, ((ContactsResponse) call(cb -> me.loadChatContacts(1, 20, cb))).getItems().size());
        assertTrue(texts(list).contains(list.getString(R.string.find_people)));
        click(list, R.id.empty_btn);
        assertEquals(".FlirtsActivity", startedName(list));
    }

    // ---- 2. a conversation ----

    @Test
    public void textIsSentAfterTheFirstMessageWarningThenByTheKeyboardAndCanBeCopiedAndCleared() throws Exception {
        ApiClient me = newUser("Rita");
        long myId = id(me);
        ApiClient alex = newUser("Alex", false);
        UserActivity chat = chatWith(id(alex), me);
        EditText input = input(chat);
        // A message of spaces only is not sent, so the first-message warning fragment never
        // appears.
        input.setText("   ");
        click(chat, R.id.send);
        assertNull("a blank message is not sent", chat.getSupportFragmentManager().findFragmentByTag("messageWarn"));
        input.setText("Hello Alex :)");
        click(chat, R.id.send);
        // The first real message opens a warning dialog, and its own send button sends it.
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.send_btn).performClick();
        AppDriver.idle(600);
        input.setText("How are you?");
        // The keyboard's send action sends the second message without a warning.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppDriver.idle(600);
        List<ChatMessage> got = messages(alex, myId);
        // Alex receives both in order, the oldest at index 0.
        assertEquals("Hello Alex :)", got.get(0).getText());
        assertEquals("How are you?", got.get(1).getText());
        assertTrue(texts(chat).contains("How are you?"));

        ListView rows = chat.findViewById(android.R.id.list);
        // A long press on the last bubble, the newest message, opens a menu whose first item
        // copies its text.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.message).performLongClick();
        AppDriver.idle(100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("How are you?", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));

        // Clearing the conversation empties it on the server and on screen.
        shadowOf(chat).clickMenuItem(R.id.clear);
        AppDriver.idle(600);
        assertEquals(0, messages(me, id(alex)).size());
        assertFalse(texts(chat).contains("How are you?"));
    }

    @Test
    public void aUserWithoutAPhotoIsAskedForOneInsteadOfWriting() throws Exception {
        // Olesya has no photo, so her attempt to write ends in a dialog that names Alex, and the
        // server stores nothing.
        ApiClient me = newUser("Olesya", false);
        ApiClient alex = newUser("Alex", false);
        UserActivity chat = chatWith(id(alex), me);
        input(chat).setText("Hi");
        click(chat, R.id.send);
        assertTrue(dialogText(), dialogText().contains(chat.getString(R.string.restriction_message, "Alex")));
        assertEquals(0, messages(me, id(alex)).size());
    }

    // ---- 3. a photo ----

    @Test
    public void aPhotoFromTheCameraOrTheGalleryIsConfirmedAndSentAndADuplicateIsRefused() throws Exception {
        // Covers a camera shot, then a gallery pick of an image with the same bytes.
        ApiClient me = newUser("Nora");
        long myId = id(me);
        ApiClient alex = newUser("Alex", false);
        UserActivity chat = chatWith(id(alex), me);
        click(chat, R.id.menu_btn);
        click(chat, R.id.photo_btn);
        IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app names the output Uri; the test writes a JPEG to it as a camera would.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (java.io.InputStream in = new java.io.FileInputStream(jpeg("shot.jpg", 0xffcc3333));
             java.io.OutputStream out = chat.getContentResolver().openOutputStream(shot)) {
            in.transferTo(out);
        }
        AppDriver.returnResult(chat, camera.intent, Activity.RESULT_OK, new Intent());
        AppDriver.idle(200);
        // The returned shot is not sent until the send_photo_now dialog is confirmed.
        assertEquals(chat.getString(R.string.send_photo_now),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        AppDriver.idle(800);
        assertNotNull(messages(alex, myId).get(0).getImage());

        // Same name and colour as the camera shot, so the file holds the same image again and the
        // server refuses it as a duplicate.
        Uri again = Uri.fromFile(jpeg("shot.jpg", 0xffcc3333));
        click(chat, R.id.menu_btn);
        click(chat, R.id.gallery_btn);
        IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        AppDriver.returnResult(chat, gallery.intent, Activity.RESULT_OK, new Intent().setData(again));
        AppDriver.idle(200);
        yes();
        AppDriver.idle(800);
        // The refusal shows as a snackbar, the bubble is marked not_sent, and the server still
        // holds one message.
        assertEquals("You have already sent this photo", StartTest.snackbar(chat));
        assertTrue(texts(chat).contains(chat.getString(R.string.not_sent)));
        assertEquals(1, messages(alex, myId).size());
    }

    // ---- 4. a drawing ----

    static void pick(DrawPictureActivity draw, int button, int choice) {
        click(draw, button);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }

    /**
     * A down and an up at the same height with no move events between them, 20 ms apart.
     */
    static void stroke(View canvas, int x1, int x2, int y) {
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y, 0));
    }

    /**
     * Compares blue, green and red each within 40, and never alpha, since JPEG is lossy; for
     * example 0xffe53935 accepts 0xffe23a30, whose channels differ by at most 5.
     */
    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 40);
        }
    }

    /**
     * Native graphics so strokes are really drawn and the saved bitmap's pixels can be read.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aDrawingWithBrushColourSizeEraserAndBackgroundPhotoIsReturnedAndSent() throws Exception {
        ApiClient me = newUser("Dina");
        long myId = id(me);
        ApiClient alex = newUser("Alex", false);
        UserActivity chat = chatWith(id(alex), me);
        click(chat, R.id.menu_btn);
        click(chat, R.id.draw_btn);
        IntentForResult drawIntent = shadowOf(chat).getNextStartedActivityForResult();
        // The drawing screen is built from the started intent because the shadow only records
        // starts.
        DrawPictureActivity draw = org.robolectric.Robolectric.buildActivity(DrawPictureActivity.class, drawIntent.intent)
                .setup().get();
        click(draw, R.id.bg_btn);
        // Item 1 of the background dialog leads to a gallery pick, answered with a green image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult gallery = shadowOf(draw).getNextStartedActivityForResult();
        shadowOf(draw).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg("background.jpg", 0xff33aa33))));
        pick(draw, R.id.brush_btn, R.id.brush_line);
        pick(draw, R.id.color_btn, R.id.color_3);
        pick(draw, R.id.size_btn, R.id.size_large);
        View canvas = draw.findViewById(R.id.canvas);
        // A red, large, line stroke across x 40 to 140; after clear_btn a short stroke from 60 to
        // 80.
        stroke(canvas, 40, 140, 40);
        click(draw, R.id.clear_btn);
        stroke(canvas, 60, 80, 40);
        click(draw, R.id.send_btn);

        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        Uri picture = shadowOf(draw).getResultIntent().getData();
        Bitmap drawn;
        try (java.io.InputStream in = draw.getContentResolver().openInputStream(picture)) {
            drawn = android.graphics.BitmapFactory.decodeStream(in);
        }
        // Background away from the strokes, red at (110, 25) which only the first stroke reaches,
        // and background again at (55, 25) near the second stroke, so clear_btn did not wipe the
        // whole picture.
        assertColor(0xff33aa33, drawn.getPixel(5, 5));
        assertColor(0xffe53935, drawn.getPixel(110, 25));
        assertColor(0xff33aa33, drawn.getPixel(55, 25));
        // The drawing's result goes back to the conversation, where it is confirmed and sent like
        // a photo.
        AppDriver.returnResult(chat, drawIntent.intent, Activity.RESULT_OK, shadowOf(draw).getResultIntent());
        yes();
        AppDriver.idle(800);
        assertNotNull(messages(alex, myId).get(0).getImage());
    }

    // ---- 5. a gift ----

    /** The store check turned on by this test alone: the account buys 100 points. */
    void buyPoints(ApiClient client) throws Exception {
        // Store purchases are accepted only around this one purchase and turned off at once, so
        // other tests keep the default.
        backend.StorePurchases.accept(server, true);
        // The token uses the shared counter so each purchase is distinct.
        call(cb -> client.addPointsPurchase("points_100", "order", 0, "token-" + (++accounts), "{}", cb));
        backend.StorePurchases.accept(server, false);
    }

    @Test
    public void aGiftShortOfPointsOpensTheMoneyScreenElseItIsSent() throws Exception {
        ApiClient me = newUser("Gala");
        long myId = id(me);
        ApiClient alex = newUser("Alex", false);
        UserActivity chat = chatWith(id(alex), me);
        click(chat, R.id.menu_btn);
        click(chat, R.id.gift_btn);
        AppDriver.idle(800);
        // Finds the first gift item in the gift panel.
        GiveGiftListItem gift = AppDriver.find(chat.findViewById(R.id.content_fragment), GiveGiftListItem.class);
        gift.performClick();
        AppDriver.idle(100);
        yes();
        // Without points the confirmed gift opens the money screen with its cost of 5.
        Intent money = started(chat);
        assertEquals(MoneyActivity.class.getName(), money.getComponent().getClassName());
        assertEquals(5, money.getIntExtra("serviceCost", 0));

        buyPoints(me);
        // After buying 100 points the conversation is opened anew and the same gift is sent.
        chat = chatWith(id(alex), me);
        click(chat, R.id.menu_btn);
        click(chat, R.id.gift_btn);
        AppDriver.idle(800);
        AppDriver.find(chat.findViewById(R.id.content_fragment), GiveGiftListItem.class).performClick();
        AppDriver.idle(100);
        yes();
        AppDriver.idle(600);
        assertTrue(dialogText(), dialogText().contains(chat.getString(R.string.gift_sent_format, "Alex")));
        assertTrue(messages(alex, myId).get(0).isGift());
    }

    // ---- 6. audio ----

    @Test
    public void aVoiceMessageIsRecordedSentAndPlayed() throws Exception {
        ApiClient me = newUser("Ada");
        long myId = id(me);
        ApiClient alex = newUser("Alex", false);
        UserActivity chat = chatWith(id(alex), me);
        click(chat, R.id.menu_btn);
        click(chat, R.id.audio_btn);
        // The capture control shows once audio is chosen; pressing it starts a recording.
        View capture = chat.findViewById(R.id.capture);
        assertTrue(capture.isShown());
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Stands in for the recorder's output, 2048 zero bytes, since the shadow recorder writes
        // nothing.
        try (FileOutputStream out = new FileOutputStream(App.getInstance().getPermanentFile("audioOut_0.mp4"))) {
            out.write(new byte[2048]);
        }
        // Held for 1700 ms before release so the recording is long enough to send.
        AppDriver.idle(1700);
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        AppDriver.idle(700);
        assertEquals(chat.getString(R.string.send_audio_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        AppDriver.idle(800);
        ChatMessage got = messages(alex, myId).get(0);
        assertTrue(got.isAudio());
        // Registers a 3000 ms clip at the file the app downloads incoming audio to, so the player
        // shows 00:03.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.getInstance().getPermanentFile("audioIn_"
                + got.getAudio().getId()).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListView rows = chat.findViewById(android.R.id.list);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.message).performClick();
        AppDriver.idle(1500);
        assertTrue(dialogText(), dialogText().contains("00:03"));
    }

    @Test
    public void aTooShortVoiceMessageIsRejectedAndOneAtTheLimitWarns() throws Exception {
        ApiClient me = newUser("Eva");
        Activity screen = login(EMAILS.get(me));
        // The config is changed after login so it is not reloaded over: a 1 second limit with
        // recording on.
        App.getInstance().getSessionState().getConfig().parseJson(new org.json.JSONObject(
                "{\"@maxAudioDurationSec\":1,\"@recordAudioEnabled\":true}"));
        UserActivity.start(screen, id(newUser("Alex", false)), UserActivity.Screen.CHAT);
        UserActivity chat = (UserActivity) AppDriver.follow(screen, 1200);
        click(chat, R.id.menu_btn);
        click(chat, R.id.audio_btn);
        View capture = chat.findViewById(R.id.capture);
        // Pressed and released at once: rejected as too short, and the dialog's first line is the
        // short_audio_title text.
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        AppDriver.idle(700);
        assertEquals(chat.getString(R.string.short_audio_title), dialogText().split("\n")[0].trim());

        click(chat, R.id.menu_btn);
        click(chat, R.id.audio_btn);
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Held for 1200 ms, past the 1 second limit, so a warning about the maximum duration is
        // shown.
        AppDriver.idle(1200);
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        AppDriver.idle(700);
        assertTrue(dialogText(), dialogText().contains(chat.getString(R.string.send_max_duration_audio_msg)));
    }

    // ---- 7. video ----

    @Test
    public void aVideoOfAtMostTenSecondsIsRecordedSentAndPlayed() throws Exception {
        ApiClient me = newUser("Mila");
        long myId = id(me);
        ApiClient alex = newUser("Alex", false);
        // Camera 0 and a low-quality camcorder profile for it, so the capture screen can open a
        // camera and recorder.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_LOW, 2, 2, 192000, 15, 176, 144, 3, 12200, 1, 8000));
        UserActivity chat = chatWith(id(alex), me);
        click(chat, R.id.menu_btn);
        click(chat, R.id.video_btn);
        IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
        org.robolectric.android.controller.ActivityController<VideoCapture> screen =
                org.robolectric.Robolectric.buildActivity(VideoCapture.class, capture.intent).setup();
        VideoCapture camera = screen.get();
        click(camera, R.id.rec_btn);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A pause and resume mid-recording drops the clip without a dialog, and the next tap
        // starts a new recording.
        screen.pause().resume();
        click(camera, R.id.rec_btn);
        assertTrue("a clip cut off by a pause is not offered; the tap records anew",
                before == ShadowAlertDialog.getLatestAlertDialog());
        // Stands in for the recorder's output file.
        try (FileOutputStream out = new FileOutputStream(App.getInstance().getPermanentFile("videoOut_last.mp4"))) {
            out.write(new byte[4096]);
        }
        java.lang.reflect.Field field = VideoCapture.class.getDeclaredField("recorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(camera);
        // The recorder stops clips at 10000 ms, the ten seconds of the test's name.
        assertEquals(10000, shadowOf(recorder).getMaxDuration());
        // Fires the max-duration event by hand, which ends the clip and shows the send dialog.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        AppDriver.idle(100);
        yes();
        AppDriver.returnResult(chat, capture.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        AppDriver.idle(800);
        assertTrue(messages(alex, myId).get(0).isVideo());

        // Drains the intents already recorded so the next started() returns the player.
        while (started(chat) != null) {
            // the screens started before
        }
        UserActivity.start(chat, id(alex), UserActivity.Screen.CHAT);
        chat = (UserActivity) AppDriver.follow(chat, 1200);
        ListView rows = chat.findViewById(android.R.id.list);
        // A tap on the last bubble, the video just sent, should start a player for video/mp4.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.message).performClick();
        AppDriver.idle(1500);
        Intent player = started(chat);
        assertEquals("video/mp4", player.getType());
    }

    @Test
    public void aClipThatFailsToDownloadIsNotPlayedAndAPreparingPlayerIsReleased() throws Exception {
        // Nora with a photo writes to Alex; the rest of the test only uses the conversation
        // screen.
        UserActivity chat = chatWith(id(newUser("Alex", false)), newUser("Nora"));
        while (started(chat) != null) {
            // the screens started before
        }
        String files = System.getProperty("api.base.url") + "/files/";
        api.model.MediaFile video = new api.model.MediaFile();
        // An id and URL under the server's files path that the test never uploads, so the download
        // is expected to fail and no player opens.
        video.parseJson(new org.json.JSONObject().put("@id", 987654).put("@url", files + 987654).put("@sizeBytes", 4096));
        app.attrs.VideoPlayerDialog.show(chat, video);
        AppDriver.idle(1500);
        assertNull("no player for a video that is not there", started(chat));

        api.model.MediaClip missing = new api.model.MediaClip();
        missing.parseJson(new org.json.JSONObject().put("@id", 876543).put("@url", files + 876543).put("@sizeBytes", 2048));
        // For a clip that fails to download, the play controls stay hidden and no partial file is
        // left under audioIn_876543.
        app.attrs.AudioPlayerDialog.showPlayer(chat, missing);
        AppDriver.idle(1500);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.play_layout).getVisibility());
        assertFalse(App.getInstance().getPermanentFile("audioIn_876543").exists());

        // A file already cached under the clip's id is expected to be played without a download.
        File cached = App.getInstance().getPermanentFile("audioIn_765432");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        // Duration 3000 ms and a preparation delay of 2000 ms, so the player is still preparing
        // when the dialog is dismissed 200 ms later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 2000));
        api.model.MediaClip clip = new api.model.MediaClip();
        clip.parseJson(new org.json.JSONObject().put("@id", 765432).put("@url", files + 765432));
        app.attrs.AudioPlayerDialog.showPlayer(chat, clip);
        AppDriver.idle(200);
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                chat.getSupportFragmentManager().findFragmentByTag("audioPlayer");
        java.lang.reflect.Field field = app.attrs.AudioPlayerDialog.class.getDeclaredField("player");
        field.setAccessible(true);
        // The dialog's private player field, read so its state can be checked after dismissal.
        android.media.MediaPlayer player = (android.media.MediaPlayer) field.get(dialog);
        dialog.dismiss();
        // Waits past the 2000 ms preparation, so a start on completion would have happened by
        // then.
        AppDriver.idle(2500);
        assertEquals("dismissed while preparing, it never starts", ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    // ---- 8. giphy and smileys ----

    @Test
    public void gifsAreLookedUpAndSmileysDrawn() throws Exception {
        ApiClient me = newUser("Ira");
        long myId = id(me);
        ApiClient olga = newUser("Olga", false);
        // A text with a smiley, then a second message through sendRecaptchaChat whose row the test
        // expects to hold a gif.
        send(olga, myId, "Hi :)");
        call(cb -> olga.sendRecaptchaChat("token", myId, 0, "wave", null, null, cb));
        UserActivity chat = chatWith(id(olga), me);
        ListView rows = chat.findViewById(android.R.id.list);
        View gifRow = rows.getChildAt(rows.getChildCount() - 1);
        android.widget.ImageView gif = gifRow.findViewById(R.id.giphy);
        assertTrue(gif.isShown());
        // A height of 100 density-independent pixels, within one pixel; with density 1.0 that is
        // 100.
        assertEquals("sized from the lookup's rendition", gif.getResources().getDisplayMetrics().density * 100,
                gif.getLayoutParams().height, 1);
        TextView smiley = rows.getChildAt(rows.getChildCount() - 2).findViewById(R.id.text);
        // "Hi :)" is five characters, and the smiley within them becomes exactly one ImageSpan.
        assertEquals(1, ((android.text.Spanned) smiley.getText()).getSpans(0, 5, android.text.style.ImageSpan.class).length);
        // A tap on the gif bubble opens a page under the configured giphy address.
        gifRow.findViewById(R.id.message).performClick();
        AppDriver.idle(500);
        Intent page = started(chat);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith(System.getProperty("giphy.base.url")));
    }

    // ---- 9. what costs points ----

    @Test
    public void checkingTheReadStatusCostsPointsOrPremiumAndShowsTheServersAnswer() throws Exception {
        ApiClient me = newUser("Kira");
        long myId = id(me);
        ApiClient alex = newUser("Alex", false);
        UserActivity chat = chatWith(id(alex), me);
        // Marks a message as already sent, so no first-message warning interrupts the sends of
        // this test.
        App.getInstance().setChatMsgSent(true);
        input(chat).setText("Did you get it?");
        click(chat, R.id.send);
        AppDriver.idle(600);
        // After sending, the bubble offers a read check priced at 5 points.
        assertTrue(texts(chat).contains(chat.getString(R.string.message_check_format, 5)));
        click(chat, R.id.check_read_btn);
        Intent money = started(chat);
        assertEquals(MoneyActivity.class.getName(), money.getComponent().getClassName());
        assertEquals(5, money.getIntExtra("serviceCost", 0));

        // With the check limited to premium accounts, the same button opens the premium screen
        // with its check-message header.
        App.getInstance().getSessionState().getConfig().parseJson(new org.json.JSONObject(
                "{\"@checkMessagesOnlyForPremium\":true}"));
        click(chat, R.id.check_read_btn);
        Intent premium = started(chat);
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(R.string.premium_header_check_message, premium.getIntExtra("headerTextId", 0));

        buyPoints(me);
        // Alex loads the conversation and so reads the message; the chat is reopened so the button
        // shows the server's answer.
        messages(alex, myId);
        chat = chatWith(id(alex), me);
        click(chat, R.id.check_read_btn);
        AppDriver.idle(600);
        assertTrue(texts(chat), texts(chat).contains(chat.getString(R.string.message_read)));
    }

    @Test
    public void aMessageTheServerHoldsUnpaidOpensTheMoneyScreenAndItsResendIsRefusedShortOfPoints() throws Exception {
        ApiClient me = newUser("Lola");
        ApiClient alex = newUser("Alex", false);
        UserActivity chat = chatWith(id(alex), me);
        App.getInstance().setChatMsgSent(true);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text reaches the input through the clipboard and the paste menu item; the touch
        // before it gives the field focus.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", "Pasted hello"));
        ChatFragment.SKNotifyEditText input = input(chat);
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3, 4, 0));
        input.onTextContextMenuItem(android.R.id.paste);
        click(chat, R.id.send);
        AppDriver.idle(600);
        // The server holds the message unpaid, so the money screen opens for a paid chat and the
        // bubble stays not_sent.
        Intent money = started(chat);
        assertEquals(MoneyActivity.class.getName(), money.getComponent().getClassName());
        assertTrue(money.getBooleanExtra("paidChat", false));
        assertTrue(texts(chat).contains(chat.getString(R.string.not_sent)));

        // Resending it without points ends in the Not enough points snackbar.
        click(chat, R.id.resend_btn);
        AppDriver.idle(600);
        assertEquals("Not enough points", StartTest.snackbar(chat));
    }

    @Test
    public void pastTheFreeNewConversationsTheCaptchaTokenSendsTheMessage() throws Exception {
        ApiClient me = newUser("Tina");
        // Tina first writes to three new contacts, so the conversation with Peter comes after
        // them.
        for (String other : new String[]{"Anna", "Maria", "John"}) {
            send(me, id(newUser(other, false)), "Hi");
        }
        ApiClient peter = newUser("Peter", false);
        UserActivity chat = chatWith(id(peter), me);
        App.getInstance().setChatMsgSent(true);
        input(chat).setText("Hi Peter");
        click(chat, R.id.send);
        // A longer idle, since the send goes through an extra step before the message arrives.
        AppDriver.idle(1200);
        assertEquals("Hi Peter", messages(peter, id(me)).get(0).getText());
        assertTrue(texts(chat).contains("Hi Peter"));
    }

    // ---- 10. live messages ----

    @Test
    public void aMessageArrivingInAnOpenConversationShowsAndIsReadAndTheAnswerReadShowsSo() throws Exception {
        ApiClient me = newUser("Zoe");
        long myId = id(me);
        ApiClient peter = newUser("Peter", false);
        UserActivity chat = chatWith(id(peter), me);
        // Sent while the conversation is open; it must show within 1500 ms without reloading.
        send(peter, myId, "Are you there?");
        AppDriver.idle(1500);
        assertTrue(texts(chat), texts(chat).contains("Are you there?"));
        ContactsResponse contacts = (ContactsResponse) call(cb -> me.loadChatContacts(1, 20, cb));
        // Peter is the only contact, at index 0, and his message counts as read because the
        // conversation was open.
        assertEquals(0, ((api.model.UserProfile) contacts.getItems().get(0)).getNewMessagesCount());

        // the answer, read by Peter as he opens the conversation, shows as read
        App.getInstance().setChatMsgSent(true);
        input(chat).setText("Yes!");
        click(chat, R.id.send);
        AppDriver.idle(600);
        // Peter reading the conversation marks the answer read, and the open chat then shows a
        // read label.
        messages(peter, myId);
        AppDriver.idle(1500);
        assertTrue(texts(chat), texts(chat).contains("Read "));
    }
}
