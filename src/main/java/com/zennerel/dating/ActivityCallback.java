/*
 * Connects API request callbacks to an activity. It can show a wait dialog while a request runs
 * and hide it afterwards, logs HTTP errors, and routes each parsed response. onResponse calls
 * clearBusy on the activity first. It then applies a successful balance response to the shared
 * session state. Finally it hands the response to onBusyResponse, onFailure or onSuccess, which
 * subclasses override. Default failure handling turns the error code into a maintenance screen,
 * the login screen, nothing, or a snackbar.
 */
package com.zennerel.dating;

import api.ApiCallback;
import api.ErrorCode;
import api.Request;
import api.Response;
import app.attrs.SessionManager;
import app.response.BalanceResponse;

public class ActivityCallback implements ApiCallback {
	protected final BaseActivity activity;

	/**
	 * When true, onStart shows the activity's wait dialog and onFinish dismisses it; the
	 * one-argument constructor leaves it false.
	 */
	private boolean loadingEnabled;

	ActivityCallback(BaseActivity activity) {
		this(activity, false);
	}

	ActivityCallback(BaseActivity activity, boolean enableDialogs) {
		this.activity = activity;
		this.loadingEnabled = enableDialogs;
	}

	@Override public void onStart(Request command) {
		if(loadingEnabled) {
			activity.showWaitDialog(command);
		}
	}

	@Override public void onProgress(Request command, int count, int total) {
	}

	@Override public void onHttpError(Request command, int status, String statusText) {
		log("HTTP ERROR: " + status + '/' + statusText);
		if(!activity.isNetworkConnected()) {
			// The no-internet dialog appears only when the HTTP error coincides with no network
			// connection.
			activity.showNoInternetDialog(false);
		}
	}

	@Override public void onFinish(Request command) {
		if(loadingEnabled) {
			activity.dismissWaitDialog();
		}
	}

	@Override public void onResponse(Request command, Response response) {
		log("Response: " + response.toString());
		activity.clearBusy();

		SessionManager sessionState = App.getInstance().getSessionState();
		// Only a non-error BalanceResponse is applied, and this happens before dispatch, so
		// onSuccess in a subclass already sees the updated session; a MenuActivity is refreshed to
		// show it.
		if(response instanceof BalanceResponse && !response.isError()) {
			BalanceResponse balanceResponse = (BalanceResponse) response;
			sessionState.applyBonus(balanceResponse);

			if(activity instanceof MenuActivity) {
				((MenuActivity) activity).refreshViews();
			}
		}

		if(activity.isBusy()) {
			onBusyResponse(command, response);
		}
		else if(response.isError()) {
			onFailure(command, response);
		}
		else {
			// Only a successful response that did not take the busy branch stamps the session
			// start with the current time in milliseconds.
			sessionState.setSessionStart(System.currentTimeMillis());
			onSuccess(command, response);
		}
	}

	/**
	 * Responses handled here skip both onFailure and onSuccess; the default does nothing.
	 */
	protected void onBusyResponse(Request command, Response response) {

	}

	protected void onFailure(Request command, Response response) {
		ErrorCode errorCode = ErrorCode.fromCode(response.getCode());
		log("command: " + command + " failed: " + errorCode);

		// Checks run in order: maintenance, missing session, captcha, and anything else shows the
		// server message in a snackbar.
		if(errorCode == ErrorCode.UNDER_MAINTENANCE) {
			MaintenanceActivity.startWithMessage(activity, R.string.under_maintenance);
		}
		else if(errorCode == ErrorCode.NO_SESSION) {
			LogRegActivity.start(activity);
		}
		else if(errorCode == ErrorCode.CAPTCHA_NEED) {
			// no snackbar for this error
		}
		else {
			AppUtils.showSnackbarText(activity, response.getMessage());
		}
	}

	protected void onSuccess(Request command, Response response) {
	}

	/**
	 * The body is empty, so every log call in this class produces no output.
	 */
	protected final void log(String msg) {
	}
}
