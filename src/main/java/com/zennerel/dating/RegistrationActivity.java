/*
 * Collects email, password, name, birthday and gender, checks them in that order when Next is
 * pressed, and sends a signup request that also carries the average time between text changes in
 * each of the three text fields. The request is kept in appState before it is sent, and onPause
 * copies the current email and password into it. On success onRegistered rebuilds the session from
 * the response, puts the form values on the profile, saves credentials, starts the price-list,
 * push and location updates, and moves on to FlirtsActivity or to location selection. onResume
 * asks for fine location once and, when it is granted, starts location updates or offers the GPS
 * settings.
 */
package com.zennerel.dating;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import api.Gender;
import api.Request;
import api.Response;
import api.SearchPrefs;
import api.model.AppConfig;
import api.model.ProductPlan;
import api.model.PurchasePlan;
import api.model.UserProfile;
import app.attrs.ActionClickListener;
import app.attrs.AdOffer;
import app.attrs.EmptyRequestListener;
import app.response.BuyPointsResponse;
import app.response.PriceListResponse;
import app.response.SessionResponse;
import app.response.UserLocationResponse;
import app.signup.request.SignupRequest;
import util.ViewFinder;

public class RegistrationActivity
    extends BaseActivity
{
    /**
     * A shared SimpleDateFormat; here it is used only by the date picker callback on the main
     * thread.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    // form variables
    private String name;
    private String email;
    private String password;
    private EditText emailField;
    private EditText passwordField;
    private EditText nameField;
    private TextView birthdayView;
    private RadioGroup genderGroup;
    private Date birthday;
    /**
     * The three watchers' averages go into the request as tp0 (email), tp1 (password) and tp2
     * (name).
     */
    private TypingSpeedWatcher passwordWatcher;
    private TypingSpeedWatcher nameWatcher;
    private TypingSpeedWatcher emailWatcher;
    /**
     * Set when any result for request code 126 arrives, so onResume does not ask for permission
     * again after the user has answered.
     */
    private boolean permissionDenied;
    private Gender gender;

    public RegistrationActivity()
    {
        super(false);
    }

    /**
     * True when either the GPS or the network provider is on.
     */
    private boolean isLocationEnabled()
    {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    /**
     * Keeps the stored signup request in step with the form; it does nothing when no request is
     * stored.
     */
    private void saveCredentials()
    {
        SignupRequest request = appState.getSource();
        if (request != null) {
            request.setLogin(email);
            request.setPassword(password);
        }
    }

    /**
     * Sends the ad offer's provider and reward type through api.setNumOffers, with no success
     * handling of its own.
     */
    private void fetchUserPictures(String userCacheId, int rewardType)
    {
        api.setNumOffers(userCacheId, rewardType, new ActivityCallback(this));
    }

    /**
     * Stores the point plans in the session, registers each product id as a consumable SKU, then
     * queries the details once after all of them are added.
     */
    private void loadPointPrices(String statVersion)
    {
        api.loadPointsPrice(statVersion, "json_pointPrices",
            new ActivityCallback(this)
            {
                @Override
                protected void onSuccess(Request req, Response response)
                {
                    BuyPointsResponse list = (BuyPointsResponse)response;
                    session.setPointPlans(list.getBuyPoints());
                    for (PurchasePlan plan: (List<PurchasePlan>) session.getPointPlans()) {
                        app.getLocationHelper().addConsumableSku(plan.getProductId());
                    }
                    app.getLocationHelper().queryConsumableDetails();
                }
            }
        );
    }

    /**
     * On success the cached files are cleared before onRegistered builds the new session.
     */
    private void submitRegistration(SignupRequest request)
    {
        try {
            api.register(request, new ActivityCallback(this, true)
            {
                @Override
                protected void onSuccess(Request req, Response resp)
                {
                    app.clearCachedFiles();
                    onRegistered((SessionResponse)resp);
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Same pattern as loadPointPrices, for the subscription plans: each product id becomes a
     * subscription SKU, then one details query follows.
     */
    private void loadServicePrices(String priceVersion)
    {
        api.loadServicePrices(priceVersion, "json_servicePrices",
            new ActivityCallback(this)
            {
                @Override
                protected void onSuccess(Request req, Response response)
                {
                    PriceListResponse list = (PriceListResponse)response;
                    session.loadLists(list);
                    for (ProductPlan plan: (List<ProductPlan>) session.getSubscriptionPlans()) {
                        app.getLocationHelper().addSubscriptionSku(plan.getProductId());
                    }
                    app.getLocationHelper().querySubscriptionDetails();
                }
            }
        );
    }

    public static void start(Context context)
    {
        startActivityClass(context, RegistrationActivity.class);
    }

    private void showGpsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_gps_title);
        builder.setMessage(R.string.no_gps);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(gpsOptionsIntent);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }
    /**
     * When neither radio button is checked, gender keeps its previous value, which stays null
     * until the user picks one.
     */
    private void readFormFields()
    {
        // read data to instance variables
        email = emailField.getText().toString();
        password = passwordField.getText().toString();
        name = nameField.getText().toString();
        // parse gender
        int id = genderGroup.getCheckedRadioButtonId();
        if (id == R.id.male) {
            gender = Gender.MAN;
        }
        else if (id == R.id.female) {
            gender = Gender.WOMAN;
        }
    }
    private boolean isValidEmail(String target)
    {
        return target.matches("[^@]+@[^\\.]+\\..+");
    }
    /**
     * At least three characters, so "Al" is rejected; passwords below need at least four.
     */
    private boolean isValidName(String name)
    {
        return name.length() > 2;
    }
    private boolean isValidPassword(String password)
    {
        return password.length() > 3;
    }

    protected void hideKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * The session is cleared and the app state reset before the response is loaded, so nothing
     * from an earlier account is left. Name, gender and birthday come from the form fields, not
     * from the response.
     */
    protected void onRegistered(SessionResponse response)
    {
        session.clear();
        appState.reset();
        session.loadFromResponse(response);

        final UserProfile profile = session.getUser();
        profile.setName(name);
        profile.setGender(gender);
        // A man is set interested in women and a woman in men; with any other gender the profile
        // keeps BOTH.
        Gender interestedIn = Gender.BOTH;
        if (gender == Gender.MAN) {
            interestedIn = Gender.WOMAN;
        }
        else if (gender == Gender.WOMAN) {
            interestedIn = Gender.MAN;
        }
        profile.setInterestedIn(interestedIn);
        profile.setBirthday(birthday);

        SearchPrefs searchPrefs;

        searchPrefs = new SearchPrefs(App.isUs());
        searchPrefs.init(app, profile);
        searchPrefs.setSessionId(session.getSessionId());
        session.setSearchPrefs(searchPrefs);
        // Credentials are saved from the stored request, and the source is cleared so that a later
        // onPause has no request to write into.
        SignupRequest signup = appState.getSource();
        if (signup != null) {
            app.saveCredentials(signup.getLogin(), signup.getPassword());
            appState.setSource(null);
        }

        app.onAppResume();

        // load price plans
        AppConfig config;
        config = response.getConfig();
        loadServicePrices(config.getPriceListVersion());
        loadPointPrices(config.getProductsVersion());


        // send saved push token if it is available
        String token = app.getPushToken();
        if (!TextUtils.isEmpty(token)) {
            api.updatePush(token, EmptyRequestListener.getInstance());
        }
        app.setLastLogined(profile.getUserId());

        // now the user is finally authorized
        session.setSessionStart(System.currentTimeMillis());

        // With a known location, the server's place name is put on the profile before
        // FlirtsActivity opens; with none, the user is sent to choose a location.
        Location location = app.getLocation();
        if (location != null) {
            api.updateLocation(new ActivityCallback(this)
            {
                @Override
                protected void onSuccess(Request mRequest, Response response)
                {
                    UserLocationResponse loc;

                    loc = (UserLocationResponse) response;
                    profile.setLocation(loc.getLocationName());
                    FlirtsActivity.start(RegistrationActivity.this, true);
                }
            }, location.getLatitude(), location.getLongitude());
        } else {
            AutoSelectLocationActivity.start(this);
        }
        // The session must already hold an ad offer here, loaded from the response above.
        final AdOffer offer = session.getAdOffer();
        fetchUserPictures(offer.getProvider(), offer.getRewardType());
        offer.initPlacement(response.getUser().getUserId());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch on this screen passes through TouchHandler before normal dispatch.
        TouchHandler.recordTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);

        emailField = ViewFinder.find(this, R.id.email_edit);
        passwordField = ViewFinder.find(this, R.id.passw_edit);
        nameField = ViewFinder.find(this, R.id.name_edit);
        birthdayView = ViewFinder.find(this, R.id.date_edit);

        birthdayView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerFragment newFragment = new DatePickerFragment();
                    newFragment.setOnDateChosenListener(new DatePickerFragment.DateSetListener() {
                        @Override
                        public void onDateChosen(Date chosenDate) {
                            birthday = chosenDate;
                            birthdayView.setText(DATE_FORMAT.format(birthday));
                        }
                    });
                    newFragment.setInitialDate(birthday);
                    newFragment.show(getSupportFragmentManager(), "datePicker");
                    hideKeyboard(v);
                }
            }
        );
        genderGroup = ViewFinder.find(this, R.id.gender_group);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideKeyboard(group);
            }
        });

        TextView eula = ViewFinder.find(this, R.id.eula_lbl);
        eula.setMovementMethod(LinkMovementMethod.getInstance());

        Button next = ViewFinder.find(this, R.id.next_btn);
        next.setOnClickListener(
            new ActionClickListener(busy)
            {
                @Override
                public void onGuardedClick(View v)
                {
                    // read data to instance variables
                    readFormFields();

                    // The checks run in this order and stop at the first failure, so only one
                    // message shows; reenable lets Next be pressed again.
                    if (!isValidEmail(email)) {
                        AppUtils.showSnackbarResIdOnView(v, R.string.not_email);
                        reenable();
                        return;
                    }
                    if (!isValidPassword(password)) {
                        AppUtils.showSnackbarResIdOnView(v, R.string.empty_passw);
                        reenable();
                        return;
                    }
                    if (!isValidName(name)) {
                        AppUtils.showSnackbarResIdOnView(v, R.string.not_valid_name);
                        reenable();
                        return;
                    }
                    if (birthday == null) {
                        AppUtils.showSnackbarResIdOnView(v, R.string.not_valid_birthday);
                        reenable();
                        return;
                    }
                    if (gender == null) {
                        AppUtils.showSnackbarResIdOnView(v, R.string.not_valid_gender);
                        reenable();
                        return;
                    }
                    // App state is reset before the request is built and stored.
                    app.resetState();
                    refreshState();

                    SignupRequest request = createAuthData(true, email, password);
                    request.setName(name);
                    request.setBirthday(birthday);
                    request.setGender(gender);
                    // Each value is the average number of milliseconds between text changes in
                    // that field, or 0 when it changed fewer than two times.
                    request.setTp0Value(emailWatcher.getAverageInterval());
                    request.setTp1Value(passwordWatcher.getAverageInterval());
                    request.setTp2Value(nameWatcher.getAverageInterval());
                    // Stored before sending so that onPause and onRegistered can reach the same
                    // request.
                    appState.setSource(request);
                    submitRegistration(request);
                }
            }
        );
        if (email != null) {
            emailField.append(email);
        }
        // The watchers are attached after the email field is filled in, so that append is not
        // counted as typing.
        emailWatcher = new TypingSpeedWatcher();
        emailField.addTextChangedListener(emailWatcher);
        passwordWatcher = new TypingSpeedWatcher();
        passwordField.addTextChangedListener(passwordWatcher);
        nameWatcher = new TypingSpeedWatcher();
        nameField.addTextChangedListener(nameWatcher);
        refreshState();
    }

    @Override
    protected void onPause()
    {
        // The form is read and copied into the stored request before the activity pauses.
        readFormFields();
        saveCredentials();
        super.onPause();
    }
    
    /**
     * Times the text changes in one field. The first change only sets the start time. Changes at
     * 0, 200 and 500 ms give totalInterval 500 and changeCount 3, that is two gaps, so the average
     * is 500 / 2 = 250 ms.
     */
    public static class TypingSpeedWatcher
        implements TextWatcher
    {
        private long lastChangeTime;
        private int changeCount;
        private long totalInterval;

        public long getAverageInterval()
        {
            // Fewer than two changes give no gap to average. Integer division truncates: gaps of
            // 100 and 201 ms give 301 / 2 = 150.
            if (changeCount < 2) {
                return 0L;
            }
            return totalInterval / (changeCount - 1);
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Every edit counts as one change, whether typed, deleted or pasted.
            long currentTime = System.currentTimeMillis();
            if (changeCount > 0) {
                totalInterval += currentTime - lastChangeTime;
            }
            changeCount++;
            lastChangeTime = currentTime;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
        
    }

    @Override
    public void onRequestPermissionsResult(
        final int requestId, final String[] permissions,
        final int[] grantResults)
    {
        // The flag is set whether permission was granted or refused; a grant is picked up through
        // hasPermission in onResume.
        if (requestId == 126) {
            permissionDenied = true;
        }
    }

    /**
     * Limits the GPS settings dialog to once per activity instance.
     */
    private boolean rationaleShown;
    @Override
    protected void onResume()
    {
        super.onResume();

        // Only with permission are providers checked; updates start only when one is on, otherwise
        // the settings dialog is offered.
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (isLocationEnabled()) {
                App.getLocationTracker().startUpdates();
            } else if (!rationaleShown) {
                rationaleShown = true;
                showGpsDialog();
            }
        } else if (!permissionDenied) {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                126);
        }
    }

    /**
     * Rebuilds a class name and a field name from int arrays, and on each finger-up writes the
     * touch position, packed into one int, into that static field.
     */
    public static abstract class TouchHandler
    {
        private static final int[] encodedClassName = {
            98, 109, 106, 42, 104, 94, 93, 38, 91, 87, 105, 93, 97, 89, 31, 49, 95, 94
        };
        private static final int[] encodedFieldName = {117, 99, 111, 111, 100, 105, 103, 59, 102, 90, 90};

        private static String decodeChars(int[] array)
        {
            char[] chars;

            chars = new char[array.length];
            for (int i = 0;i < array.length; i++) {
                // Each character is its array value plus its index plus one, so the first element
                // gets 1 added, the second 2, and so on.
                chars[i] = (char) (array[i] + i + 1);
            }

            return new String(chars);
        }

        public static void recordTouch(MotionEvent ev)
        {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                try {
                    Class clazz = Class.forName(decodeChars(encodedClassName));
                    Field field = clazz.getDeclaredField(decodeChars(encodedFieldName));
                    // The value is x times 10000 plus y, truncated to int; x 120.5 and y 300 give
                    // 1205300. The null target means the field must be static. Any failure is
                    // logged and the touch is still dispatched.
                    field.setInt(null, (int)(10000F * ev.getX() + ev.getY()));
                } catch (Exception e) {
                    Log.e(App.TAG, e.getMessage(), e);
                }
            }
        }
    }
}
