/*
 * Parses the login session reply from JSON into one object. It holds the session id and duration,
 * user profile, balance, unread counts, server time, invite feed, app config, search location,
 * counters, current wish and the number of wishes nearby. Each part is read from its own top-level
 * key and handled independently. user, feed, config and counters always get a new object, while
 * the other parts stay null or zero when their key is missing.
 */
package app.response;

import java.util.Date;

import org.json.JSONObject;

import api.ApiClient;
import api.Response;
import json.JsonHelper;
import api.model.AppConfig;
import api.model.Counters;
import api.model.InviteConfig;
import api.model.CityLocation;
import api.model.UserProfile;
import api.model.Wish;

/**
 * Session info login
 */
public class SessionResponse extends Response {

    private String sessionId;
    /**
     * Session duration, milliseconds
     */
    private long durationMillis;
    private UserProfile user;
    /**
     * Balance available
     */
    private boolean balanceAvailable;
    /**
     * Points balance
     */
    private int points;
    private int unreadMessageCount;
    private int unreadFlirtBuzzCount;
    private Date serverTime;
    private InviteConfig feed;

    private AppConfig config;
    private CityLocation searchLocation;
    private Counters counters;

    private Wish wish;
    private int numWishesAround;

    /**
     * Application config
     */
    public AppConfig getConfig() {
        return config;
    }

    /**
     * Counters
     */
    public Counters getCounters() {
        return counters;
    }

    /**
     * Returns the invite configuration, which is parsed from the root of the session reply.
     */
    public InviteConfig getFeed() {
        return feed;
    }

    /**
     * Unread "Flirt & Buzz" messages count.
     */
    public int getUnreadFlirtBuzzCount() {
        return unreadFlirtBuzzCount;
    }

    /**
     * The count of unread messages
     */
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /**
     * Count of nearby wishes
     */
    public int getNumWishesAround() {
        return numWishesAround;
    }

    /**
     * Points balance
     */
    public int getPoints() {
        return points;
    }

    /**
     * @return Search location
     */
    public CityLocation getSearchLocation() {
        return searchLocation;
    }

    /**
     * Server clock at login; it is null when the reply had no serverTime object.
     */
    public Date getServerTime() {
        return serverTime;
    }

    /**
     * Session duration, milliseconds
     */
    public long getDurationMillis() {
        // Read as a long from @durationMillis; it is 0 when the session object is missing.
        return durationMillis;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Session user data
     */
    public UserProfile getUser() {
        return user;
    }

    /**
     * @return wish
     */
    public Wish getWish() {
        return wish;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONObject sessionElem = jsonRoot.optJSONObject("session");
        if (sessionElem != null) {
            this.sessionId = sessionElem.optString("@id");
            this.durationMillis = sessionElem.optLong("@durationMillis");
        }

        // A new profile is assigned before parseChild fills it, so getUser is not null after
        // parseJson even without a user key. config and counters below follow the same pattern.
        JsonHelper.parseChild(jsonRoot,"user", this.user = new UserProfile());
        
        JSONObject balanceElem = jsonRoot.optJSONObject("balance");
        if (balanceElem != null) {
            // The flag is stored inverted, so a missing @unavailable counts as available. Without
            // a balance object, balanceAvailable stays false and points stay 0.
            this.balanceAvailable = !balanceElem.optBoolean("@unavailable");
            this.points = balanceElem.optInt("@points");
        }

        JSONObject messagesElem = jsonRoot.optJSONObject("unreadMessages");
        if (messagesElem != null) {
            this.unreadMessageCount = messagesElem.optInt("@count");
        }

        JSONObject flirtBuzzElem = jsonRoot.optJSONObject("unreadFlirtBuzz");
        if (flirtBuzzElem != null) {
            this.unreadFlirtBuzzCount = flirtBuzzElem.optInt("@count");
        }

        JSONObject timeElem = jsonRoot.optJSONObject("serverTime");
        if (timeElem != null) {
            // serverTime stays null without a serverTime object.
            this.serverTime = JsonHelper.getDate(timeElem,"@time", ApiClient.dateTimeFormat);
        }

        // InviteConfig parses the whole root rather than a child object, and feed is replaced on
        // every parse.
        this.feed = new InviteConfig();
        this.feed.parseJson(jsonRoot);

        JsonHelper.parseChild(jsonRoot, "config", this.config = new AppConfig());
        
        JSONObject locationElem = jsonRoot.optJSONObject("searchLocation");
        // searchLocation and wish, unlike config and counters, are left null when their keys are
        // absent, so callers must check them.
        if (locationElem != null) {
            this.searchLocation = new CityLocation();
            this.searchLocation.parseJson(locationElem);
        }

        JsonHelper.parseChild(jsonRoot, "counters", this.counters = new Counters());

        JSONObject wishElem = jsonRoot.optJSONObject("wish");
        if (wishElem != null) {
            this.wish = new Wish();
            this.wish.parseJson(wishElem);
        }

        JSONObject wishesAroundElem = jsonRoot.optJSONObject("numWishesAround");
        // The count is taken from the @count attribute of a nested object, not from a plain
        // number, and stays 0 when the object is missing.
        if (wishesAroundElem != null) {
            this.numWishesAround = wishesAroundElem.optInt("@count");
        }
    }

    /**
     * Session balance state
     */
    public boolean getBalanceAvailable() {
        return balanceAvailable;
    }
}
