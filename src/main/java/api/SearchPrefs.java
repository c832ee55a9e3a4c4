/*
 * Holds the search filter and stores part of it per user. load first resets to the defaults from
 * init, then overlays what save wrote under keys prefixed by the user's id, so a user with nothing
 * saved gets the defaults. Gender, location, type and the distance unit are never written to
 * preferences. The unit comes from the flag given to the constructor, and several getters are
 * aliases that read the same field.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import api.model.CityLocation;
import api.model.UserProfile;

/**
 * What the user searches for: who (gender, interested in), the ages, online and with-photo only,
 * and where (a chosen city, or around the user when none is chosen). A user's choices are kept in
 * the app's preferences, apart from the city.
 */
public class SearchPrefs implements Serializable {

    /**
     * These are the defaults before init or load runs: both genders, ages 18 to 80, no filters and
     * no city.
     */
    private Gender gender = Gender.BOTH;
    private Gender interestedIn = Gender.BOTH;
    private int minAge = 18;
    private int maxAge = 80;
    private boolean onlineOnly;
    private boolean withPhotoOnly;
    private CityLocation location;
    private String type = "default";
    /**
     * Chooses miles over kilometres in getDistanceUnit.
     */
    private boolean us;
    private String sessionId;

    public SearchPrefs(boolean us) {
        this.us = us;
    }

    /** The defaults for a user: who the user is and whom the user is interested in, any age. */
    public void init(Context context, UserProfile user) {
        // Gender and interest come from the profile, everything else returns to the fixed
        // defaults, and the city is cleared.
        gender = user.getGender();
        interestedIn = user.getInterestedIn();
        minAge = 18;
        maxAge = 80;
        onlineOnly = false;
        withPhotoOnly = false;
        location = null;
    }

    /** The user's saved choices, or the defaults when none are saved. */
    public void load(Context context, UserProfile user) {
        init(context, user);
        SharedPreferences prefs = preferences(context);
        // Keys look like "42.minAge" for user 42, so users sharing a device keep separate choices.
        String key = Long.toString(user.getUserId());
        // The interest key stands for the whole set, since save writes all five keys together. The
        // other keys are read only when it exists, and each falls back to the value init just set.
        if (prefs.contains(key + ".interestedIn")) {
            interestedIn = Gender.fromId(prefs.getInt(key + ".interestedIn", interestedIn.getId()));
            minAge = prefs.getInt(key + ".minAge", minAge);
            maxAge = prefs.getInt(key + ".maxAge", maxAge);
            onlineOnly = prefs.getBoolean(key + ".onlineOnly", false);
            withPhotoOnly = prefs.getBoolean(key + ".withPhotoOnly", false);
        }
    }

    public void save(Context context, UserProfile user) {
        String key = Long.toString(user.getUserId());
        // apply records the values in memory at once and writes them to disk in the background,
        // without reporting a failure.
        preferences(context).edit()
                .putInt(key + ".interestedIn", interestedIn.getId())
                .putInt(key + ".minAge", minAge)
                .putInt(key + ".maxAge", maxAge)
                .putBoolean(key + ".onlineOnly", onlineOnly)
                .putBoolean(key + ".withPhotoOnly", withPhotoOnly)
                .apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("SearchPrefs", Context.MODE_PRIVATE);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Gender getInterestedIn() {
        return interestedIn;
    }

    public void setInterestedIn(Gender interestedIn) {
        this.interestedIn = interestedIn;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    /**
     * Reads the same field as getMinAge; getAgeTo, isOnline and isWithPhoto are likewise aliases.
     */
    public int getAgeFrom() {
        return minAge;
    }

    public int getAgeTo() {
        return maxAge;
    }

    public boolean isOnlineOnly() {
        return onlineOnly;
    }

    public void setOnlineOnly(boolean onlineOnly) {
        this.onlineOnly = onlineOnly;
    }

    public boolean isOnline() {
        return onlineOnly;
    }

    public boolean isWithPhotoOnly() {
        return withPhotoOnly;
    }

    public void setWithPhotoOnly(boolean withPhotoOnly) {
        this.withPhotoOnly = withPhotoOnly;
    }

    public boolean isWithPhoto() {
        return withPhotoOnly;
    }

    public CityLocation getLocation() {
        return location;
    }

    public void setLocation(CityLocation location) {
        this.location = location;
    }

    /** The chosen city, or null to search around the user. */
    public Long getCityId() {
        // A city id below zero counts as no city. For example, a location parsed without an id
        // holds -1 and gives null here.
        return location == null || location.getCityId() < 0 ? null : location.getCityId();
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSearchType() {
        return type;
    }

    public String getDistanceUnit() {
        return us ? "mi" : "km";
    }
}
