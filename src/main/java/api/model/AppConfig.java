/*
 * Holds feature flags and settings read from one JSON object whose keys all carry an "@" prefix.
 * parseJson fills the fields in a single pass, and the getters only read them afterwards. Flags
 * read from "...Disabled" or "@adHidden" keys are stored negated, so a key that is absent counts
 * as enabled. The payment-method flags come from one pipe-separated string instead of separate
 * keys.
 */
package api.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import json.JsonParsable;

public class AppConfig implements JsonParsable, Serializable {
	private boolean adsVisible;
	private boolean appodealEnabled;
	private boolean smsEnabled;
	private boolean webmoneyEnabled;
	private boolean qiwiEnabled;
	private boolean mcEnabled;
	private boolean flirtAdsEnabled;
	private boolean newsfeedAdsEnabled;
	private boolean chatBannerAdsEnabled;
	private boolean newsfeedBannerAdsEnabled;
	private boolean randomPaymentPopupEnabled;
	private String productsVersion;
	private String priceListVersion;
	private boolean freeGiftsPresent;
	private boolean encountersEnabled;
	/**
	 * This default of 60 applies only before parseJson runs. parseJson then applies the same value
	 * as its own fallback.
	 */
	private int maxAudioDurationSec = 60;
	private boolean recordAudioEnabled;
	private boolean recordVideoEnabled;
	private String citiesVersion;
	private String offerProviders;
	private boolean showEthnicity;
	private boolean checkMessagesOnlyForPremium;
	private boolean newsfeedInsteadShare;
	private boolean wishesEnabled;
	private boolean newWishAroundPushesDisabled;
	private int wishDuration;
	private int paidPlanMessagePrice;

	@Override
	public void parseJson(final JSONObject ob) {
		// Every optBoolean here returns false for a missing or non-boolean key. Every optString
		// returns "" for a missing key, and optInt returns 0 unless a fallback is given.
		showEthnicity = ob.optBoolean("@showEthnicity");
		productsVersion = ob.optString("@productsVersion");
		priceListVersion = ob.optString("@priceListVersion");
		freeGiftsPresent = ob.optBoolean("@freeGiftsPresent");
		// The explicit fallback keeps 60 when the key is missing or not numeric. By contrast,
		// "@wishDuration" and "@paidPlanMessagePrice" fall back to 0.
		maxAudioDurationSec = ob.optInt("@maxAudioDurationSec", 60);
		recordAudioEnabled = ob.optBoolean("@recordAudioEnabled");
		recordVideoEnabled = ob.optBoolean("@recordVideoEnabled");
		citiesVersion = ob.optString("@citiesVersion");
		encountersEnabled = ob.optBoolean("@encountersEnabled");
		offerProviders = ob.optString("@offerProviders");
		checkMessagesOnlyForPremium = ob.optBoolean("@checkMessagesOnlyForPremium");
		newsfeedInsteadShare = ob.optBoolean("@newsfeedInsteadShare");
		// The value is a list separated by "|". For example, "sms|QIWI|paypal" sets smsEnabled and
		// qiwiEnabled: matching ignores case, and unknown entries are skipped.
		String pms = ob.optString("@alternatePaymentMethods");
		if (!TextUtils.isEmpty(pms)) {
			// The pipe is escaped because String.split takes a regular expression. An unescaped
			// "|" would split between every character.
			for (String pm : pms.split("\\|")) {
				if ("sms".equalsIgnoreCase(pm)) {
					// These four flags are only ever set to true, never reset. If parseJson is
					// called again on the same instance, a method enabled earlier stays enabled.
					smsEnabled = true;
				} else if ("webmoney".equalsIgnoreCase(pm)) {
					webmoneyEnabled = true;
				} else if ("qiwi".equalsIgnoreCase(pm)) {
					qiwiEnabled = true;
				} else if ("mc".equalsIgnoreCase(pm)) {
					mcEnabled = true;
				}
			}
		}

		// optBoolean gives false when the key is absent, so after negation the feature is on by
		// default. For example, no "@adHidden" key gives adsVisible = true.
		adsVisible = !ob.optBoolean("@adHidden");
		appodealEnabled = !ob.optBoolean("@appodealDisabled");
		flirtAdsEnabled = !ob.optBoolean("@flirtAdsDisabled");
		newsfeedAdsEnabled = !ob.optBoolean("@newsfeedAdsDisabled");
		chatBannerAdsEnabled = !ob.optBoolean("@chatBannerAdsDisabled");
		newsfeedBannerAdsEnabled = !ob.optBoolean("@newsfeedBannerAdsDisabled");
		randomPaymentPopupEnabled = !ob.optBoolean("@randomPaymentPopupDisabled");
		wishesEnabled = ob.optBoolean("@wishesEnabled");
		wishDuration = ob.optInt("@wishDuration");
		newWishAroundPushesDisabled = ob.optBoolean("@newWishAroundPushesDisabled");
		paidPlanMessagePrice = ob.optInt("@paidPlanMessagePrice");
	}

	@Override
	public AppConfig newInstance() {
		return new AppConfig();
	}

	public String getCitiesVersion() {
		return citiesVersion;
	}

	public int getMaxAudioDurationSec() {
		return maxAudioDurationSec;
	}

	public int getPaidPlanMessagePrice() {
		return paidPlanMessagePrice;
	}

	/**
	 * Returns the same value as getPaidPlanMessagePrice, which is 0 when the key was absent.
	 */
	public int getMessagePrice() {
		return getPaidPlanMessagePrice();
	}

	public String getPriceListVersion() {
		return priceListVersion;
	}

	public String getProductsVersion() {
		return productsVersion;
	}

	public int getWishDuration() {
		return wishDuration;
	}

	public boolean isAppodealEnabled() {
		return appodealEnabled;
	}

	public boolean isAdsVisible() {
		return adsVisible;
	}

	public boolean isChatBannerAdsEnabled() {
		return chatBannerAdsEnabled;
	}

	public boolean isCheckMessagesOnlyForPremium() {
		return checkMessagesOnlyForPremium;
	}

	public boolean isEncountersEnabled() {
		return encountersEnabled;
	}

	public boolean isFlirtAdsEnabled() {
		return flirtAdsEnabled;
	}

	public boolean isNewWishAroundPushesDisabled() {
		return newWishAroundPushesDisabled;
	}

	public boolean isNewsfeedAdsEnabled() {
		return newsfeedAdsEnabled;
	}

	public boolean isNewsfeedBannerAdsEnabled() {
		return newsfeedBannerAdsEnabled;
	}

	public boolean isRandomPaymentPopupEnabled() {
		return randomPaymentPopupEnabled;
	}

	public boolean isRecordAudioEnabled() {
		return recordAudioEnabled;
	}

	public boolean isRecordVideoEnabled() {
		return recordVideoEnabled;
	}
}
