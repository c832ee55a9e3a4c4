/*
 * Holds the state of a signed-in session as one Serializable object: the user, session id and
 * lifetime, server-clock offset, balance, unread counts, app config, price lists and search
 * location. loadFromResponse fills most of it from a session response, and loadLists adds the
 * prices. clear resets the per-session data but keeps the user. syncing is transient, so a
 * deserialized copy starts with it false.
 */
package app.attrs;

import api.ApiClient;
import api.SearchPrefs;
import api.model.AppConfig;
import api.model.Counters;
import api.model.InviteConfig;
import api.model.CityLocation;
import api.model.UserProfile;
import api.model.Wish;
import app.response.BalanceResponse;
import app.response.PriceListResponse;
import app.response.SessionResponse;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SessionManager implements Serializable {
    private long sessionStart;
    private long sessionDuration;
    private String sessionId;
    /**
     * Stays true until loadFromResponse runs, and clear sets it back. While it is true,
     * isSessionActive returns false.
     */
    private boolean freshSession = true;
    /**
     * Device time minus server time, in milliseconds. It is positive when the device clock runs
     * ahead.
     */
    private long serverTimeOffset;
    private SearchPrefs searchPrefs;
    private boolean hasCoupon;
    /**
     * The one field behind the balance and the session type: getBalance, getSessionType,
     * setSessionType, applyBonus and loadFromResponse all read or write it.
     */
    private int couponCount;
    private UserProfile user;
    private int numWishesAround;
    private List servicePrices;
    private List subscriptionPlans;
    private List pointPlans;
    /**
     * Starts as an empty Counters, so the counter getters work before a session is loaded.
     * loadFromResponse replaces it with whatever the response holds.
     */
    private Counters counters = new Counters();
    private AppConfig userSettings;
    private InviteConfig inviteConfig;
    private AdOffer adOffer;
    private transient boolean syncing;
    private int unreadMessageCount;
    private int unreadFlirtBuzzCount;
    private Wish wish;
    private boolean wishAroundPushesEnabled = true;
    private String lookAtMeRules;
    private CityLocation location;
    private PhotoAccess photoAccess;

    public SessionManager() {
    }

    //记录本地时间与服务器时间的差值
    private void setOffsetFrom(Date date) {
        // Example: device at 10,000 ms and server at 9,000 ms gives an offset of 1,000.
        // getServerTime then subtracts 1,000 from the device time.
        serverTimeOffset = new Date().getTime() - date.getTime();
    }

    public SearchPrefs getSearchPrefs() {
        return searchPrefs;
    }
   //session_id
    public String getSessionId() {
        return sessionId;
    }

    public List getSubscriptionPlans() {
        return subscriptionPlans;
    }

    public UserProfile getUser() {
        // Throws instead of returning null. Use isLoggedOut to test for a missing user.
        // getCurrentUser and getUserProfile go through here too.
        if (user == null) {
            throw new IllegalStateException("User is null!");
        }
        return user;
    }

    public UserProfile getCurrentUser() {
        return getUser();
    }

    public UserProfile getUserProfile() {
        return getUser();
    }

    public int getEncLikesNew() {
        return counters.getEncLikesNew();
    }

    public Wish getWish() {
        return wish;
    }

    public void addUnreadFlirtBuzzCount(int delta) {
        unreadFlirtBuzzCount += delta;
    }

    public boolean isWishAroundPushesEnabled() {
        return wishAroundPushesEnabled;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public boolean isSessionActive() {
        // sessionStart comes only from setSessionStart, because loadFromResponse does not set it.
        // Example: a start of 1,000,000 and a duration of 600,000 keep the session active until
        // device time 1,600,000.
        return !freshSession && System.currentTimeMillis() < sessionStart + sessionDuration;
    }

    public boolean isLoggedOut() {
        return user == null;
    }

    public long toServerTime(long clientTime) {
        return clientTime + serverTimeOffset;
    }

    public long getServerTime() {
        // Example: with an offset of 1,000 and a device time of 50,000, the server time is 49,000.
        return System.currentTimeMillis() - serverTimeOffset;
    }

    /** Today's date on the server's clock, yyyy-MM-dd. */
    public String getDate() {
        return ApiClient.dateFormat.format(new Date(getServerTime()));
    }

    public void setInviteConfig(InviteConfig inviteConfig) {
        this.inviteConfig = inviteConfig;
    }

    public void setSessionStart(long sessionStart) {
        this.sessionStart = sessionStart;
    }

    public void setWishAroundPushesEnabled(boolean enabled) {
        wishAroundPushesEnabled = enabled;
    }

    public void setUnreadFlirtBuzzCount(int unreadFlirtBuzzCount) {
        this.unreadFlirtBuzzCount = unreadFlirtBuzzCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public void setNumWishesAround(int numWishesAround) {
        this.numWishesAround = numWishesAround;
    }

    public void setSessionType(int sessionType) {
        // Writes the balance field; see couponCount.
        this.couponCount = sessionType;
    }

    public void setPointPlans(List pointPlans) {
        this.pointPlans = pointPlans;
    }

    public void setSyncing(boolean shouldSync) {
        syncing = shouldSync;
    }

    public void setSearchPrefs(SearchPrefs searchPrefs) {
        this.searchPrefs = searchPrefs;
    }

    public void setUser(UserProfile user) {
        // Null is rejected. Clearing a user is not done through this setter, and clear does not
        // touch the user either.
        if (user == null)
            throw new IllegalArgumentException("User can't be null!");
        this.user = user;
    }

    public void setWish(Wish wish) {
        this.wish = wish;
    }

    public void applyBonus(BalanceResponse balance) {
        // When the balance is not available, the previous coupon state is kept.
        if (balance.getBalanceAvailable()) {
            hasCoupon = true;
            couponCount = balance.getPoints();
        }
    }

    /**
     * Keeps user, search prefs, subscription plans, counters, look-at-me rules, ad offer and photo
     * access, so isLoggedOut() keeps its value.
     */
    public void clear() {
        sessionStart = 0;
        sessionDuration = 0;
        sessionId = null;
        freshSession = true;
        serverTimeOffset = 0;
        hasCoupon = false;
        couponCount = 0;
        servicePrices = null;
        pointPlans = null;
        userSettings = null;
        location = null;
        inviteConfig = null;
        unreadMessageCount = 0;
        unreadFlirtBuzzCount = 0;
        wish = null;
        numWishesAround = 0;
        wishAroundPushesEnabled = true;
    }

    public void subtractUnreadMessages(int count) {
        // No lower bound: subtracting more than is held leaves a negative count.
        unreadMessageCount -= count;
    }

    public void loadFromResponse(SessionResponse session) {
        // setUser runs first, so a response with no user throws before any field changes. It also
        // means getUser works for the PhotoAccess built at the end.
        setUser(session.getUser());
        if (session.getBalanceAvailable()) {
            hasCoupon = true;
            couponCount = session.getPoints();
        }
        unreadMessageCount = session.getUnreadMessageCount();
        unreadFlirtBuzzCount = session.getUnreadFlirtBuzzCount();

        Date serverTime = session.getServerTime();
        // The offset is kept from the previous load when the response has no server time.
        if (serverTime != null)
            setOffsetFrom(serverTime);

        sessionDuration = session.getDurationMillis();
        sessionId = session.getSessionId();
        freshSession = false;
        inviteConfig = session.getFeed();
        userSettings = session.getConfig();
        location = session.getSearchLocation();
        if (location != null) {
            // The config is used here and again below with no null check. A response without a
            // config throws after the fields above are already set.
            location.setLabel(userSettings.getCitiesVersion());
        }
        counters = session.getCounters();
        wish = session.getWish();
        numWishesAround = session.getNumWishesAround();
        wishAroundPushesEnabled = !userSettings.isNewWishAroundPushesDisabled();
        // A new AdOffer is created on every load, with its provider chosen from the new config.
        adOffer = new AdOffer();
        adOffer.selectProvider(userSettings);

        photoAccess = new PhotoAccess(this.getUser().getUserId());
    }

    public void loadLists(PriceListResponse priceList) {
        // Fills the prices, subscription plans and look-at-me rules. clear later drops only the
        // service prices.
        servicePrices = priceList.getPrices();
        subscriptionPlans = priceList.getSubscriptions();
        lookAtMeRules = priceList.getLookAtMeRules();
    }

    public AppConfig getUserSettings() {
        return userSettings;
    }

    public AppConfig getConfig() {
        // getConfig, getAdSettings and getAppConfig all return the same userSettings object.
        return getUserSettings();
    }

    public AppConfig getAdSettings() {
        return getUserSettings();
    }

    public AppConfig getAppConfig() {
        return getUserSettings();
    }

    public Counters getCounters() {
        return counters;
    }

    public String getLookAtMeRules() {
        return lookAtMeRules;
    }

    public int getEncLikes() {
        return counters.getEncLikes();
    }

    public int getEncMatches() {
        return counters.getEncMatches();
    }

    public int getEncMatchesNew() {
        return counters.getEncMatchesNew();
    }

    public int getFavsMe() {
        return counters.getFavsMe();
    }

    public int getFollowersCount() {
        // getFollowersCount, getGuestsCount and getLikersCount are aliases for getFavsMe,
        // getGuests and getLikers.
        return getFavsMe();
    }

    public int getFavsMeNew() {
        return counters.getFavsMeNew();
    }

    public int getGuests() {
        return counters.getGuests();
    }
    public int getGuestsCount() {
        return getGuests();
    }

    public int getGuestsNew() {
        return counters.getGuestsNew();
    }

    public int getLikers() {
        return counters.getLikers();
    }

    public int getLikersCount() {
        return getLikers();
    }

    public int getLikersNew() {
        return counters.getLikersNew();
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public int getUnreadFlirtBuzzCount() {
        return unreadFlirtBuzzCount;
    }

    public int getNumWishesAround() {
        return numWishesAround;
    }

    public AdOffer getAdOffer() {
        return adOffer;
    }

    public int getSessionType() {
        // Returns the same couponCount as getBalance.
        return couponCount;
    }

    public int getBalance() {
        return couponCount;
    }

    public List getPointPlans() {
        return pointPlans;
    }

    public List getServicePrices() {
        return servicePrices;
    }

    public PhotoAccess getPhotoAccess() {
        return photoAccess;
    }

    public CityLocation getLocation() {
        return location;
    }
}
