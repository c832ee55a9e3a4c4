/*
 * Lets the signed-in user edit their profile: name, birthday, height, status and the extended
 * detail sections built from the profile data. onCreateView fills the basic fields and shows a
 * loading state. Once a profile is available, buildDetailViews creates one expandable section per
 * non-empty DetailSection, together with a FieldChanges handler that records the starting state
 * and writes edits back into the DetailField objects. onPause compares each value with the
 * profile, passes unchanged ones as null, collects detail changes into a JSON document and sends
 * everything through the activity's api.saveProfile.
 */
package com.zennerel.dating;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.model.UserProfile;
import api.model.UserProfile.DetailField;
import api.model.UserProfile.DetailSection;

import app.attrs.ClickListener;
import app.attrs.ProfileListener;
import util.ViewFinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditFragment extends Fragment implements ProfileListener {
    /**
     * Current profile; replaced by onProfileLoaded and read by bindFields, buildDetailViews and
     * onPause.
     */
    private UserProfile profile;
    private TextView locationView;
    private EditText nameEdit;
    private EditText statusEdit;
    private TextView dateView;
    private EditText heightEdit;
    private Button addPhotoButton;
    private View loadingView;
    private View infoGroup;
    private LinearLayout detailsTable;
    private View premiumBadge;
    /**
     * The section whose body is open; headerClickListener keeps at most one section expanded at a
     * time.
     */
    private ExpandableDetailView expandedDetail;
    /**
     * Birthday being edited; set from the profile by bindFields and from the date picker, and
     * compared with the profile in onPause.
     */
    private Date birthDate;
    /**
     * One FieldChanges handler for each section that got a view, rebuilt by every buildDetailViews
     * call; while it is still null, onPause sends no detail JSON.
     */
    private List detailHandlers;
    private AtomicBoolean saving = new AtomicBoolean(false);
    /**
     * Year-month-day format used for the birthday label.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof ExpandableDetailView) {
                // Clicking the open section's header toggles it; clicking another header collapses
                // the previous section first and makes the clicked one current. Headers without an
                // ExpandableDetailView tag are ignored.
                if (tag == expandedDetail) {
                    if (expandedDetail.isExpanded()) {
                        expandedDetail.collapse();
                    } else {
                        expandedDetail.expand();
                    }
                } else {
                    if (expandedDetail != null) {
                        expandedDetail.collapse();
                    }
                    expandedDetail = (ExpandableDetailView) tag;
                    expandedDetail.expand();
                }
            }
        }
    };

    /**
     * Returns early when detached, because it needs the activity's inflater and context.
     */
    private void buildDetailViews() {
        if (getActivity() == null) {
            return;
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Old rows and handlers are discarded, so repeated calls from onProfileLoaded and onResume
        // do not duplicate sections.
        detailsTable.removeAllViews();
        List details = profile.getExtendedProfileFields();
        detailHandlers = new ArrayList<>();
        if (details != null) for (Iterator i = details.iterator(); i.hasNext();) {
            DetailSection detail = (DetailSection) i.next();
            List fields = detail.getValues();
            // Sections without values get neither a view nor a handler.
            if (fields == null || fields.size() == 0) {
                continue;
            }
            // isOn only decides whether text and number inputs are prefilled; check and combo
            // sections use each field's isChecked instead.
            boolean prefilled = detail.isOn();
            ExpandableDetailView detailView = (ExpandableDetailView) inflater.inflate(R.layout.detail, detailsTable, false);
            detailView.findViews();
            detailView.setCaption(detail.getCaption());
            View viewToInject = null;
            FieldChanges handler = null;
            if (detail.isCheck()) {
                LinearLayout checkHolder = new LinearLayout(getActivity());
                checkHolder.setOrientation(LinearLayout.VERTICAL);
                handler = new CheckboxFieldChanges(detail);
                for (int item = 0; item < fields.size(); item++) {
                    DetailField field = (DetailField) fields.get(item);
                    CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.detail_check, checkHolder, false);
                    checkBox.setText(field.getValue());
                    // The handler is bound after setChecked, so the starting state is recorded as
                    // the original rather than reported as an edit.
                    checkBox.setChecked(field.isChecked());
                    checkHolder.addView(checkBox);
                    ((CheckboxFieldChanges) handler).bind(checkBox, field);
                }
                viewToInject = checkHolder;
            } else if (detail.isCombo()) {
                RadioGroup radioGroup = new RadioGroup(getActivity());
                radioGroup.setOrientation(LinearLayout.VERTICAL);
                handler = new RadioFieldChanges(detail);
                for (int item = 0; item < fields.size(); item++) {
                    DetailField field = (DetailField) fields.get(item);
                    RadioButton radioBtn = (RadioButton) inflater.inflate(R.layout.detail_combo, radioGroup, false);
                    radioGroup.addView(radioBtn);
                    radioBtn.setText(field.getValue());
                    radioBtn.setChecked(field.isChecked());
                    ((RadioFieldChanges) handler).bind(radioBtn, field);
                }
                viewToInject = radioGroup;
            } else if (detail.isText()) {
                // Text and number sections edit only the first field; they differ in layout but
                // share the handler type.
                handler = new TextFieldChanges(detail);
                EditText input = (EditText) inflater.inflate(R.layout.detail_edit, detailView, false);
                viewToInject = input;
                if (prefilled) {
                    input.setText(((DetailField) fields.get(0)).getValue());
                }
                ((TextFieldChanges) handler).bind(input, (DetailField) fields.get(0));
            } else if (detail.isNumber()) {
                handler = new TextFieldChanges(detail);
                EditText input = (EditText) inflater.inflate(R.layout.detail_number, detailView, false);
                viewToInject = input;
                if (prefilled) {
                    input.setText(((DetailField) fields.get(0)).getValue());
                }
                ((TextFieldChanges) handler).bind(input, (DetailField) fields.get(0));
            }

            // A section of none of the four kinds leaves viewToInject null and is left out, with
            // no handler.
            if (viewToInject != null) {
                detailHandlers.add(handler);
                detailView.setValueView(viewToInject);
                // The section view is its own header tag, which is how headerClickListener knows
                // which section was clicked.
                detailView.setHeaderTag(detailView);
                detailView.setHeaderClickListener(headerClickListener);
                detailsTable.addView(detailView);
            }
        }
    }

    /**
     * Name is always overwritten; birthday, height and status are written only when present
     * (non-null, above zero, non-empty), otherwise those fields keep their previous text. The
     * premium badge follows isPremium.
     */
    private void bindFields() {
        if (getActivity() == null) {
            return;
        }
        String data = profile.getName();
        nameEdit.setText(data);
        // This also replaces any date already chosen in the picker with the profile's birthday.
        birthDate = profile.getBirthday();
        if (birthDate != null) {
            dateView.setText(DATE_FORMAT.format(birthDate));
        }
        int height = profile.getHeight();
        if (height > 0) {
            heightEdit.setText(Integer.toString(height));
        }
        data = profile.getStatusText();
        if (!TextUtils.isEmpty(data)) {
            statusEdit.setText(data);
        }
        if (profile.isPremium()) {
            premiumBadge.setVisibility(View.VISIBLE);
        } else {
            premiumBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProfileLoaded(UserProfile profile) {
        // Replaces the profile, then reveals the form and builds the detail sections from the new
        // data.
        this.profile = profile;
        bindFields();
        loadingView.setVisibility(View.GONE);
        infoGroup.setVisibility(View.VISIBLE);
        buildDetailViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_fragment, container, false);
        // The session user fills the basic fields right away; the form stays hidden behind the
        // loading view until a profile is delivered or onResume reveals it.
        profile = App.getInstance().getSessionState().getUser();
        locationView = ViewFinder.find(view, R.id.location);
        Log.d("Location", "location: " + profile.getLocation());
        locationView.setText(profile.getLocation());
        nameEdit = ViewFinder.find(view, R.id.name_edit);
        statusEdit = ViewFinder.find(view, R.id.status_edit);
        dateView = ViewFinder.find(view, R.id.date_edit);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                DatePickerFragment dateDialog = new DatePickerFragment();
                dateDialog.setOnDateChosenListener(new DatePickerFragment.DateSetListener() {
                    @Override
                    public void onDateChosen(Date date) {
                        birthDate = date;
                        dateView.setText(DATE_FORMAT.format(birthDate));
                    }
                });
                // The picker opens on the current birthDate, which may be null; a chosen date is
                // kept only in birthDate and the label until onPause sends it.
                dateDialog.setInitialDate(birthDate);
                dateDialog.show(getFragmentManager(), "datePicker");
            }
        });
        heightEdit = ViewFinder.find(view, R.id.height_edit);
        addPhotoButton = ViewFinder.find(view, R.id.add_photo_btn);
        addPhotoButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                PhotoPicker.show(getActivity());
            }
        });
        loadingView = ViewFinder.find(view, R.id.loading);
        infoGroup = ViewFinder.find(view, R.id.info_group);
        detailsTable = ViewFinder.find(view, R.id.details_table);
        premiumBadge = ViewFinder.find(view, R.id.premium);
        bindFields();
        loadingView.setVisibility(View.VISIBLE);
        infoGroup.setVisibility(View.GONE);
        return view;
    }

    /**
     * onPause calls appendChanges only on handlers whose hasChanges returned true.
     */
    private interface FieldChanges {
        boolean hasChanges();

        void appendChanges(JSONArray array);
    }

    /**
     * Tracks a multi-select section: originalStates snapshots each box at bind time, and
     * onCheckedChanged writes every toggle into its DetailField.
     */
    private static class CheckboxFieldChanges implements CompoundButton.OnCheckedChangeListener, FieldChanges {
        private final DetailSection section;
        private final Map fieldsByButton = new HashMap();
        private final Map originalStates = new HashMap();

        private CheckboxFieldChanges(DetailSection section) {
            this.section = section;
        }

        /**
         * Compares each field's live isChecked with its snapshot; toggling a box twice brings it
         * back to the original and counts as no change.
         */
        @Override
        public boolean hasChanges() {
            Iterator i = originalStates.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry state = (Map.Entry) i.next();
                CompoundButton button = (CompoundButton) state.getKey();
                boolean originalValue = (Boolean) state.getValue();
                DetailField field = (DetailField) fieldsByButton.get(button);
                if (field.isChecked() != originalValue) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void appendChanges(JSONArray array) {
            Iterator i = originalStates.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry state = (Map.Entry) i.next();
                CompoundButton button = (CompoundButton) state.getKey();
                boolean originalValue = (Boolean) state.getValue();
                DetailField field = (DetailField) fieldsByButton.get(button);
                boolean newState = field.isChecked();
                // One entry per changed box; for example, a box that started off and is now on
                // yields name = section name, state = field key, on = true.
                if (newState != originalValue) {
                    JSONObject item = new JSONObject();
                    try {
                        item.put("name", section.getName());
                        item.put("state", field.getKey());
                        item.put("on", newState);
                        array.put(item);
                    } catch (JSONException e) {
                        Log.e(App.LOG_TAG, e.getMessage(), e);
                    }
                }
            }
        }

        public void bind(CompoundButton button, DetailField field) {
            button.setOnCheckedChangeListener(this);
            originalStates.put(button, field.isChecked());
            fieldsByButton.put(button, field);
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            DetailField field = (DetailField) fieldsByButton.get(button);
            field.setOn(checked);
        }
    }

    /**
     * Tracks a single-choice section by identity: initial is the field checked at bind time, and
     * selected is the field checked most recently.
     */
    private static class RadioFieldChanges implements CompoundButton.OnCheckedChangeListener, FieldChanges {
        private final DetailSection section;
        private DetailField initial;
        private DetailField selected;
        private final Map fieldsByButton = new HashMap();

        private RadioFieldChanges(DetailSection section) {
            this.section = section;
        }

        @Override
        public boolean hasChanges() {
            // Reference comparison: picking another option and then the original again counts as
            // no change; with nothing checked at bind time, any pick is a change.
            return initial != selected;
        }

        @Override
        public void appendChanges(JSONArray array) {
            JSONObject item = new JSONObject();
            try {
                item.put("name", section.getName());
                // A single entry naming the selected field's key; unlike checkboxes, no on flag is
                // sent.
                item.put("state", selected.getKey());
                array.put(item);
            } catch (JSONException e) {
                Log.e(App.LOG_TAG, e.getMessage(), e);
            }
        }

        public void bind(CompoundButton button, DetailField field) {
            button.setOnCheckedChangeListener(this);
            fieldsByButton.put(button, field);
            // If several fields arrive checked, the last one bound becomes both initial and
            // selected.
            if (field.isChecked()) {
                initial = field;
                selected = field;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            DetailField field = (DetailField) fieldsByButton.get(button);
            field.setOn(checked);
            // A button reporting false has its field cleared, but selected only moves when a
            // button reports true.
            if (checked) {
                selected = field;
            }
        }
    }

    /**
     * Tracks a text or number section: the field's value at bind time is the original, and every
     * edit is copied into the DetailField.
     */
    private static class TextFieldChanges implements FieldChanges, TextWatcher {
        private final DetailSection section;
        private EditText input;
        private DetailField field;
        private String originalValue;

        @Override
        public boolean hasChanges() {
            // Compares the current input text with the original value; typing and then restoring
            // the original text counts as no change.
            return !input.getText().toString().equals(originalValue);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            field.setValue(s.toString());
        }

        private TextFieldChanges(DetailSection section) {
            this.section = section;
        }

        @Override
        public void appendChanges(JSONArray array) {
            JSONObject item = new JSONObject();
            try {
                item.put("name", section.getName());
                item.put("state", field.getKey());
                // The value sent is the input's current text, with the field key as state.
                item.put("value", input.getText().toString());
                array.put(item);
            } catch (JSONException e) {
                Log.e(App.LOG_TAG, e.getMessage(), e);
            }
        }

        public void bind(EditText input, DetailField field) {
            this.input = input;
            this.field = field;
            originalValue = field.getValue();
            input.addTextChangedListener(this);
        }
    }

    @Override
    public void onPause() {
        // Values that did not change are passed on as null
        String name = nameEdit.getText().toString();
        // Compared against the profile's current name; a difference is written into the in-memory
        // profile at once and sent, otherwise name becomes null.
        boolean updateName = !name.equals(profile.getName());
        if (updateName) {
            profile.setName(name);
        } else {
            name = null;
        }
        boolean updateStatus;
        Date date = birthDate;
        // A null birthDate, or one equal to the profile's birthday, is not sent.
        boolean updateDate = date != null && !date.equals(profile.getBirthday());
        if (updateDate) {
            profile.setBirthday(date);
        } else {
            date = null;
        }
        Integer height;
        // Empty or non-numeric input becomes 0. Example: "180" against a profile height of 175
        // sends 180, while "" against 0 sends null.
        try {
            height = Integer.valueOf(heightEdit.getText().toString());
        } catch (NumberFormatException e) {
            height = 0;
        }
        boolean updateHeight = !height.equals(profile.getHeight());
        if (updateHeight) {
            profile.setHeight(height);
        } else {
            height = null;
        }
        String status = statusEdit.getText().toString();
        updateStatus = !status.equals(profile.getStatusText());
        if (updateStatus) {
            profile.setStatusText(status);
        } else {
            status = null;
        }
        String json = null;
        // Detail JSON is built only when at least one handler reports a change, as {"version":
        // profile version, "fields": [changes]}; otherwise json stays null.
        if (detailHandlers != null) {
            boolean changes = false;
            JSONArray array = new JSONArray();
            Iterator i = detailHandlers.iterator();
            while (i.hasNext()) {
                FieldChanges handler = (FieldChanges) i.next();
                if (handler.hasChanges()) {
                    handler.appendChanges(array);
                    changes = true;
                }
            }
            if (changes) {
                JSONObject data = new JSONObject();
                try {
                    data.put("version", profile.getProfileVersion());
                    data.put("fields", array);
                    json = data.toString();
                } catch (JSONException e) {
                    Log.e(App.LOG_TAG, e.getMessage(), e);
                }
            }
        }
        BaseActivity baseActivity = (BaseActivity) getActivity();
        // The save request goes out on every pause, even when all five values are null; the
        // activity must be a BaseActivity.
        baseActivity.api.saveProfile(name, date, height, status, json, new ActivityCallback(baseActivity));
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isFavourite decides whether the form is filled and shown at once, or left on the loading
        // view until onProfileLoaded runs.
        if (profile.isFavourite()) {
            bindFields();
            loadingView.setVisibility(View.GONE);
            infoGroup.setVisibility(View.VISIBLE);
            buildDetailViews();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            infoGroup.setVisibility(View.GONE);
        }
        saving.set(false);
    }
}
