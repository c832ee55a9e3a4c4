/*
 * Tests, under Robolectric, the app's first steps against the backend that AppDriver.server starts
 * before each test. The cases cover the launcher with no stored credentials, a failing then
 * succeeding login, and a registration that is first refused for a missing birthday. They also
 * cover how a screen's ActivityCallback routes success, error and busy replies. Screens are driven
 * by clicks and followed with AppDriver.follow to the activity they reach, and snackbar texts are
 * read by polling the decor view.
 */
package com.zennerel.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.Request;
import api.Response;
import app.response.BalanceResponse;

/** The start of the program: the launcher, login, registration, and how a screen takes replies. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void backend() throws Exception {
        AppDriver.server();
    }

    /**
     * The text of the screen's snackbar, once one shows (a new one waits while one shown before,
     * even by an earlier test, leaves), or null.
     */
    static String snackbar(Activity activity) {
        TextView text = null;
        // Looks at most 20 times, idling 50 ms before each look, so a snackbar has about one
        // second to appear; the loop stops at the first text view found.
        for (int i = 0; i < 20 && text == null; i++) {
            AppDriver.idle(50);
            text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        }
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void withoutStoredCredentialsTheLauncherOpensTheLoginScreen() {
        Activity screen = AppDriver.follow(AppDriver.launch(LogoActivity.class), 1500);
        assertTrue(screen.getClass().getSimpleName(), screen instanceof LogRegActivity);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndTheFormStaysUsable() {
        LogRegActivity login = AppDriver.launch(LogRegActivity.class);
        ((EditText) login.findViewById(R.id.login)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("not-her-password");
        login.findViewById(R.id.login_btn).performClick();
        Activity screen = AppDriver.follow(login, 1500);

        // The failed login must leave the app on the same activity, logged out; the second click
        // with the right password shows the form still works and leads on to FlirtsActivity.
        assertEquals(login, screen);
        assertEquals("Wrong password", snackbar(login));
        assertTrue(login.session.isLoggedOut());

        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue("the login is tried again", AppDriver.follow(login, 3000) instanceof FlirtsActivity);
    }

    @Test
    public void aNewUserRegistersAndLandsOnTheSearchScreenWithTheServersUsers() {
        RegistrationActivity form = AppDriver.launch(RegistrationActivity.class);
        ((EditText) form.findViewById(R.id.email_edit)).setText("new.user@example.com");
        ((EditText) form.findViewById(R.id.passw_edit)).setText("secret77");
        ((EditText) form.findViewById(R.id.name_edit)).setText("Nina");
        // This first submit comes before any birthday is picked, so it must be refused with the
        // not_valid_birthday snackbar.
        form.findViewById(R.id.next_btn).performClick();
        assertEquals(form.getString(R.string.not_valid_birthday), snackbar(form));

        form.findViewById(R.id.date_edit).performClick();
        AppDriver.idle(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 here is May.
        picker.updateDate(1996, 4, 12);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        form.findViewById(R.id.female).performClick();
        // The app is given a fixed location before the second submit.
        android.location.Location here = new android.location.Location("test");
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        form.app.setLocation(here);
        form.findViewById(R.id.next_btn).performClick();

        Activity screen = AppDriver.follow(form, 4000);
        assertTrue(screen.getClass().getSimpleName(), screen instanceof FlirtsActivity);
        RecyclerView grid = AppDriver.find(screen.getWindow().getDecorView(), RecyclerView.class);
        assertTrue("the server's users fill the grid", grid.getAdapter().getItemCount() > 0);
        assertEquals("Nina", form.app.getSessionState().getUser().getName());
    }

    /** Records which of the screen's hooks a reply reached. */
    static class Recording extends ActivityCallback {
        /**
         * Name of the last hook a reply reached, for the test to compare; null until a hook runs.
         */
        String reached;

        Recording(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected void onBusyResponse(Request command, Response response) {
            reached = "busy";
        }

        @Override
        protected void onFailure(Request command, Response response) {
            reached = "failure " + response.getCode();
            // The parent runs after recording, so the screen's own failure handling still takes
            // place.
            super.onFailure(command, response);
        }

        @Override
        protected void onSuccess(Request command, Response response) {
            reached = "success";
        }
    }

    static Response reply(String json) throws Exception {
        // BalanceResponse serves as a concrete Response; parseJson reads the @status, code and
        // message keys the test builds.
        Response response = new BalanceResponse();
        response.parseJson(new org.json.JSONObject(json));
        return response;
    }

    @Test
    public void aScreensCallbackRoutesSuccessErrorsAndReplies() throws Exception {
        LogRegActivity screen = AppDriver.launch(LogRegActivity.class);
        Recording ok = new Recording(screen);
        // The screen is marked busy first, so the assertion below shows that handling a reply
        // clears the flag.
        screen.busy.set(true);
        ok.onResponse(null, reply("{\"@status\":\"ok\",\"balance\":{\"@points\":7}}"));
        assertEquals("success", ok.reached);
        assertFalse("a reply frees the screen's buttons", screen.busy.get());

        Recording error = new Recording(screen);
        // An error status with code 451 must reach onFailure and show the reply's message as a
        // snackbar.
        error.onResponse(null, reply("{\"@status\":\"error\",\"code\":451,\"message\":\"Not enough points\"}"));
        assertEquals("failure 451", error.reached);
        assertEquals("Not enough points", snackbar(screen));

        Recording maintenance = new Recording(screen);
        // Code 150 must start MaintenanceActivity, checked through the next intent the screen's
        // shadow recorded.
        maintenance.onResponse(null, reply("{\"@status\":\"error\",\"code\":150}"));
        assertEquals(MaintenanceActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Recording closing = new Recording(screen);
        // Once the screen is finishing, an error reply reaches onBusyResponse instead of onFailure
        // and starts no activity.
        screen.finish();
        closing.onResponse(null, reply("{\"@status\":\"error\",\"code\":2}"));
        assertEquals("busy", closing.reached);
        assertNull(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
    }
}
