/*
 * Handles login by e-mail or Facebook and the session setup that follows it. The login methods
 * build a SignupRequest, store it in app state and post it through sendRequest. Every reply comes
 * back to this one callback, and handleResponse tells them apart by comparing request identity. A
 * successful login runs onSessionLoaded, which resets state, loads the session and then starts the
 * price, push-token, location and offer requests. Error responses go to handleError, and HTTP
 * errors on the login request are retried a limited number of times.
 */
package com.zennerel.dating;

import android.location.Location;
import android.text.TextUtils;

import com.facebook.FacebookException;

import api.ApiClient;
import api.ApiUrl;
import api.ErrorCode;
import api.Gender;
import api.Request;
import api.ApiCallback;
import api.Response;
import api.LocationRequest;
import api.SearchPrefs;
import app.attrs.AdOffer;
import app.attrs.ContactStore;
import app.attrs.SessionManager;
import api.model.AppConfig;
import api.model.ProductPlan;
import api.model.PurchasePlan;
import api.model.UserProfile;
import app.response.BuyPointsResponse;
import app.response.PriceListResponse;
import app.response.SessionResponse;
import app.response.UserLocationResponse;
import app.signup.request.SignupRequest;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFlow implements ApiCallback {

    private boolean goToLogin;
    private boolean reloadOnSuccess;
    private boolean openLocationScreen;
    /**
     * Set to 1 by loginWithEmail or 2 by loginWithFacebook, then read in onSessionLoaded.
     */
    private int loginMode;
    private BaseActivity activity;
    private LocationRequest servicePricesRequest;
    private LocationRequest pointPricesRequest;
    private Request loginRequest;
    private ApiUrl loginUrl;
    private Request userRequest;
    private Request locationRequest;
    /**
     * Reset to 0 by each login method and raised by onHttpError for each retry.
     */
    private int retryCount;
    /**
     * Allows exactly one automatic Facebook re-login after WRONG_FB_DATA.
     */
    private boolean fbRetried;

    public PurchaseFlow(BaseActivity activity, boolean reloadOnSuccess, boolean openLocationScreen, boolean goToLogin) {
        this.activity = activity;
        this.reloadOnSuccess = reloadOnSuccess;
        this.openLocationScreen = openLocationScreen;
        this.goToLogin = goToLogin;
    }

    private void onSessionLoaded(SessionResponse session) {
        App app = App.getInstance();
        ApiClient client = App.getApiClient();
        SessionManager sessMgr = app.getSessionManager();
        ContactStore holder = app.getAppState();
        // The contact store and memory cache are cleared before the new session loads, so nothing
        // from a previous account remains.
        holder.reset();

        App.getMemoryCache().clear();
        sessMgr.loadFromResponse(session);
        SearchPrefs prefs = new SearchPrefs(App.isUs());
        // Search preferences are built from the user that was just loaded, so this must follow
        // loadFromResponse.
        prefs.load(app, sessMgr.getUser());
        sessMgr.setSearchPrefs(prefs);

        // 1: e-mail login, 2: Facebook login
        if (loginMode == 1) {
            SignupRequest authData = holder.getSource();
            if (authData != null) {
                // Credentials come from the stored signup data, which is then cleared; the
                // HTTP-error retry reads that same data.
                app.saveCredentials(authData.getLogin(), authData.getPassword());
                holder.setSource(null);
            }
        } else if (loginMode == 2) {
            app.setFbLogin();
        }
        app.onLoggedIn();

        AppConfig appConfig = session.getConfig();
        // Both price replies come back to handleResponse, which registers their SKUs and queries
        // their details.
        servicePricesRequest = client.loadServicePrices(appConfig.getPriceListVersion(), "json_servicePrices", this);
        pointPricesRequest = client.loadPointsPrice(appConfig.getProductsVersion(), "json_pointPrices", this);

        long userId = sessMgr.getUser().getId();
        String token = app.getPushToken();
        if (!TextUtils.isEmpty(token)) {
            // The token is sent when it is not yet confirmed or when it belongs to another user.
            // For example, a token confirmed for user 7 is sent again when user 9 logs in.
            if (!app.isPushTokenUpdated() || (app.getPushUserId() != userId)) {
                userRequest = client.updatePush(token, this);
            }
        }
        app.setPushUserId(userId);

        Location l = app.getLocation();
        // With a known location it is uploaded and the search screen opens. Without one, the
        // screen shown depends on whether the session already has a search location.
        if (l != null) {
            Request req = client.updateLocation(this, l.getLatitude(), l.getLongitude());
            this.locationRequest = req;
            if (openLocationScreen) {
                FlirtsActivity.start(activity, true);
            }
        } else if (openLocationScreen) {
            if (session.getSearchLocation() == null) {
                AutoSelectLocationActivity.start(activity);
            } else {
                FlirtsActivity.start(activity, true);
            }
        }

        AdOffer adOffer = sessMgr.getAdOffer();
        client.setNumOffers(adOffer.getProvider(), adOffer.getRewardType(), this);

        refreshCurrentScreen();
    }

    private void refreshCurrentScreen() {
        if (activity instanceof LogoActivity)
            ((LogoActivity) activity).onSessionReady();
        else if (activity instanceof MenuActivity)
            ((MenuActivity) activity).refreshViews();
    }

    private void handleError(Request request, Response response) {
        ErrorCode code = ErrorCode.fromCode(response.getCode());
        if (code == ErrorCode.UNDER_MAINTENANCE) {
            MaintenanceActivity.startWithMessage(activity, R.string.under_maintenance);
        } else if (code == ErrorCode.NO_SESSION) {
            LogRegActivity.start(activity);
        } else if (code == ErrorCode.WRONG_FB_DATA) {
            // The first time, Facebook is logged out and login restarts with no gender or
            // birthday. The second time, the login screen opens. Both paths return early and skip
            // the goToLogin step and the refresh below.
            if (fbRetried) {
                LogRegActivity.start(activity);
            } else {
                App.getInstance().getFacebookHelper().logOut();
                fbRetried = true;
                loginWithFacebook(null, null);
            }
            return;
        } else if (code == ErrorCode.REG_NO_GENDER) {
            ChooseGenderActivity.start(activity);
        } else if (code == ErrorCode.REG_NO_BIRTHDAY) {
            ChooseBirthdayActivity.start(activity);
        } else {
            AppUtils.showSnackbarText(activity, response.getMessage());
        }

        // This runs after every other error, so with goToLogin set the login screen opens even
        // after, say, the gender screen.
        if (goToLogin) {
            LogRegActivity.start(activity);
        }
        refreshCurrentScreen();
    }

    private void handleResponse(Request request, Response response) {
        App app = App.getInstance();
        SessionManager sessMgr = app.getSessionManager();
        // Requests are matched by identity, so a reply to a request that is no longer tracked is
        // ignored.
        if (request == pointPricesRequest) {
            BuyPointsResponse svc = (BuyPointsResponse) response;
            sessMgr.setPointPlans(svc.getBuyPoints());
            for (PurchasePlan p : (List<PurchasePlan>) sessMgr.getPointPlans()) {
                app.getLocationHelper().addConsumableSku(p.getProductId());
            }
            app.getLocationHelper().queryConsumableDetails();
        } else if (request == servicePricesRequest) {
            sessMgr.loadLists((PriceListResponse) response);
            for (ProductPlan p : (List<ProductPlan>) sessMgr.getSubscriptionPlans()) {
                app.getLocationHelper().addSubscriptionSku(p.getProductId());
            }
            app.getLocationHelper().querySubscriptionDetails();
        } else if (request == loginRequest) {
            app.onLoginSuccess();
            onSessionLoaded((SessionResponse) response);
        } else if (request == locationRequest) {
            UserLocationResponse svc = (UserLocationResponse) response;
            UserProfile profile = sessMgr.getUser();
            profile.setLocation(svc.getLocationName());
        } else if (request == userRequest) {
            app.setPushTokenUpdated(true);
        }
    }

    private void sendRequest(SignupRequest auth, ApiUrl url) {
        // Login state and cookies are reset before every attempt, retries included.
        App.getInstance().prepareForLogin();
        App.getApiClient().clearCookies();
        App.getInstance().resetState();
        loginUrl = url;
        try {
            JSONObject js = auth.toJson();
            this.loginRequest = App.getApiClient().sendJson(js.toString(), url, this);
        } catch (JSONException e) {
        }
    }

    //Callback
    @Override
    public void onResponse(Request request, Response response) {
        App app = App.getInstance();
        BaseActivity ctx = app.getCurrentActivity();
        if (ctx != null) {
            ctx.hideProgress();
        }
        if (response.isError()) {
            handleError(request, response);
        } else {
            // The session start time is refreshed by every successful reply, not just the login
            // reply.
            app.getSessionManager().setSessionStart(System.currentTimeMillis());
            handleResponse(request, response);
        }
    }

    //Callback
    @Override
    public void onStart(Request request) {
        activity.showProgress();
    }

    //Callback
    @Override
    public void onProgress(Request request, int current, int overall) {
    }

    //Callback
    @Override
    public void onCancel(Request request) {
        // A cancel is reported only for the login request, and only when reloadOnSuccess is set.
        if (reloadOnSuccess) {
            if (request == loginRequest) {
                activity.onRequestCancelled(request);
            }
        }
    }

    @Override
    public void onHttpError(Request request, int err, String msg) {
        App app = App.getInstance();
        // Nothing happens unless this flow's activity is still the current one.
        BaseActivity ctx = this.activity;
        if (ctx != null) {
            if (ctx == app.getCurrentActivity()) {
                if (activity.isActive()) {
                    // the login is retried up to 5 times on error -2
                    if (request == loginRequest && (err == -2)) {
                        // At most 5 retries follow the first attempt, and each needs the stored
                        // signup data. Once they run out, or for any other error, the maintenance
                        // screen opens.
                        if (retryCount < 5) {
                            SignupRequest auth = app.getAppState().getSource();
                            if (auth != null) {
                                retryCount++;
                                sendRequest(auth, loginUrl);
                                return;
                            }
                        }
                    }
                    MaintenanceActivity.startWithMessage(activity, R.string.under_maintenance);
                } else {
                    // When the activity is current but not active, a connection error is shown
                    // instead.
                    activity.showConnectionError(true);
                }
            }
        }
    }

    public void loginWithFacebook(Gender gender, Date birthday) {
        loginMode = 2;
        App app = App.getInstance();
        // The session is cleared before Facebook login, just as before e-mail login.
        app.getSessionManager().clear();
        final Gender fGender = gender;
        final Date fBirthday = birthday;
        app.getFacebookHelper().logIn(activity, new FacebookLoginHelper.LoginListener() {
            @Override
            public void onSuccess(String accessToken) {
                onFacebookToken(accessToken, fGender, fBirthday);
            }

            @Override
            public void onCancel() {
                backToLogin();
            }

            @Override
            public void onError(FacebookException ex) {
                backToLogin();
            }
        });
    }

    public void loginWithEmail(String email, String password) {
        loginMode = 1;
        App app = App.getInstance();
        app.getSessionManager().clear();
        SignupRequest auth = activity.createAuthData(false, email, password);
        app.getAppState().setSource(auth);
        retryCount = 0;
        sendRequest(auth, ApiUrl.LOGIN_URL);
    }

    public void backToLogin() {
        refreshCurrentScreen();
        if (!(activity instanceof LogRegActivity)) {
            LogRegActivity.start(activity);
        }
    }

    public void onFacebookToken(String token, Gender gender, Date dob) {
        // The first argument is true when a gender or birthday is supplied, and each value is
        // copied into the request only when it is non-null.
        SignupRequest auth = activity.createAuthData(gender != null || dob != null, null, null);
        auth.setFbAccessToken(token);
        if (gender != null) {
            auth.setGender(gender);
        }
        if (dob != null) {
            auth.setBirthday(dob);
        }
        App.getInstance().getAppState().setSource(auth);
        retryCount = 0;
        sendRequest(auth, ApiUrl.LOGIN_FB_URL);
    }
}
