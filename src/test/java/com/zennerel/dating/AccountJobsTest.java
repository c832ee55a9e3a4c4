package com.zennerel.dating;

import static com.zennerel.dating.AppDriver.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import api.ApiClient;
import api.Gender;
import app.response.SessionResponse;
import app.signup.request.SignupRequest;
import backend.BackendServer;
import backend.Peek;

/** Sign-in and the account: registration, e-mail and Facebook login, restore, maintenance, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Used both to register accounts and to log them in; in the registration test it is the
     * password that passes the check "abc" fails.
     */
    static final String PASSWORD = "secret77";
    /**
     * Static across all tests, because the server keeps its users between them; with nanoTime it
     * keeps every generated e-mail distinct.
     */
    private static int accounts;
    private BackendServer server;

    @Before
    public void backend() throws Exception {
        server = AppDriver.server();
    }

    static App app() {
        return App.getInstance();
    }

    /** Another client of the server, with a session of its own; replies come on the main looper. */
    static final class Account {
        /**
         * Reads api.base.url, which AppDriver.server() sets, so an Account must only be created
         * after backend() has run.
         */
        final ApiClient api = new ApiClient(System.getProperty("api.base.url"), "test", "127.0.0.1");
        String email;
        long id;
    }

    /** A new account, registered by a client of its own (which stays logged in). */
    static Account account(String name, Gender gender) throws Exception {
        Account a = new Account();
        // For example, the first account("Maya", …) gives "maya.1.<nanos>@jobs.test".
        a.email = name.toLowerCase() + "." + (++accounts) + "." + System.nanoTime() + "@jobs.test";
        SignupRequest s = new SignupRequest(true);
        s.setLogin(a.email);
        s.setPassword(PASSWORD);
        s.setName(name);
        s.setGender(gender);
        s.setBirthday(java.sql.Date.valueOf("1992-06-15"));
        // call idles in 10 ms slices, up to 500 of them, until onFinish; on an HTTP error it
        // returns null and getUser() then throws a NullPointerException.
        a.id = ((SessionResponse) call(cb -> a.api.register(s, cb))).getUser().getUserId();
        return a;
    }

    static void locate() {
        Location here = new Location("test");
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        // The registration test expects the session's user location to read "Berlin, Germany" once
        // these coordinates are set.
        app().setLocation(here);
    }

    /** Logs the app in through its own login flow, from the login screen; returns the screen it lands on. */
    static Activity login(String email, String password) {
        locate();
        // launch builds and resumes the screen and keeps its controller, so follow can pause and
        // stop it when the next screen opens.
        LogRegActivity screen = AppDriver.launch(LogRegActivity.class);
        AppUtils.openPurchaseWithLinks(screen, email, password, true, true, false);
        // follow polls about every 100 ms and returns whatever screen was current at 3 s, so
        // callers check the returned class themselves.
        return AppDriver.follow(screen, 3000);
    }

    static String snackbar(Activity activity) {
        return StartTest.snackbar(activity);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Each call takes one intent off the activity's queue, or else the application's; callers loop
     * until null to drain both.
     */
    static Class<?> started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Null both when nothing was started and when the intent names no component, as with a
        // plain URI.
        return next == null || next.getComponent() == null ? null : classOf(next);
    }

    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void pickDate(int year, int month, int day) {
        // The first idle lets the picker dialog appear before the latest dialog is read; the
        // second lets the chosen date reach the screen. The month is zero-based, so pickDate(1994,
        // 2, 3) picks 3 March 1994.
        AppDriver.idle(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
    }

    @Test
    public void registrationChecksEachFieldInOrderThenSetsUpTheSession() {
        // The token is handed over before registering; the last assertion checks the server stored
        // it as this user's push id.
        Robolectric.setupService(FirebaseMessagesService.class).onNewToken("token-of-nina");
        RegistrationActivity form = AppDriver.launch(RegistrationActivity.class);
        // Each row is {e-mail, password, name} and messages[i] is the snackbar expected after row
        // i: "" and "nina@example" both give not_email, "abc" gives empty_passw, "Ni" gives
        // not_valid_name, and only the full row reaches the birthday check, so a field is checked
        // only once those before it pass.
        String[][] steps = {
                {"", "", ""}, {"nina@example", "", ""}, {"nina.reg@example.com", "abc", ""},
                {"nina.reg@example.com", PASSWORD, "Ni"}, {"nina.reg@example.com", PASSWORD, "Nina"}};
        int[] messages = {R.string.not_email, R.string.not_email, R.string.empty_passw, R.string.not_valid_name,
                R.string.not_valid_birthday};
        for (int i = 0; i < steps.length; i++) {
            type(form, R.id.email_edit, steps[i][0]);
            type(form, R.id.passw_edit, steps[i][1]);
            type(form, R.id.name_edit, steps[i][2]);
            form.findViewById(R.id.next_btn).performClick();
            assertEquals(form.getString(messages[i]), snackbar(form));
        }
        // With a birthday set the form still lacks a gender, which is checked next.
        form.findViewById(R.id.date_edit).performClick();
        pickDate(1994, 2, 3);
        form.findViewById(R.id.next_btn).performClick();
        assertEquals(form.getString(R.string.not_valid_gender), snackbar(form));

        form.findViewById(R.id.female).performClick();
        locate();
        form.findViewById(R.id.next_btn).performClick();
        Activity screen = AppDriver.follow(form, 3000);

        assertTrue(screen.getClass().getSimpleName(), screen instanceof FlirtsActivity);
        assertFalse("point products loaded", app().getSession().getPointPlans().isEmpty());
        assertFalse("service prices loaded", app().getSession().getSubscriptionPlans().isEmpty());
        assertEquals("Berlin, Germany", app().getSession().getUser().getLocation());
        assertEquals("token-of-nina", Peek.pushId(server, "nina.reg@example.com"));
    }

    @Test
    public void storedCredentialsLogTheNextStartInByThemselves() throws Exception {
        Account maya = account("Maya", Gender.WOMAN);
        assertTrue(login(maya.email, PASSWORD) instanceof FlirtsActivity);
        app().resetState();

        Activity screen = AppDriver.follow(AppDriver.launch(LogoActivity.class), 3000);
        assertTrue(screen.getClass().getSimpleName(), screen instanceof FlirtsActivity);
        assertEquals(maya.id, app().getSession().getUser().getUserId());
    }

    @Test
    public void facebookLoginRetriesOnceAfterBadDataThenAsksForGenderAndBirthday() {
        locate();
        // The test expects this token to lead to the gender screen rather than straight into the
        // app.
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken(" ",
                new java.util.Date(System.currentTimeMillis() + 60_000)));
        LogRegActivity login = AppDriver.launch(LogRegActivity.class);
        login.findViewById(R.id.facebook_btn).performClick();
        Activity gender = AppDriver.follow(login, 3000);
        assertTrue(gender.getClass().getSimpleName(), gender instanceof ChooseGenderActivity);

        gender.findViewById(R.id.next_btn).performClick();
        assertEquals(gender.getString(R.string.not_valid_gender), snackbar(gender));
        gender.findViewById(R.id.female).performClick();
        gender.findViewById(R.id.next_btn).performClick();
        Activity birthday = AppDriver.follow(gender, 3000);
        assertTrue(birthday.getClass().getSimpleName(), birthday instanceof ChooseBirthdayActivity);

        birthday.findViewById(R.id.next_btn).performClick();
        assertEquals(birthday.getString(R.string.not_valid_birthday), snackbar(birthday));
        birthday.findViewById(R.id.date_edit).performClick();
        // A birthday ten years back, 1 January, is expected to show as exactly 18 years before
        // today in yyyy-MM-dd, the latest date the picker lets through.
        Calendar tenYearsAgo = Calendar.getInstance();
        tenYearsAgo.add(Calendar.YEAR, -10);
        pickDate(tenYearsAgo.get(Calendar.YEAR), 0, 1);
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        assertEquals("the picker allows 18+ only", new SimpleDateFormat("yyyy-MM-dd").format(adult.getTime()),
                ((TextView) birthday.findViewById(R.id.date_edit)).getText().toString());
        birthday.findViewById(R.id.next_btn).performClick();

        Activity screen = AppDriver.follow(birthday, 3000);
        assertTrue(screen.getClass().getSimpleName(), screen instanceof FlirtsActivity);
        assertEquals(Gender.WOMAN, app().getSession().getUser().getGender());
        assertTrue(app().isFbLogin());
    }

    @Test
    public void passwordRestoreChecksTheEmailAndShowsTheServersAnswer() {
        RestorePasswordActivity screen = AppDriver.launch(RestorePasswordActivity.class);
        type(screen, R.id.email_edit, "anna");
        screen.findViewById(R.id.restore_btn).performClick();
        assertEquals(screen.getString(R.string.not_email), snackbar(screen));

        type(screen, R.id.email_edit, "nobody@example.com");
        screen.findViewById(R.id.restore_btn).performClick();
        AppDriver.idle(500);
        assertEquals("No such login", snackbar(screen));

        type(screen, R.id.email_edit, "anna@example.com");
        screen.findViewById(R.id.restore_btn).performClick();
        AppDriver.idle(500);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.check_email_passw), shadowOf(sent).getMessage().toString());
    }

    @Test
    public void maintenanceShowsItsScreenAndReconnectLogsInAgainOrOpensTheLogin() throws Exception {
        Account lia = account("Lia", Gender.WOMAN);
        Activity flirts = login(lia.email, PASSWORD);
        server.setMaintenance(true);
        try {
            // what the answer to the open poll opened (and to polls left by earlier tests) goes first
            AppDriver.idle(500);
            // Drains every started intent, so that follow below only sees screens opened after
            // ChatsListActivity.start.
            while (started(flirts) != null) {
                AppDriver.idle(10);
            }
            // Any screen asking the server while it is in maintenance is expected to end on
            // MaintenanceActivity.
            ChatsListActivity.start(flirts);
            Activity down = AppDriver.follow(flirts, 2000);
            assertTrue(down.getClass().getSimpleName(), down instanceof MaintenanceActivity);
            assertEquals(down.getString(R.string.under_maintenance),
                    ((TextView) down.findViewById(R.id.message)).getText().toString());
            down.findViewById(R.id.reconnect).performClick();
            AppDriver.idle(1000);
            // With maintenance still on, reconnect is expected to log in again and open only
            // MaintenanceActivity, however many times its answer starts it.
            java.util.Set<Class<?>> opened = new java.util.HashSet<>();
            for (Class<?> next; (next = started(down)) != null; ) {
                opened.add(next);
            }
            assertEquals("the login's answer opens it again", java.util.Set.of(MaintenanceActivity.class), opened);
        } finally {
            // The server is shared by all tests, so leaving maintenance on would send every later
            // test to this screen.
            server.setMaintenance(false);
        }
        Activity up = AppDriver.launch(MaintenanceActivity.class);
        up.findViewById(R.id.reconnect).performClick();
        Activity back = AppDriver.follow(up, 3000);
        assertTrue(back.getClass().getSimpleName(), back instanceof FlirtsActivity);

        // With the password cleared, reconnect is expected to open the login screen at once,
        // without a server round trip, so no idle comes before started.
        app().saveCredentials(lia.email, null);
        Activity again = AppDriver.launch(MaintenanceActivity.class);
        again.findViewById(R.id.reconnect).performClick();
        assertEquals(LogRegActivity.class, started(again));
    }

    @Test
    public void backTwiceOnTheMenuLogsOutAndForgetsThePassword() throws Exception {
        Account eva = account("Eva", Gender.WOMAN);
        Activity flirts = login(eva.email, PASSWORD);
        // The first back on the flirts screen opens the menu; on the menu one back shows the exit
        // snackbar and a second one logs out.
        flirts.onBackPressed();
        Activity menu = AppDriver.follow(flirts, 800);
        assertTrue(menu.getClass().getSimpleName(), menu instanceof MenuActivity);
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.back_exit_message), snackbar(menu));
        menu.onBackPressed();
        LogRegActivity screen = (LogRegActivity) AppDriver.follow(menu, 1000);

        assertTrue(screen.session.isLoggedOut());
        // Logout leaves the password null but keeps the login filled in; removing the account
        // below leaves it "" instead.
        assertNull(app().getPassword());
        assertEquals(eva.email, ((EditText) screen.findViewById(R.id.login)).getText().toString());
        assertTrue(AppDriver.follow(AppDriver.launch(LogoActivity.class), 800) instanceof LogRegActivity);
    }

    @Test
    public void settingsAndProfileOpenTheirItemsLogOutAndRemoveTheAccount() throws Exception {
        Account ida = account("Ida", Gender.WOMAN);
        login(ida.email, PASSWORD);
        // Built directly rather than with launch, so the test holds the controller it needs to
        // pause and resume the screen between clicks.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        String[] opened = new String[3];
        int[] items = {R.id.photos, R.id.terms, R.id.privacy};
        for (int i = 0; i < items.length; i++) {
            settings.findViewById(items[i]).performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            // Screens inside the app show their short class name; the terms and privacy items
            // start URI intents, whose data is recorded instead.
            opened[i] = next.getComponent() != null ? next.getComponent().getShortClassName() : String.valueOf(next.getData());
            controller.pause().resume();
        }
        assertEquals("[.ProfileActivity, http://app.example/eula.xhtml, http://app.example/privacy_policy.xhtml]",
                java.util.Arrays.toString(opened));

        settings.findViewById(R.id.logoff).performClick();
        // Log off asks first; only the positive button logs out.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity loggedOut = AppDriver.follow(settings, 1000);
        assertTrue(loggedOut instanceof LogRegActivity);
        assertTrue(app().getSession().isLoggedOut());

        login(ida.email, PASSWORD);
        ProfileActivity profile = AppDriver.launch(ProfileActivity.class);
        // The profile screen's options menu offers log off too, with no confirmation dialog
        // awaited here.
        shadowOf(profile).clickMenuItem(R.id.logoff);
        assertTrue(AppDriver.follow(profile, 800) instanceof LogRegActivity);
        assertTrue(app().getSession().isLoggedOut());

        login(ida.email, PASSWORD);
        settings = AppDriver.launch(SettingsActivity.class);
        // Removing the profile is confirmed the same way; afterwards the login is expected to fail
        // with the server's message and the next start to stop at the login screen.
        settings.findViewById(R.id.remove_profile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity gone = AppDriver.follow(settings, 1000);
        assertTrue(gone instanceof LogRegActivity);
        assertEquals("", app().getPassword());
        LogRegActivity retry = (LogRegActivity) gone;
        AppUtils.openPurchaseWithLinks(retry, ida.email, PASSWORD, true, true, false);
        AppDriver.idle(800);
        assertEquals("No account with this e-mail", snackbar(retry));
        Activity next = AppDriver.follow(AppDriver.launch(LogoActivity.class), 800);
        assertTrue("no login at the next start", next instanceof LogRegActivity);
    }
}
