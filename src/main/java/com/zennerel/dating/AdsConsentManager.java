/*
 * Collects ad consent, then initializes the mobile ads SDK and tells a listener that ads may be
 * requested. requestConsent asks for a consent update. On success it loads and shows the consent
 * form if the platform requires one, and checks canRequestAds again afterwards. canRequestAds is
 * also checked as soon as the update call returns. Both paths lead to initializeAds, whose atomic
 * flag limits initialization and the listener callback to once per manager.
 */
package com.zennerel.dating;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

import consent.ConsentError;
import consent.ConsentInformation;
import consent.ConsentPlatform;
import consent.ConsentRequestParameters;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to handle Google ads user consent
 */
public class AdsConsentManager {
	private static final String TAG = "AdsConsentManager";

	private final AtomicBoolean initialized = new AtomicBoolean(false);

	private final OnGrantedListener listener;

	public interface OnGrantedListener {
		void onGranted();
	}

	public AdsConsentManager(OnGrantedListener listener) {
		this.listener = listener;
	}

	private void initializeAds(final Context context) {
		// getAndSet returns the previous value, so only the first caller continues; if
		// canRequestAds is true both right away and after the form, onGranted still fires once.
		if(initialized.getAndSet(true)) {
			return;
		}

		MobileAds.initialize(context.getApplicationContext());

		// fire callback if anything was initialized
		listener.onGranted();
	}

	public void requestConsent(final Activity activity) {
		ConsentRequestParameters params =
				new ConsentRequestParameters.Builder()
						.build();

		final ConsentInformation consentInfo = ConsentPlatform.getConsentInformation(activity);
		consentInfo.requestUpdate(activity, params,
				() -> loadConsentForm(activity, consentInfo),
				AdsConsentManager::logConsentFailure);
		// Checked without waiting for the update callback, so consent already obtained lets ads
		// start at once.
		if(consentInfo.canRequestAds()) {
			initializeAds(activity);
		}
	}

	private void loadConsentForm(final Activity activity, final ConsentInformation consentInfo) {
		ConsentPlatform.loadAndShowFormIfRequired(activity,
				loadAndShowError -> onConsentFormLoaded(consentInfo, activity, loadAndShowError));
	}

	private void onConsentFormLoaded(ConsentInformation consentInfo, Activity activity, ConsentError loadAndShowError) {
		// A form error is only logged; the canRequestAds check below still runs, so ads can start
		// if consent is already sufficient.
		if (loadAndShowError != null) {
			// Consent gathering failed.
			Log.w(TAG, String.format("[consent update load form] %s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
		}

		if(consentInfo.canRequestAds()) {
			initializeAds(activity);
		}
	}

	private static void logConsentFailure(ConsentError requestConsentError) {
		Log.w(TAG, String.format("[consent update failure] %s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
	}
}
