/*
 * Lets the user pick a gender from a radio group and, on Next, opens the purchase flow filtered by
 * that gender. If no choice has been made, it shows a snackbar and unlocks the button instead.
 * Every touch in the screen is also passed to a shared recorder before normal dispatch.
 */
package com.zennerel.dating;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import api.Gender;
import app.attrs.ActionClickListener;
import util.ViewFinder;

public class ChooseGenderActivity extends BaseActivity {

    private RadioGroup genderGroup;
    private Gender selectedGender;

    public ChooseGenderActivity() {
        super(false);
    }

    public static void start(Context context) {
        BaseActivity.startActivityClass(context, ChooseGenderActivity.class);
    }

    /**
     * Maps the checked radio button to a Gender. When neither button is checked, the field keeps
     * its earlier value, so it is null only if no choice was ever read.
     */
    private void readSelectedGender() {
        int id = genderGroup.getCheckedRadioButtonId();
        if (id == R.id.male)
            selectedGender = Gender.MAN;
        else if (id == R.id.female)
            selectedGender = Gender.WOMAN;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are recorded before dispatch, so the recorder sees them even when a child view
        // consumes the event.
        RegistrationActivity.TouchHandler.recordTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_gender_activity);

        genderGroup = ViewFinder.find(this, R.id.gender_group);

        Button nextBtn = ViewFinder.find(this, R.id.next_btn);
        nextBtn.setOnClickListener(new ActionClickListener(busy) {

            @Override
            public void onGuardedClick(View view) {
                readSelectedGender();
                if (selectedGender == null) {
                    AppUtils.showSnackbarResIdOnView(view, R.string.not_valid_gender);
                    // The listener shares the activity's busy guard. Only this error branch calls
                    // reenable here, which lets the user tap Next again after choosing.
                    reenable();
                }
                else {
                    AppUtils.openPurchaseWithFilter(ChooseGenderActivity.this, true, true, false,
                                    selectedGender, null);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        readSelectedGender();
        super.onPause();
    }
}
