/*
 * Drives the app's own-profile screens under Robolectric against the server that
 * AppDriver.server() provides. Each test logs in, registering a fresh account through the app's
 * client when it needs a clean one, then opens ProfileActivity from the menu's avatar or name
 * view. It switches tabs and checks what the screens show and what the session or the server holds
 * afterwards. Static helpers shared by the tests build device locations, one-colour PNG pictures,
 * picker and edit-dialog clicks, and the Reply callback that runs the looper until a client call
 * answers. The @Before step must run first so that picture Uris resolve against the current test's
 * folders.
 */
package com.zennerel.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zennerel.backend.models.Image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import api.ApiCallback;
import api.Gender;
import api.Request;
import api.Response;
import api.model.UserProfile;
import app.response.UserResponse;
import app.signup.request.SignupRequest;

/** The own profile, its tabs and editing, the own photos, and the user's location. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileJobsTest {

    /**
     * Runs before each test: fetches the server from AppDriver first, then resets FileProvider's
     * static root cache and creates the provider again, so camera file Uris built by the app point
     * into this test's directories.
     */
    @Before
    public void backend() throws Exception {
        AppDriver.server();
        // Android creates the manifest's FileProvider (App.getFileUri) before the app runs; its
        // static cache of roots would keep the folders of the test before.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is read through reflection; get(null) reads the
        // static value, and clearing it drops every cached set of roots at once.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Sets up a fresh provider after the clear, so the next lookup builds its roots from this
        // test's folders.
        Robolectric.setupContentProvider(FileProvider.class);
    }

    /** Waits for the reply of a call made through the app's client. */
    static class Reply implements ApiCallback {
        /**
         * Stays null until onResponse runs; await polls this field, so a call whose reply never
         * comes keeps await looping.
         */
        Response response;

        public void onStart(Request request) {
        }

        public void onResponse(Request request, Response r) {
            response = r;
        }

        /**
         * Any HTTP error fails the test at once instead of leaving await waiting for a response
         * that will not arrive.
         */
        public void onHttpError(Request request, int code, String message) {
            throw new AssertionError(code + " " + message);
        }

        /**
         * Advances the looper in steps of AppDriver.idle(20) until onResponse has stored a reply;
         * there is no time limit.
         */
        Response await() {
            while (response == null) {
                AppDriver.idle(20);
            }
            return response;
        }
    }

    /**
     * Logs in through PurchaseFlow as the login screen does, after registering the login through
     * the app's client when a name is given, with the device at the given place (or none); returns
     * the screen the login leads to.
     */
    static Activity login(String email, String newName, Location here) {
        LogRegActivity login = AppDriver.launch(LogRegActivity.class);
        if (newName != null) {
            // The password here is the one the later login passes to openPurchaseWithLinks, so the
            // registered account can log in with it.
            SignupRequest data = login.createAuthData(true, email, "demo123");
            data.setName(newName);
            // GregorianCalendar months are zero-based, so (1995, 2, 3) is 3 March 1995.
            data.setBirthday(new GregorianCalendar(1995, 2, 3).getTime());
            data.setGender(Gender.WOMAN);
            Reply reply = new Reply();
            try {
                login.api.register(data, reply);
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
            // Waits for the registration reply before logging in; otherwise the login could reach
            // the server before the account exists.
            reply.await();
        }
        // Set before the login so the login flow sees it; null leads the login to
        // AutoSelectLocationActivity, as the city test expects.
        login.app.setLocation(here);
        AppUtils.openPurchaseWithLinks(login, email, "demo123", true, true, false);
        return AppDriver.follow(login, 1500);
    }

    static String newLogin() {
        return "own" + System.nanoTime() + "@example.com";
    }

    static Location at(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Stamped with the current time; the tracking test raises this time on a later fix so that
        // fix counts as newer.
        here.setTime(System.currentTimeMillis());
        return here;
    }

    /**
     * Launches MenuActivity, clicks the given view (R.id.avatar or R.id.name in these tests) and
     * casts the activity that click starts; a click leading elsewhere fails with a
     * ClassCastException.
     */
    static ProfileActivity openFromMenu(int viewId) {
        MenuActivity menu = AppDriver.launch(MenuActivity.class);
        menu.findViewById(viewId).performClick();
        return (ProfileActivity) AppDriver.follow(menu, 800);
    }

    static Fragment tab(ProfileActivity profile, int buttonId) {
        // buttonId 0 means no click: it reads the tab already shown, which is how tests check the
        // tab a screen opens on.
        if (buttonId != 0) {
            profile.findViewById(buttonId).performClick();
            AppDriver.idle(300);
        }
        // The current tab is whichever fragment sits in R.id.content_fragment after the click has
        // been idled through.
        return profile.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    static String texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    /** A PNG of one colour, 40x30. */
    static void png(OutputStream out, int rgb) throws Exception {
        // All 40 x 30 = 1200 pixels get the same rgb, so two calls with the same value write the
        // same picture, which the duplicate test relies on.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", out);
    }

    /** Opens PhotoPicker from the photo grid and presses its camera or gallery button. */
    static Dialog openPicker(ProfileActivity profile, int sourceButton) {
        // The picker is a PhotoPicker fragment under the tag addPhoto; idling first lets the
        // fragment transaction run so findFragmentByTag finds it.
        profile.findViewById(R.id.add_photo_btn).performClick();
        AppDriver.idle(200);
        Dialog dialog = ((PhotoPicker) profile.getSupportFragmentManager().findFragmentByTag("addPhoto")).getDialog();
        dialog.findViewById(sourceButton).performClick();
        return dialog;
    }

    /** The camera app takes a picture of one colour into the file its intent names and returns. */
    static void shoot(ProfileActivity profile, int rgb) throws Exception {
        // Takes the intent the app started for a result; it must be the image-capture action, and
        // its EXTRA_OUTPUT Uri names where the app expects the picture.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes through the content resolver, so the Uri resolves through the FileProvider set up
        // in backend().
        try (OutputStream out = profile.getContentResolver().openOutputStream(file)) {
            png(out, rgb);
        }
        // RESULT_OK with no data intent, so the app has to read the picture from the output Uri it
        // supplied itself.
        AppDriver.returnResult(profile, camera, Activity.RESULT_OK, null);
    }

    static void upload(ProfileActivity profile, Dialog picker) {
        picker.findViewById(R.id.upload_btn).performClick();
        // Gives the upload and the screen's update 1000 of AppDriver's idle time before callers
        // read the rows or the session.
        AppDriver.idle(1000);
    }

    static List<PhotoListItem> photoRows(ProfileActivity profile) {
        ListView list = profile.findViewById(android.R.id.list);
        List<PhotoListItem> rows = new ArrayList<>();
        // Only the list's current child views are visited, and only PhotoListItem rows are kept,
        // so any other kind of row is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof PhotoListItem) {
                rows.add((PhotoListItem) list.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Opens the row's PhotoEditDialog (tag editPhoto) and presses the given action, such as
     * R.id.set_main_btn or R.id.remove_btn, then idles for its server call.
     */
    static void editPhoto(ProfileActivity profile, PhotoListItem row, int action) {
        row.findViewById(R.id.edit_btn).performClick();
        AppDriver.idle(200);
        ((PhotoEditDialog) profile.getSupportFragmentManager().findFragmentByTag("editPhoto"))
                .getDialog().findViewById(action).performClick();
        AppDriver.idle(800);
    }

    @Test
    public void theMenusAvatarAndNameOpenTheOwnProfileAtPhotosAndInfoAndEachTabShowsItsScreen() {
        login("alex@example.com", null, at(52.52, 13.40));

        ProfileActivity profile = openFromMenu(R.id.avatar);
        assertTrue(tab(profile, 0) instanceof PhotoGridFragment);
        assertTrue(texts(profile), !photoRows(profile).isEmpty()
                && texts(profile).contains(profile.getString(R.string.approved)));
        assertTrue(tab(profile, R.id.gifts_btn) instanceof ViewGiftsFragment);
        assertTrue(tab(profile, R.id.enc_btn) instanceof WantDateListFragment);
        assertTrue(tab(profile, R.id.info_btn) instanceof ProfileEditFragment);
        assertEquals("Alex", ((EditText) profile.findViewById(R.id.name_edit)).getText().toString());
        assertTrue(profile.findViewById(R.id.info_btn).isSelected());

        // Opening by the name view lands straight on the info tab, where the avatar landed on
        // photos.
        ProfileActivity byName = openFromMenu(R.id.name);
        assertTrue(tab(byName, 0) instanceof ProfileEditFragment);
    }

    @Test
    public void aProfileWithoutABirthDateIsSavedWhenItsTabIsLeft() throws Exception {
        String email = newLogin();
        login(email, "Vida", at(52.52, 13.40));
        // Reaches into the server's private users map through SearchProfileJobsTest.field and
        // clears birthday on the record whose login matches, giving a profile with no birth date.
        for (Object u : SearchProfileJobsTest.<java.util.Map<Long, Object>>field(AppDriver.server(), "users").values()) {
            if (email.equals(SearchProfileJobsTest.field(u, "login"))) {
                java.lang.reflect.Field birthday = u.getClass().getDeclaredField("birthday");
                birthday.setAccessible(true);
                birthday.set(u, null);
            }
        }
        ProfileActivity profile = openFromMenu(R.id.name);
        tab(profile, R.id.info_btn);
        ((EditText) profile.findViewById(R.id.name_edit)).setText("Vidal");
        // Leaving info for gifts triggers the save; the check is that a missing birth date does
        // not stop it from reaching the session.
        tab(profile, R.id.gifts_btn);
        AppDriver.idle(500);
        assertEquals("Vidal", App.getInstance().getSessionState().getUser().getName());
    }

    @Test
    public void theEditedProfileIsSavedOnTheServerAndShownAgain() {
        login(newLogin(), "Vera", at(52.52, 13.40));
        ProfileActivity profile = openFromMenu(R.id.name);
        tab(profile, R.id.info_btn);
        ((EditText) profile.findViewById(R.id.name_edit)).setText("Verena");
        ((EditText) profile.findViewById(R.id.height_edit)).setText("172");
        ((EditText) profile.findViewById(R.id.status_edit)).setText("Out for coffee");
        profile.findViewById(R.id.date_edit).performClick();
        AppDriver.idle(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 6 is July, which the reopened profile shows
        // as 1993-07-14.
        picker.updateDate(1993, 6, 14);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        LinearLayout sections = profile.findViewById(R.id.details_table);
        // The first details section is opened through its header before its third radio button
        // (index 2) is chosen; sections 1 and 3 are used without that click.
        sections.getChildAt(0).findViewById(R.id.header).performClick();
        ((RadioButton) AppDriver.find(sections.getChildAt(0), RadioGroup.class).getChildAt(2)).performClick();
        AppDriver.find(sections.getChildAt(1), CheckBox.class).performClick();
        AppDriver.find(sections.getChildAt(3), EditText.class).setText("Pilot");
        // leaving the tab saves it
        tab(profile, R.id.gifts_btn);
        AppDriver.idle(500);

        // A newly opened ProfileActivity shows the profile again, so its views must carry the
        // saved values rather than the edits made above.
        ProfileActivity again = openFromMenu(R.id.name);
        tab(again, R.id.info_btn);
        String shown = texts(again);
        assertTrue(shown, shown.contains("Verena") && shown.contains("172") && shown.contains("Out for coffee")
                && shown.contains("1993-07-14"));
        sections = again.findViewById(R.id.details_table);
        assertTrue(((RadioButton) AppDriver.find(sections.getChildAt(0), RadioGroup.class).getChildAt(2)).isChecked());
        assertTrue(AppDriver.find(sections.getChildAt(1), CheckBox.class).isChecked());
        assertEquals("Pilot", AppDriver.find(sections.getChildAt(3), EditText.class).getText().toString());
    }

    @Test
    public void aNameTheServerRefusesShowsItsMessageAndIsNotSaved() {
        login(newLogin(), "Vera", at(52.52, 13.40));
        ProfileActivity profile = openFromMenu(R.id.name);
        tab(profile, R.id.info_btn);
        ((EditText) profile.findViewById(R.id.name_edit)).setText("V3ra!");
        // Leaving the tab sends the name; the server rejects V3ra! and its message appears in a
        // snackbar.
        tab(profile, R.id.gifts_btn);
        assertEquals("The name has characters that are not allowed", StartTest.snackbar(profile));

        Reply reply = new Reply();
        // Loads the profile straight from the server to confirm the stored name is still Vera.
        profile.api.loadOwnProfile(reply);
        assertEquals("Vera", ((UserResponse) reply.await()).getUser().getName());
    }

    @Test
    public void photosFromGalleryAndCameraAreUploadedAndEditedAsMainOrRemoved() throws Exception {
        login(newLogin(), "Vera", at(52.52, 13.40));
        ProfileActivity profile = openFromMenu(R.id.avatar);
        assertTrue(texts(profile).contains(profile.getString(R.string.no_photos_yet)));

        // the gallery hands back a picture file
        Dialog picker = openPicker(profile, R.id.gallery_btn);
        // The gallery button starts an ACTION_GET_CONTENT intent for a result; the test answers it
        // with a file Uri to a PNG it wrote itself.
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = new File(profile.getFilesDir(), "beach.png");
        try (OutputStream out = new java.io.FileOutputStream(picture)) {
            png(out, 0xff0000);
        }
        AppDriver.returnResult(profile, gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The returned picture shows in the picker's preview group before it is uploaded.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.preview_group).getVisibility());
        upload(profile, picker);
        assertTrue(texts(profile), texts(profile).contains(profile.getString(R.string.on_moderation)));

        // Camera permission is granted up front so the camera button starts the capture at once,
        // unlike in the permission test.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        picker = openPicker(profile, R.id.camera_btn);
        shoot(profile, 0x00ff00);
        upload(profile, picker);
        UserProfile me = profile.session.getUser();
        // Gallery upload first and camera second, so index 0 holds the gallery picture and index 1
        // the camera one.
        assertEquals(2, me.getPhotos().size());
        Image first = (Image) me.getPhotos().get(0), second = (Image) me.getPhotos().get(1);

        // Leaving and re-entering the photos tab builds the list again, so both uploads show as
        // rows.
        tab(profile, R.id.info_btn);
        tab(profile, R.id.photos_btn);
        List<PhotoListItem> rows = photoRows(profile);
        assertEquals(2, rows.size());
        editPhoto(profile, rows.get(1), R.id.set_main_btn);
        // Setting the second photo as main moves it to index 0 in the session's list.
        assertEquals(second, me.getPhotos().get(0));
        // Row 1 now holds the former first photo, which is removed; the count shown drops to 1.
        editPhoto(profile, photoRows(profile).get(1), R.id.remove_btn);
        assertEquals(1, me.getPhotos().size());
        assertTrue(texts(profile), texts(profile).contains(profile.getString(R.string.removed)));
        assertEquals("1", ((TextView) profile.findViewById(R.id.num_photos)).getText().toString());

        // After reopening, the session user has the second photo as avatar, one photo left and the
        // removed one among the deleted photos.
        ProfileActivity again = openFromMenu(R.id.name);
        UserProfile synced = again.session.getUser();
        assertEquals(second.getUrl(), synced.getAvatarUrl());
        assertEquals(1, synced.getPhotos().size());
        assertEquals(first.getUrl(), ((Image) synced.getDeletedPhotos().get(0)).getUrl());
    }

    @Test
    public void theCameraWaitsForItsPermissionAndTheSamePictureTwiceIsADuplicate() throws Exception {
        login(newLogin(), "Vera", at(52.52, 13.40));
        ProfileActivity profile = openFromMenu(R.id.avatar);
        Dialog picker = openPicker(profile, R.id.camera_btn);
        // Without camera permission the button asks for it, which Robolectric records as a
        // REQUEST_PERMISSIONS intent, and no capture starts yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Delivering the grant by hand lets the camera start, so shoot then finds the capture
        // intent.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shoot(profile, 0x0000ff);
        upload(profile, picker);

        picker = openPicker(profile, R.id.camera_btn);
        // The same rgb gives the same picture, so the server answers with its duplicate message
        // and the photo count stays at 1.
        shoot(profile, 0x0000ff);
        upload(profile, picker);
        assertTrue(texts(profile), texts(profile).contains(profile.getString(R.string.on_duplicate)));
        assertEquals(1, profile.session.getUser().getPhotos().size());
    }

    @Test
    public void withoutALocationTheLoginAsksForACityByNameOrFromTheListsAndSavesIt() {
        Activity screen = login(newLogin(), "Lena", null);
        // A null location makes the login lead to AutoSelectLocationActivity instead of the next
        // screen.
        assertTrue(screen.getClass().getSimpleName(), screen instanceof AutoSelectLocationActivity);
        EditText city = screen.findViewById(R.id.city_edit);
        city.setText("Ber");
        // The IME search action on Ber lists the matching cities.
        city.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.idle(400);
        assertTrue(texts(screen), texts(screen).contains("Berlin, Berlin, Germany"));

        // An empty search switches to the lists: country, then region, then city; each round
        // waits, finds the item's position by its text and clicks it.
        city.setText("");
        city.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = screen.findViewById(android.R.id.list);
        for (String item : new String[]{"United States", "California", "San Francisco"}) {
            AppDriver.idle(400);
            int position = 0;
            while (!item.equals(list.getItemAtPosition(position).toString())) {
                position++;
            }
            list.performItemClick(null, position, position);
        }
        // Choosing the city saves it and moves on to FlirtsActivity; the menu then shows the saved
        // place.
        Activity next = AppDriver.follow(screen, 1000);
        assertTrue(next.getClass().getSimpleName(), next instanceof FlirtsActivity);
        MenuActivity menu = AppDriver.launch(MenuActivity.class);
        assertEquals("San Francisco, United States", ((TextView) menu.findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void theTrackedDeviceLocationGoesWithTheRegistrationAndEachBetterFixAfter() {
        // The GPS provider is enabled with a last known fix and fine location is granted before
        // the registration form opens, so registration can send that fix.
        ShadowLocationManager gps = shadowOf((LocationManager) App.getInstance().getSystemService(android.content.Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(52.52, 13.40));
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RegistrationActivity form = AppDriver.launch(RegistrationActivity.class);
        ((EditText) form.findViewById(R.id.email_edit)).setText(newLogin());
        ((EditText) form.findViewById(R.id.passw_edit)).setText("secret77");
        ((EditText) form.findViewById(R.id.name_edit)).setText("Nina");
        form.findViewById(R.id.date_edit).performClick();
        AppDriver.idle(100);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        form.findViewById(R.id.female).performClick();
        form.findViewById(R.id.next_btn).performClick();
        Activity screen = AppDriver.follow(form, 2500);
        assertTrue(screen.getClass().getSimpleName(), screen instanceof FlirtsActivity);
        // The registration carried the tracked fix, which the server resolved to Berlin, Germany.
        assertEquals("Berlin, Germany", form.session.getUser().getLocation());

        Location london = at(51.51, -0.13);
        // One minute later than the first fix, so it counts as newer and is sent to the server on
        // its own.
        london.setTime(System.currentTimeMillis() + 60_000);
        gps.simulateLocation(london);
        AppDriver.idle(300);
        Reply reply = new Reply();
        form.api.loadOwnProfile(reply);
        // The server's copy of the profile now holds the London place.
        assertEquals("London, United Kingdom", ((UserResponse) reply.await()).getUser().getLocation());
    }
}
