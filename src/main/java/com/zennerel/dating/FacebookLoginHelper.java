/*
 * Wraps Facebook SDK login and passes its outcome to one LoginListener at a time. register must
 * run before onActivityResult, which forwards the login activity's result to the CallbackManager;
 * the SDK then calls onSuccess, onCancel or onError on this object. logIn stores the listener and
 * either shows the login UI with READ_PERMISSIONS or, when a usable token already exists, delivers
 * that token at once. Each outcome clears the listener, so it hears at most one result per logIn.
 */
package com.zennerel.dating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookLoginHelper implements FacebookCallback
{
    public interface LoginListener
    {
        void onSuccess(String token);
        void onCancel();
        void onError(FacebookException exception);
    }

    public static final String[] READ_PERMISSIONS = { "public_profile", "user_birthday", "email", "user_gender" };

    private CallbackManager callbackManager;
    private LoginListener listener;

    protected FacebookLoginHelper()
    {
        super();
    }

    /**
     * Shared by logIn and the success callback; clearing the listener keeps later callbacks from
     * reaching a caller that was already answered.
     */
    private void deliverToken(AccessToken accessToken)
    {
        if (listener != null)
        {
            String token = accessToken.getToken();
            listener.onSuccess(token);
            listener = null;
        }
    }

    /**
     * Returns null when there is no current token or it has expired, otherwise the token string.
     */
    public String getAccessToken()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired())
        {
            return null;
        }
        else
        {
            return accessToken.getToken();
        }
    }

    public void register(Context context)
    {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    public void logIn(Activity activity, LoginListener listener)
    {
        this.listener = listener;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An empty token string counts as missing and leads to a fresh login.
        if (accessToken == null || accessToken.isExpired() || TextUtils.isEmpty(accessToken.getToken()))
        {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(READ_PERMISSIONS));
        }
        else
        {
            // a valid token is already present, no need to show the login UI
            deliverToken(accessToken);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onLoginResult(LoginResult result)
    {
        AccessToken accessToken = result.getAccessToken();
        deliverToken(accessToken);
    }

    /**
     * Only clears the SDK's current token, so later getAccessToken calls return null and logIn
     * shows the login UI again.
     */
    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
    }

    @Override
    public void onCancel()
    {
        if (listener != null)
        {
            listener.onCancel();
            listener = null;
        }
    }

    @Override
    public void onError(FacebookException exception)
    {
        Log.e("Facebook", "Facebook login error!", exception);
        if (listener != null)
        {
            listener.onError(exception);
            listener = null;
        }
    }

    /**
     * The raw FacebookCallback type delivers Object, so the result is cast to LoginResult.
     */
    @Override
    public void onSuccess(Object result)
    {
        onLoginResult((LoginResult)result);
    }
}
