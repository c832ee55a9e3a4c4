package api;

import java.io.Serializable;

import api.model.Location2;

/**
 * What the user searches for: who (gender, interested in), the ages, online and with-photo only,
 * and where (a chosen city, or around the user when none is chosen).
 */
public class SearchPrefs implements Serializable {

    private Gender gender = Gender.BOTH;
    private Gender interestedIn = Gender.BOTH;
    private int minAge = 18;
    private int maxAge = 80;
    private boolean onlineOnly;
    private boolean withPhotoOnly;
    private Location2 location;
    private String type = "default";
    private boolean us;

    public SearchPrefs(boolean us) {
        this.us = us;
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

    public Location2 getLocation() {
        return location;
    }

    public void setLocation(Location2 location) {
        this.location = location;
    }

    /** The chosen city, or null to search around the user. */
    public Long getCityId() {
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
