/*
 * A dialog for editing search filters: gender, an age range of 18 to 60, online-only and
 * with-photo switches, and an optional city. onCreateDialog copies the session's SearchPrefs into
 * the fields, and updateViews pushes those fields into the widgets. The search button reads the
 * widgets back, writes and saves the prefs, then opens FlirtsActivity. A new city is picked
 * through AutoSelectLocationActivity and comes back in onActivityResult.
 */
package app.attrs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import api.Gender;
import api.SearchPrefs;
import api.model.CityLocation;
import api.model.UserProfile;

import com.edmodo.rangebar.RangeBar;
import com.zennerel.dating.App;
import com.zennerel.dating.AutoSelectLocationActivity;
import com.zennerel.dating.FlirtsActivity;
import com.zennerel.dating.R;

import util.ResourceUtils;
import util.ViewFinder;

public class SearchDialogFragment extends BaseDialogFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox manCheckBox;
    private CheckBox womanCheckBox;
    private TextView minAgeText;
    private TextView maxAgeText;
    private RangeBar ageRangeBar;
    private SwitchCompat onlineSwitch;
    private SwitchCompat withPhotoSwitch;
    private SwitchCompat searchInCitySwitch;
    private Button changeLocationButton;
    private Button searchButton;

    /**
     * These fields hold the edit state between loading the prefs and saving them. minAge and
     * maxAge are kept current by the range bar listener.
     */
    private Gender interestedIn;
    private int minAge;
    private int maxAge;
    private boolean onlineOnly;
    private boolean withPhotoOnly;
    /**
     * Holds the shown city even while the city switch is off, so switching it back on reuses it.
     * It is saved only if the switch is on when search is pressed.
     */
    private CityLocation location;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = createDialog(R.layout.search_dialog);

        manCheckBox = (CheckBox) ViewFinder.find(dialog, R.id.interested_man_btn);
        womanCheckBox = (CheckBox) ViewFinder.find(dialog, R.id.interested_woman_btn);
        onlineSwitch = (SwitchCompat) ViewFinder.find(dialog, R.id.online);
        withPhotoSwitch = (SwitchCompat) ViewFinder.find(dialog, R.id.with_photo);
        searchInCitySwitch = (SwitchCompat) ViewFinder.find(dialog, R.id.search_in_city);
        searchInCitySwitch.setOnCheckedChangeListener(this);
        changeLocationButton = (Button) ViewFinder.find(dialog, R.id.change_location);
        changeLocationButton.setOnClickListener(this);
        minAgeText = (TextView) ViewFinder.find(dialog, R.id.age_min);
        maxAgeText = (TextView) ViewFinder.find(dialog, R.id.age_max);
        ageRangeBar = (RangeBar) ViewFinder.find(dialog, R.id.age_bar);
        ageRangeBar.setTickHeight(0);
        ageRangeBar.setConnectingLineWeight(ResourceUtils.dpToPx(getResources(), 1));
        ageRangeBar.setConnectingLineColor(0xFF8C8C8C);
        ageRangeBar.setThumbImageNormal(R.drawable.d5_box_check);
        ageRangeBar.setThumbImagePressed(R.drawable.d5_box_check_chckd);
        // 43 ticks give indices 0 to 42. The +18 offset maps them to ages 18 to 60, the same
        // bounds clampAge uses.
        ageRangeBar.setTickCount(43);
        ageRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex) {
                // Example: pins at 4 and 17 give ages 22 and 35.
                minAge = leftPinIndex + 18;
                maxAge = rightPinIndex + 18;
                minAgeText.setText(Integer.toString(minAge));
                maxAgeText.setText(Integer.toString(maxAge));
            }
        });
        searchButton = (Button) ViewFinder.find(dialog, R.id.search_btn);
        searchButton.setOnClickListener(this);

        SessionManager session = App.getInstance().getSessionState();
        SearchPrefs prefs = session.getSearchPrefs();
        interestedIn = prefs.getInterestedIn();
        // A saved age outside 18 to 60 is pulled in, so setThumbIndices gets an index within 0 to
        // 42. For example, 16 becomes 18, which is index 0.
        minAge = clampAge(prefs.getMinAge());
        maxAge = clampAge(prefs.getMaxAge());
        onlineOnly = prefs.isOnlineOnly();
        withPhotoOnly = prefs.isWithPhotoOnly();
        location = prefs.getLocation();

        // Runs after the fields are loaded, because it reads them.
        updateViews();

        return dialog;
    }

    private int clampAge(int age) {
        if (age < 18) {
            return 18;
        } else if (age > 60) {
            return 60;
        }

        return age;
    }

    private void updateViews() {
        // Any value other than MAN or WOMAN, BOTH or null included, checks both boxes.
        if (interestedIn == Gender.MAN) {
            manCheckBox.setChecked(true);
        } else if (interestedIn == Gender.WOMAN) {
            womanCheckBox.setChecked(true);
        } else {
            womanCheckBox.setChecked(true);
            manCheckBox.setChecked(true);
        }

        // The guard is attached after the initial setChecked calls, so setting up the state does
        // not run it.
        manCheckBox.setOnCheckedChangeListener(genderCheckListener);
        womanCheckBox.setOnCheckedChangeListener(genderCheckListener);

        minAgeText.setText(Integer.toString(minAge));
        maxAgeText.setText(Integer.toString(maxAge));
        // Turns ages back into bar indices. For example, ages 25 and 40 become indices 7 and 22.
        ageRangeBar.setThumbIndices(minAge - 18,
                maxAge - 18);

        onlineSwitch.setChecked(onlineOnly);
        withPhotoSwitch.setChecked(withPhotoOnly);
        boolean hasLocation = location != null;
        searchInCitySwitch.setChecked(hasLocation);
        if (hasLocation) {
            changeLocationButton.setText(location.getCityName());
            changeLocationButton.setVisibility(View.VISIBLE);
        } else {
            // With no saved city, the session's current location fills in the button label and the
            // field, so turning the switch on offers it. INVISIBLE keeps the button's space in the
            // layout.
            SessionManager session = App.getInstance().getSessionState();
            location = session.getLocation();
            if (location != null) {
                changeLocationButton.setText(location.getCityName());
            }
            changeLocationButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * If an uncheck would leave neither box checked, it checks the clicked box again, so one
     * gender box stays checked.
     */
    private CompoundButton.OnCheckedChangeListener genderCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!manCheckBox.isChecked() && !womanCheckBox.isChecked()) {
                buttonView.setChecked(true);
            }
        }
    };

    public static void show(FragmentActivity activity) {
        SearchDialogFragment dialog = new SearchDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "search");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled. Any other result leaves location
        // unchanged. The picked city gets the cities version from the user settings as its label,
        // just as loadFromResponse labels the session location.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {

            location = (CityLocation) AutoSelectLocationActivity.locationKey.get(data);
            SessionManager session = App.getInstance().getSessionState();
            location.setLabel(session.getUserSettings().getCitiesVersion());
            changeLocationButton.setText(location.getCityName());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch only fades the button in or out. The location field is untouched until search
        // is pressed. The fade-out leaves the button visible while it plays, and
        // VisibilityAnimationListener hides it when it ends.
        if (buttonView == searchInCitySwitch) {
            if (isChecked) {
                Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                fadeIn.setDuration(500);
                changeLocationButton.setVisibility(View.VISIBLE);
                changeLocationButton.startAnimation(fadeIn);
            } else {
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                fadeOut.setDuration(300);
                fadeOut.setAnimationListener(new VisibilityAnimationListener(changeLocationButton, View.INVISIBLE));
                changeLocationButton.startAnimation(fadeOut);
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v == searchButton) {
            SessionManager session = App.getInstance().getSessionState();
            UserProfile user = session.getUser();

            // Both boxes give BOTH and woman alone gives WOMAN. Otherwise it is MAN, which the
            // gender guard means is the man box alone.
            if (womanCheckBox.isChecked() && manCheckBox.isChecked()) {
                interestedIn = Gender.BOTH;
            } else if (womanCheckBox.isChecked()) {
                interestedIn = Gender.WOMAN;
            } else {
                interestedIn = Gender.MAN;
            }

            onlineOnly = onlineSwitch.isChecked();
            withPhotoOnly = withPhotoSwitch.isChecked();


            boolean searchInCity = searchInCitySwitch.isChecked();

            SearchPrefs prefs = session.getSearchPrefs();
            // The user's own gender comes from the session user. getUser throws
            // IllegalStateException if no user is set.
            prefs.setGender(user.getGender());
            prefs.setInterestedIn(interestedIn);
            prefs.setMinAge(minAge);
            prefs.setMaxAge(maxAge);
            prefs.setOnlineOnly(onlineOnly);
            prefs.setWithPhotoOnly(withPhotoOnly);

            // With the switch off, null is stored, which removes any city from the saved prefs.
            if (searchInCity) {
                prefs.setLocation(location);
            } else {
                prefs.setLocation(null);
            }

            // Prefs are saved before FlirtsActivity starts.
            prefs.save(App.getInstance(), user);

            FlirtsActivity.start(getActivity(), true);
        } else if (v == changeLocationButton) {
            AutoSelectLocationActivity.startForResult(this);
        }
    }
}
