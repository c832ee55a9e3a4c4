package com.zennerel.dating;

import android.location.Location;
import android.text.TextUtils;

import com.facebook.FacebookException;

import api.ApiClient;
import api.CachedRequest;
import api.Endpoint;
import api.ErrorCode;
import api.Gender;
import api.Request;
import api.ApiCallback;
import api.Response;
import api.SearchParams;
import auth.AuthData;
import app.attrs.AdOffer;
import app.attrs.ContactStore;
import app.attrs.SessionManager;
import api.model.AppConfig;
import model.PointPrice;
import model.ServicePrice;
import api.model.UserProfile;
import responses.LoginResponse;
import responses.PointPricesResponse;
import responses.ServicePricesResponse;
import responses.SettingsResponse;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFlow implements ApiCallback {

    private boolean goToLogin;
    private boolean reloadOnSuccess;
    private boolean openLocationScreen;
    private int loginMode;
    private BaseActivity activity;
    private CachedRequest servicePricesRequest;
    private CachedRequest pointPricesRequest;
    private Request loginRequest;
    private Endpoint loginUrl;
    private Request userRequest;
    private Request locationRequest;
    private int retryCount;
    private boolean fbRetried;

    public PurchaseFlow(BaseActivity activity, boolean reloadOnSuccess, boolean openLocationScreen, boolean goToLogin) {
        this.activity = activity;
        this.reloadOnSuccess = reloadOnSuccess;
        this.openLocationScreen = openLocationScreen;
        this.goToLogin = goToLogin;
    }

    private void onSessionLoaded(LoginResponse session) {
        App app = App.getInstance();
        ApiClient client = App.getApiClient();
        SessionManager sessMgr = app.getSessionManager();
        ContactStore holder = app.getAppState();
        holder.reset();

        App.getDataCache().clear();
        sessMgr.setLoginResponse(session);
        SearchParams prefs = new SearchParams(App.getPrefs());
        prefs.load(app, sessMgr.getUser());
        prefs.setDefaults(sessMgr.getSettings().getSearchDefaults());
        sessMgr.setSearchParams(prefs);

        // 1: e-mail login, 2: Facebook login
        if (loginMode == 1) {
            AuthData authData = holder.getSource();
            if (authData != null) {
                app.saveCredentials(authData.getEmail(), authData.getPassword());
                holder.setSource(null);
            }
        } else if (loginMode == 2) {
            app.saveFacebookLogin();
        }
        app.onLoggedIn();

        AppConfig appConfig = session.getConfig();
        servicePricesRequest = client.loadServicePrices(appConfig.getServicePricesVersion(), "json_servicePrices", this);
        pointPricesRequest = client.loadPointsPrice(appConfig.getPointPricesVersion(), "json_pointPrices", this);

        long userId = sessMgr.getUser().getId();
        String token = app.getPushToken();
        if (!TextUtils.isEmpty(token)) {
            if (app.isPushTokenChanged() || (app.getPushUserId() != userId)) {
                userRequest = client.updatePush(token, this);
            }
        }
        app.setPushUserId(userId);

        Location l = app.getLastLocation();
        if (l != null) {
            Request req = client.updateLocation(this, l.getLatitude(), l.getLongitude());
            this.locationRequest = req;
            if (openLocationScreen) {
                FlirtsActivity.start(activity, true);
            }
        } else if (openLocationScreen) {
            if (session.getSettings().isLocationRequired()) {
                AutoSelectLocationActivity.start(activity);
            } else {
                FlirtsActivity.start(activity, true);
            }
        }

        AdOffer adOffer = sessMgr.getAdOffer();
        client.setNumOffers(adOffer.getShownCount(), adOffer.getClickCount(), this);
        adOffer.setLimit(session.getSettings().getOfferLimit());

        refreshCurrentScreen();
    }

    private void refreshCurrentScreen() {
        if (activity instanceof LogoActivity)
            ((LogoActivity) activity).onSessionReady();
        else if (activity instanceof MenuActivity)
            ((MenuActivity) activity).updateMenu();
    }

    private void handleError(Request request, Response response) {
        ErrorCode code = ErrorCode.fromCode(response.getErrorCode());
        if (code == ErrorCode.UNDER_MAINTENANCE) {
            MaintenanceActivity.start(activity, R.string.under_maintenance);
        } else if (code == ErrorCode.NO_SESSION) {
            LogRegActivity.start(activity);
        } else if (code == ErrorCode.WRONG_FB_DATA) {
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

        if (goToLogin) {
            LogRegActivity.start(activity);
        }
        refreshCurrentScreen();
    }

    private void handleResponse(Request request, Response response) {
        App app = App.getInstance();
        SessionManager sessMgr = app.getSessionManager();
        if (request == pointPricesRequest) {
            PointPricesResponse svc = (PointPricesResponse) response;
            sessMgr.setPointPrices(svc.getPrices());
            for (PointPrice p : (List<PointPrice>) sessMgr.getPointPrices()) {
                app.getKnownIds().addPointProduct(p.getProductId());
            }
            app.getKnownIds().savePointProducts();
        } else if (request == servicePricesRequest) {
            sessMgr.setServicePrices((ServicePricesResponse) response);
            for (ServicePrice p : (List<ServicePrice>) sessMgr.getServicePrices()) {
                app.getKnownIds().addServiceProduct(p.getProductId());
            }
            app.getKnownIds().saveServiceProducts();
        } else if (request == loginRequest) {
            app.onLoginSuccess();
            onSessionLoaded((LoginResponse) response);
        } else if (request == locationRequest) {
            SettingsResponse svc = (SettingsResponse) response;
            UserProfile profile = sessMgr.getUser();
            profile.setLocation(svc.getLocation());
        } else if (request == userRequest) {
            app.setPushTokenChanged(false);
        }
    }

    private void sendRequest(AuthData auth, Endpoint url) {
        App.getInstance().prepareForLogin();
        App.getApiClient().clearCookies();
        App.getInstance().resetState();
        loginUrl = url;
        try {
            JSONObject js = auth.toJson();
            this.loginRequest = App.getApiClient().postToEndpoint(js.toString(), url, this);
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
            app.getSessionManager().setLastResponseTime(System.currentTimeMillis());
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
        if (reloadOnSuccess) {
            if (request == loginRequest) {
                activity.onRequestCancelled(request);
            }
        }
    }

    @Override
    public void onHttpError(Request request, int err, String msg) {
        App app = App.getInstance();
        BaseActivity ctx = this.activity;
        if (ctx != null) {
            if (ctx == app.getCurrentActivity()) {
                if (activity.isActive()) {
                    // the login is retried up to 5 times on error -2
                    if (request == loginRequest && (err == -2)) {
                        if (retryCount < 5) {
                            AuthData auth = app.getAppState().getSource();
                            if (auth != null) {
                                retryCount++;
                                sendRequest(auth, loginUrl);
                                return;
                            }
                        }
                    }
                    MaintenanceActivity.start(activity, R.string.under_maintenance);
                } else {
                    activity.showConnectionError(true);
                }
            }
        }
    }

    public void loginWithFacebook(Gender gender, Date birthday) {
        loginMode = 2;
        App app = App.getInstance();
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
        AuthData auth = activity.createAuthData(false, email, password);
        app.getAppState().setSource(auth);
        retryCount = 0;
        sendRequest(auth, Endpoint.LOGIN_URL);
    }

    public void backToLogin() {
        refreshCurrentScreen();
        if (!(activity instanceof LogRegActivity)) {
            LogRegActivity.start(activity);
        }
    }

    public void onFacebookToken(String token, Gender gender, Date dob) {
        AuthData auth = activity.createAuthData(gender != null || dob != null, null, null);
        auth.setFacebookToken(token);
        if (gender != null) {
            auth.setGender(gender);
        }
        if (dob != null) {
            auth.setBirthday(dob);
        }
        App.getInstance().getAppState().setSource(auth);
        retryCount = 0;
        sendRequest(auth, Endpoint.LOGIN_FB_URL);
    }
}
