/*
 * Wraps a server's HTTP API in one method per endpoint, built on two OkHttp clients that share one
 * CookieManager: a short-timeout client for ordinary calls and a long-timeout one for long
 * polling. Nearly every endpoint method follows the same path: it creates a request bound to this
 * client, the caller's callback and a fresh response object, adds named parameters, then executes
 * it against an ApiUrl joined to baseUrl through withPrefix. Uploads first read file metadata from
 * a ContentResolver. Location and price lists go through LocationRequest with the stored session,
 * a version and a cache key. The cookie methods export, restore and clear the shared store, and
 * both clients see every change.
 */
package api;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.signup.request.SignupRequest;

import api.model.ChatMessage;
import api.model.EncounterMatch;
import api.model.GuestbookEntry;
import api.model.UserProfile;
import api.model.Wish;

import app.response.SessionResponse;
import app.response.AutoCompleteResponse;
import app.response.BalanceResponse;
import app.response.ContactsResponse;
import app.response.MessageResponse;
import app.response.MessagesResponse;
import app.response.CheckStatusResponse;
import app.response.FavouritesResponse;
import app.response.BuzzListResponse;
import app.response.GiftItem;
import app.response.GuestsResponse;
import app.response.LikersResponse;
import app.response.UserLocationResponse;
import app.response.LocationsResponse;
import app.response.PhotosResponse;
import app.response.EventsResponse;
import app.response.BidRatingResponse;
import app.response.MatchUserResponse;
import app.response.CommentResponse;
import app.response.CommentsResponse;
import app.response.BuyPointsResponse;
import app.response.UserResponse;
import app.response.AddMoneyResponse;
import app.response.FlirtItem;
import app.response.PriceListResponse;
import app.response.PhotoResponse;
import app.response.UserGiftsResponse;
import app.response.LikesListResponse;
import app.response.VoteListResponse;
import app.response.MatchListResponse;
import app.response.VoteResultResponse;
import app.response.WishesResponse;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Exposed through getLongPollClient; its 30-minute read timeout lets one request wait far
     * longer than the 20 seconds allowed on client.
     */
    private final OkHttpClient longPollClient;
    /**
     * Serves ordinary calls; the cookie methods below cast its cookie handler back to
     * CookieManager, which works because the constructor installs one.
     */
    private final OkHttpClient client;
    private final String baseUrl, userAgent, authKey;
    /**
     * Filled in from outside by setSession and handed only to the LocationRequest objects below;
     * until it is set they are given null, so call setSession before loading countries, cities,
     * states or prices.
     */
    private PersistentStore session;
    /**
     * Shared date-only formatter; saveProfile uses it to turn a birthdate into a year-month-day
     * string such as 1990-03-03.
     */
    public static final DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd");
    public static final DateFormatter dateTimeFormat = new DateFormatter("yyyy-MM-dd'T'HH:mm:ssZ");

    public ApiClient(String baseUrl, String authKey, String userAgent) {
        this.baseUrl = baseUrl;
        this.userAgent = userAgent;
        this.authKey = authKey;

        this.client = new OkHttpClient();

        // Keeps at most 3 idle connections alive for 5 minutes each; convert turns 5 minutes into
        // 300000 milliseconds, the unit this ConnectionPool constructor takes.
        client.setConnectionPool(new ConnectionPool(3,
                TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)));

        // A server that neither accepts a connection nor sends data within 20 seconds makes the
        // call fail, which keeps ordinary calls short.
        client.setConnectTimeout(20, TimeUnit.SECONDS);
        client.setReadTimeout(20, TimeUnit.SECONDS);

        // Restricting the list to HTTP/1.1 stops OkHttp from negotiating HTTP/2 with the server.
        client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));

        CookieManager cookieManager = new CookieManager();
        // ACCEPT_ALL stores cookies from any host that answers, not only from the host of the
        // original request.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        client.setCookieHandler(cookieManager);

        // second client for long polling, shares the cookies of the main one
        this.longPollClient = new OkHttpClient();
        // One idle connection is enough here, because the long-poll client carries one waiting
        // request at a time.
        longPollClient.setConnectionPool(new ConnectionPool(1,
                TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)));
        longPollClient.setConnectTimeout(20, TimeUnit.SECONDS);
        // Long polling holds a request open until the server has events, so the read timeout is 30
        // minutes instead of 20 seconds; connecting still has to succeed within 20 seconds.
        longPollClient.setReadTimeout(30, TimeUnit.MINUTES);

        longPollClient.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
        // Reusing the same CookieManager means cookies set by a response on either client are sent
        // by both, and clearCookies empties the jar for both.
        longPollClient.setCookieHandler(cookieManager);
    }

    /**
     * Looks up the display name, size and MIME type of a content URI and passes them with the file
     * to the upload request, falling back to defaults for anything the provider does not report.
     */
    private void sendFile(UploadRequest req, Uri fileToSend, String url, ContentResolver resolver) throws UnreadableFileException {
        Cursor cursor = null;
        try {
            // The provider throws IllegalArgumentException for a URI or column it cannot serve;
            // that is turned into UnreadableFileException so callers of uploadPhoto and
            // attachPhoto learn of it before any upload starts.
            cursor = resolver.query(fileToSend, new String[]{
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.MIME_TYPE}, null, null, null);
        } catch (IllegalArgumentException e) {
            throw new UnreadableFileException();
        }

        String fileName = null;
        String mimeType = null;
        // These defaults survive when the cursor is null, empty, lacks a column or fails while
        // being read; a size of 0 then reaches the upload.
        int fileLen = 0;

        if (cursor != null) {
            // getColumnIndex returns -1 for a column the provider did not return, and the checks
            // below skip such columns instead of reading a bad index.
            int nameCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
            int sizeCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
            int mimeCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);

            try {
                // Only the first row is read; a URI names a single file, and an empty result
                // leaves every default in place.
                if (cursor.moveToFirst()) {
                    if (nameCol != -1) fileName = cursor.getString(nameCol);
                    if (sizeCol != -1) fileLen = cursor.getInt(sizeCol);
                    if (mimeCol != -1) mimeType = cursor.getString(mimeCol);
                }
            } catch (IllegalStateException e) {
                Log.e("Exception", e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }

        // A missing name becomes "image" and a missing type becomes "image/jpeg"; for example, a
        // provider that reports only the size sends the file as "image" of type image/jpeg with
        // that size.
        req.upload(resolver, fileToSend, fileName == null ? "image" : fileName,
                fileLen, mimeType != null ? mimeType : "image/jpeg", url, "application/json");
    }

    public OkHttpClient getClient() {
        return client;
    }

    public OkHttpClient getLongPollClient() {
        return longPollClient;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public String getAuthKey() {
        return this.authKey;
    }

    public void setSession(PersistentStore session) {
        this.session = session;
    }

    /**
     * page and perPage are passed to the server unchanged; compare loadGifts, which derives the
     * page from an offset.
     */
    public void loadFavourites(int page, int perPage, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new FavouritesResponse());
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        req.execute(ApiUrl.FAVOURITES_URL.withPrefix(baseUrl));
    }

    /**
     * Converts an item offset into a 1-based page: offset 40 with perPage 20 gives page 3, and
     * offset 45 also gives page 3 because integer division drops the remainder. A perPage of 0
     * throws ArithmeticException.
     */
    public void loadGifts(int offset, int perPage, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new GiftItem());
        int page = (offset / perPage) + 1;
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        req.execute(ApiUrl.GIFTS_URL.withPrefix(baseUrl));
    }

    public void loadLikers(int page, int perPage, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new LikersResponse());
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        req.execute(ApiUrl.LIKERS_URL.withPrefix(baseUrl));
    }

    /**
     * Pages by offset and count rather than by page number, and asks for an XML body through
     * executeWithAccept, as loadWantDateMatches and loadFlirtbuzz do.
     */
    public void loadWantDateLikes(int offset, int count, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new LikesListResponse());
        req.addIntParam("offset", offset);
        req.addIntParam("count", count);
        req.executeWithAccept(ApiUrl.WANT_DATE_LIKES_URL.withPrefix(baseUrl), "application/xml");
    }

    public void loadWantDateMatches(int offset, int count, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new MatchListResponse());
        req.addIntParam("offset", offset);
        req.addIntParam("count", count);
        req.executeWithAccept(ApiUrl.WANT_DATE_MATCHES_URL.withPrefix(baseUrl), "application/xml");
    }

    /**
     * Sends no parameters; the list comes from the endpoint alone.
     */
    public void loadWantDateList(ApiCallback callback) {
        new ApiCall(this, callback, new VoteListResponse()).execute(ApiUrl.WANT_DATE_LIST_URL.withPrefix(baseUrl));
    }

    /**
     * wantDate is sent as the given string, with no check on its value here.
     */
    public void voteWantDate(long userId, String wantDate, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new VoteResultResponse());
        req.addLongParam("userId", userId);
        req.addParam("wantDate", wantDate);
        req.execute(ApiUrl.WANT_DATE_VOTE_URL.withPrefix(baseUrl));
    }

    /**
     * The MatchUserResponse is built around the given match, and the match's own id selects which
     * match the server opens.
     */
    public void openMatch(EncounterMatch match, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new MatchUserResponse(match));
        req.addIntParam("matchId", match.getMatchId());
        req.execute(ApiUrl.OPEN_MATCH_URL.withPrefix(baseUrl));
    }

    /**
     * Builds the buzz list query from the search preferences. Gender is left out when it is BOTH,
     * so the server applies no gender filter. Results are requested grouped in groups of 3, and
     * filter=photos is added only when withPhotosOnly is true.
     */
    public void loadFlirtbuzz(SearchPrefs params, int offset, int count, boolean withPhotosOnly, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new BuzzListResponse());
        Gender gender = params.getGender();
        if (gender != Gender.BOTH)
            req.addIntParam("gender", gender.getId());
        req.addIntParam("ageFrom", params.getAgeFrom());
        req.addIntParam("ageTo", params.getAgeTo());
        req.addIntParam("offset", offset);
        req.addIntParam("count", count);
        req.addBooleanParam("group", true);
        req.addIntParam("groupSize", 3);
        if (withPhotosOnly)
            req.addParam("filter", "photos");
        req.executeWithAccept(ApiUrl.FLIRTBUZZ_URL.withPrefix(baseUrl), "application/xml");
    }

    public void loadGuests(int page, int perPage, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new GuestsResponse());
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        req.execute(ApiUrl.GUESTS_URL.withPrefix(baseUrl));
    }

    /**
     * Pages by a starting index and a count instead of page numbers.
     */
    public void loadLookAtMe(int fromIndex, int count, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new BidRatingResponse());
        req.addIntParam("fromIndex", fromIndex);
        req.addIntParam("count", count);
        req.execute(ApiUrl.LOOK_AT_ME_URL.withPrefix(baseUrl));
    }

    /**
     * Parses into the same FavouritesResponse as loadFavourites but calls the endpoint listing
     * users who favourited the current user.
     */
    public void loadWhoFavouritedMe(int page, int perPage, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new FavouritesResponse());
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        req.execute(ApiUrl.FAVOURITES_WHO_ME.withPrefix(baseUrl));
    }

    public void loadOwnProfile(ApiCallback callback) {
        Request request = new ApiCall(this, callback, new UserResponse());
        request.execute(ApiUrl.OWN_PROFILE_URL.withPrefix(baseUrl));
    }

    /**
     * The page size is fixed at 20, so the next page of comments starts at fromIndex + 20.
     */
    public void loadPhotoComments(long userId, long imageId, int fromIndex, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new CommentsResponse());
        req.addLongParam("userId", userId);
        req.addLongParam("imageId", imageId);
        req.addIntParam("fromIndex", fromIndex);
        req.addIntParam("count", 20);
        req.execute(ApiUrl.PHOTO_COMMENTS_URL.withPrefix(baseUrl));
    }

    /**
     * The UserResponse is built around the passed profile object, and only its id is sent.
     */
    public void loadProfile(UserProfile profile, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new UserResponse(profile));
        req.addLongParam("userId", profile.getId());
        req.execute(ApiUrl.PROFILE_URL.withPrefix(baseUrl));
    }

    /**
     * Uses the same endpoint as loadProfile but adds extendedProfile=true and asks for up to limit
     * recent gifts through lastGifts.
     */
    public void loadExtendedProfile(UserProfile profile, int limit, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new UserResponse(profile));
        req.addLongParam("userId", profile.getId());
        req.addIntParam("lastGifts", limit);
        req.addBooleanParam("extendedProfile", true);
        req.execute(ApiUrl.PROFILE_URL.withPrefix(baseUrl));
    }

    public void loadLoginPhotos(ApiCallback callback) {
        Request req = new ApiCall(this, callback, new PhotosResponse());
        req.execute(ApiUrl.LOGIN_PHOTOS_URL.withPrefix(baseUrl));
    }

    public void loadBalance(ApiCallback callback) {
        Request req = new ApiCall(this, callback, new BalanceResponse());
        req.execute(ApiUrl.BALANCE_URL.withPrefix(baseUrl));
    }

    public void autocompleteLocation(String queryText, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new AutoCompleteResponse());
        req.addParam("query", queryText);
        req.execute(ApiUrl.LOC_AUTOCOMPLETE_URL.withPrefix(baseUrl));
    }

    /**
     * Uses LocationRequest instead of ApiCall and gives it the session, a version and a cache key
     * before execute, so the request has them when it runs.
     */
    public void loadCountries(String version, String cacheKey, ApiCallback callback) {
        LocationRequest req = new LocationRequest(this, callback, new LocationsResponse());
        req.setSession(session);
        req.setVersion(version);
        req.setCacheKey(cacheKey);
        req.execute(ApiUrl.LOC_COUNTRIES_URL.withPrefix(baseUrl));
    }

    /**
     * Same setup as loadCountries, narrowed to the cities of one region.
     */
    public void loadCities(long regionId, String version, String cacheKey, ApiCallback callback) {
        LocationRequest req = new LocationRequest(this, callback, new LocationsResponse());
        req.setSession(session);
        req.setVersion(version);
        req.setCacheKey(cacheKey);
        req.addLongParam("regionId", regionId);
        req.execute(ApiUrl.LOC_CITIES_URL.withPrefix(baseUrl));
    }

    /**
     * Same setup as loadCountries, narrowed to the states of one country.
     */
    public void loadStates(long countryId, String version, String cacheKey, ApiCallback callback) {
        LocationRequest req = new LocationRequest(this, callback, new LocationsResponse());
        req.setSession(session);
        req.setVersion(version);
        req.setCacheKey(cacheKey);
        req.addLongParam("countryId", countryId);
        req.execute(ApiUrl.LOC_STATES_URL.withPrefix(baseUrl));
    }

    /**
     * Price lists go through the same LocationRequest path as the location lists, with session,
     * version and cache key. The started request is returned to the caller.
     */
    public LocationRequest loadPointsPrice(String version, String cacheKey, ApiCallback callback) {
        LocationRequest req = new LocationRequest(this, callback, new BuyPointsResponse());
        req.setSession(session);
        req.setVersion(version);
        req.setCacheKey(cacheKey);
        req.execute(ApiUrl.POINTS_PRICE_URL.withPrefix(baseUrl));
        return req;
    }

    /**
     * Same path as loadPointsPrice, parsed into a PriceListResponse from the payment service price
     * endpoint.
     */
    public LocationRequest loadServicePrices(String version, String cacheKey, ApiCallback callback) {
        LocationRequest req = new LocationRequest(this, callback, new PriceListResponse());
        req.setSession(session);
        req.setVersion(version);
        req.setCacheKey(cacheKey);
        req.execute(ApiUrl.PAYMENT_SERVICE_PRICES_URL.withPrefix(baseUrl));
        return req;
    }

    /**
     * Unlike loadPointsPrice this goes through a plain ApiCall, so no version, cache key or
     * session is attached; the price is for giving points to userId.
     */
    public void loadGivePointsPrice(long userId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new BuyPointsResponse());
        req.addLongParam("userId", userId);
        req.execute(ApiUrl.GIVE_POINTS_PRICE_URL.withPrefix(baseUrl));
    }

    /**
     * Parses into the base Response, as do the other actions below that expect no specific result
     * type.
     */
    public void confirmDialog(String dialogId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addParam("id", dialogId);
        req.execute(ApiUrl.DIALOG_CONFIRM_URL.withPrefix(baseUrl));
    }

    public void confirmNotification(String notificationId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addParam("id", notificationId);
        req.execute(ApiUrl.NOTIFICATION_CONFIRM_URL.withPrefix(baseUrl));
    }

    /**
     * likeUser, unlikeUser, addFavourite, removeFavourite, blockUser and unblockUser all send only
     * userId and differ only in the endpoint.
     */
    public void likeUser(long userId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.execute(ApiUrl.LIKE_URL.withPrefix(baseUrl));
    }

    public void joinWish(long wishId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("wishId", wishId);
        req.execute(ApiUrl.JOIN_WISH_URL.withPrefix(baseUrl));
    }

    public void unlikeUser(long userId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.execute(ApiUrl.UNLIKE_URL.withPrefix(baseUrl));
    }

    public void addFavourite(long userId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.execute(ApiUrl.FAVOURITES_ADD_URL.withPrefix(baseUrl));
    }

    public void removeFavourite(long userId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.execute(ApiUrl.FAVOURITES_DEL_URL.withPrefix(baseUrl));
    }

    public void blockUser(long userId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.execute(ApiUrl.BLOCK_URL.withPrefix(baseUrl));
    }

    public void unblockUser(long userId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.execute(ApiUrl.UNBLOCK_URL.withPrefix(baseUrl));
    }

    /**
     * cause is sent as given, alongside the reported user's id.
     */
    public void reportUser(long userId, String cause, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.addParam("cause", cause);
        req.execute(ApiUrl.REPORT_URL.withPrefix(baseUrl));
    }

    /**
     * Posts a caller-built JSON string to any endpoint, parses the answer as a SessionResponse and
     * returns the started request.
     */
    public Request sendJson(String json, ApiUrl endpoint, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new SessionResponse());
        req.executeJson(endpoint.withPrefix(baseUrl), json);
        return req;
    }

    /**
     * A JSONException from toJson propagates before any request is created, so the callback is not
     * involved in that case.
     */
    public void register(SignupRequest data, ApiCallback callback) throws JSONException {
        JSONObject json = data.toJson();
        new ApiCall(this, callback, new SessionResponse()).executeJson(ApiUrl.REGISTRATION_URL.withPrefix(baseUrl),
                json.toString());
    }

    /**
     * Unlike register, a JSONException here is swallowed, so no request is sent and the callback
     * is never reached.
     */
    public void restorePassword(SignupRequest data, ApiCallback callback) {
        try {
            JSONObject json = data.toJson();
            new ApiCall(this, callback, new Response()).executeJson(ApiUrl.RESTORE_PASSW_URL.withPrefix(baseUrl),
                    json.toString());
        } catch (JSONException e) {
            // ignore
        }
    }

    public void logout(ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.execute(ApiUrl.LOGOUT_URL.withPrefix(baseUrl));
    }

    public void removeAccount(ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.execute(ApiUrl.REMOVE_ACCOUNT_URL.withPrefix(baseUrl));
    }

    public void setNumOffers(String partner, int value, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addParam("provider", partner);
        req.addIntParam("count", value);
        req.execute(ApiUrl.SET_NUM_OFFERS_URL.withPrefix(baseUrl));
    }

    /**
     * Uses executeLongPoll instead of execute for the long-poll endpoint, parses the events into
     * an EventsResponse and returns the started request.
     */
    public Request loadLongPoll(ApiCallback callback) {
        Request req = new ApiCall(this, callback, new EventsResponse());
        req.executeLongPoll(ApiUrl.LONG_POLL_URL.withPrefix(baseUrl));
        return req;
    }

    /**
     * gcm is sent as the string "true" next to the registration id; the started request is
     * returned.
     */
    public Request updatePush(String c2dmRegistration, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addParam("id", c2dmRegistration);
        req.addParam("gcm", "true");
        req.execute(ApiUrl.C2DM_UPDATE_URL.withPrefix(baseUrl));
        return req;
    }

    /**
     * The push token is sent as id only when it is not null; every other value, including the
     * userAgent argument (separate from this client's userAgent field), is added as given.
     */
    public void registerPush(String pushToken, String deviceId, String imei, String uid,
                             String partner, String appLocale, String appPackage, String userAgent,
                             String buildVersion, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        if (pushToken != null) req.addParam("id", pushToken);
        req.addParam("imei", imei);
        req.addParam("uid", uid);
        req.addParam("deviceId", deviceId);
        req.addParam("partner", partner);
        req.addParam("appLocale", appLocale);
        req.addParam("gcm", "true");
        req.addParam("appPackage", appPackage);
        req.addParam("userAgent", userAgent);
        req.addParam("buildId", buildVersion);
        req.execute(ApiUrl.C2DM_INSTALL_URL.withPrefix(baseUrl));
    }

    /**
     * Sends the coordinates with force=true and returns the started request; updateCity uses the
     * same endpoint with a city id instead of coordinates.
     */
    public Request updateLocation(ApiCallback callback, double lat, double lon) {
        Request req = new ApiCall(this, callback, new UserLocationResponse());
        req.addDoubleParam("latitude", lat);
        req.addDoubleParam("longitude", lon);
        req.addBooleanParam("force", true);
        req.execute(ApiUrl.LOC_UPDATE_URL.withPrefix(baseUrl));
        return req;
    }

    public void updateCity(long cityId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new UserLocationResponse());
        req.addLongParam("cityId", cityId);
        req.execute(ApiUrl.LOC_UPDATE_URL.withPrefix(baseUrl));
    }

    public void loadChatContacts(int offset, int count, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new ContactsResponse());
        req.addIntParam("page", offset);
        req.addIntParam("perPage", count);
        req.execute(ApiUrl.CHAT_CONTACTS_URL.withPrefix(baseUrl));
    }

    /**
     * Fetches count messages of one contact starting at fromIndex.
     */
    public void loadChatMessages(long contactId, int fromIndex, int count, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new MessagesResponse());
        req.addLongParam("contactId", contactId);
        req.addIntParam("fromIndex", fromIndex);
        req.addIntParam("count", count);
        req.execute(ApiUrl.CHAT_MESSAGES_URL.withPrefix(baseUrl));
    }

    /**
     * Unlike photo uploads, the caller supplies the file name and size, and the MIME type is fixed
     * to audio/mp4 with media type "audio"; sendVideo does the same with video/mp4 and "video".
     */
    public void sendAudio(long contactId, ChatMessage message, ContentResolver contentResolver, Uri file, String fileName, int size, ApiCallback callback) {
        UploadRequest req = new UploadRequest(this, callback, new MessageResponse(message));
        req.setMediaType("audio");
        req.addLongParam("contactId", contactId);

        req.upload(contentResolver, file, fileName, size, "audio/mp4",
                ApiUrl.CHAT_SEND_AUDIO_URL.withPrefix(baseUrl), "application/json");
    }

    public void sendVideo(long contactId, ChatMessage message, ContentResolver contentResolver, Uri file, String fileName, int size, ApiCallback callback) {
        UploadRequest req = new UploadRequest(this, callback, new MessageResponse(message));
        req.setMediaType("video");
        req.addLongParam("contactId", contactId);

        req.upload(contentResolver, file, fileName, size, "video/mp4",
                ApiUrl.CHAT_SEND_VIDEO_URL.withPrefix(baseUrl), "application/json");
    }

    /**
     * The photo id is sent only when above -1, so 0 is still sent as fileId; the point cost is
     * sent as pfp only when positive. With -1 and 0 the request carries only contactId and the
     * message text.
     */
    public void sendChatMessage(long contactId, ChatMessage chatMessage, long attachedPhoto, int pointCost, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new MessageResponse(chatMessage));
        req.addLongParam("contactId", contactId);
        req.addParam("message", chatMessage.getText());
        if (attachedPhoto > -1) req.addLongParam("fileId", attachedPhoto);
        if (pointCost > 0) req.addIntParam("pfp", pointCost);
        req.execute(ApiUrl.CHAT_SEND_URL.withPrefix(baseUrl));
    }

    public void markChatRead(long contactId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("contactId", contactId);
        req.execute(ApiUrl.CHAT_READED_URL.withPrefix(baseUrl));
    }

    /**
     * Parses into a CheckStatusResponse, where markChatRead only needs the base Response.
     */
    public void checkChatRead(long contactId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new CheckStatusResponse());
        req.addLongParam("contactId", contactId);
        req.execute(ApiUrl.CHAT_CHECK_READ.withPrefix(baseUrl));
    }

    public void deleteChatContact(long contactId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("contactId", contactId);
        req.execute(ApiUrl.CHAT_DELETE_CONTACT_URL.withPrefix(baseUrl));
    }

    /**
     * The message's own id selects which paid message is sent again, and the MessageResponse is
     * built around that same message object.
     */
    public void resendPaidMessage(long contactId, ChatMessage message, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new MessageResponse(message));
        req.addLongParam("contactId", contactId);
        req.addLongParam("messageId", message.getId());
        req.execute(ApiUrl.CHAT_RESEND_PAID_URL.withPrefix(baseUrl));
    }

    /**
     * Parses the answer as a BalanceResponse, while notifyAppPause expects only the base Response.
     */
    public void notifyAppResume(ApiCallback callback) {
        Request req = new ApiCall(this, callback, new BalanceResponse());
        req.execute(ApiUrl.APP_RESUME_URL.withPrefix(baseUrl));
    }

    public void notifyAppPause(ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.execute(ApiUrl.APP_PAUSE_URL.withPrefix(baseUrl));
    }

    public void removePhoto(long imageId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("imageId", imageId);
        req.execute(ApiUrl.REMOVE_PHOTO.withPrefix(baseUrl));
    }

    /**
     * Reuses the save-profile endpoint with a single defaultImageId parameter, so only the default
     * image is sent.
     */
    public void saveDefaultImage(long imageId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("defaultImageId", imageId);
        req.execute(ApiUrl.SAVE_PROFILE_URL.withPrefix(baseUrl));
    }

    /**
     * sendFile throws UnreadableFileException before any upload when the provider rejects the URI;
     * otherwise the started upload request is returned.
     */
    public UploadRequest uploadPhoto(Uri fileToSend, ContentResolver contentResolver, ApiCallback callback)
            throws UnreadableFileException {
        UploadRequest req = new UploadRequest(this, callback, new PhotoResponse());
        sendFile(req, fileToSend, ApiUrl.UPLOAD_PHOTO.withPrefix(baseUrl), contentResolver);
        return req;
    }

    public void attachPhoto(long contactId, Uri fileToSend, ContentResolver contentResolver,
                            ChatMessage msg, ApiCallback callback) throws UnreadableFileException {
        UploadRequest req = new UploadRequest(this, callback, new MessageResponse(msg));
        // contactId is added before sendFile so that it is part of the upload.
        req.addLongParam("contactId", contactId);
        sendFile(req, fileToSend, ApiUrl.ATTACH_PHOTO.withPrefix(baseUrl), contentResolver);
    }

    /**
     * Translates search preferences into query parameters and returns the started request.
     */
    public Request search(SearchPrefs params, String searchType, int offset, int perPage, ApiCallback callback) {
        int gender = params.getGender().getId();
        int interestedIn = params.getInterestedIn().getId();
        int ageFrom = params.getAgeFrom();
        int ageTo = params.getAgeTo();
        boolean online = params.isOnline();
        boolean withPhoto = params.isWithPhoto();

        Request req = new ApiCall(this, callback, new FlirtItem());
        // Gender is sent as its numeric id but interestedIn as its name, and each is left out when
        // it equals BOTH.
        if (gender != Gender.BOTH.getId())
            req.addIntParam("gender", gender);
        if (interestedIn != Gender.BOTH.getId())
            req.addParam("interestedIn", Gender.fromId(interestedIn).getName());
        req.addIntParam("ageFrom", ageFrom);
        req.addIntParam("ageTo", ageTo);
        // The two flags are sent as the strings "true" or "false".
        req.addParam("online", Boolean.toString(online));
        req.addParam("withPhoto", Boolean.toString(withPhoto));
        // Same offset-to-page conversion as loadGifts: offset 0 with perPage 25 gives page 1,
        // offset 50 gives page 3; perPage must not be 0.
        int page = (offset / perPage) + 1;
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        Long cityId = params.getCityId();
        // A null city id leaves the search without a city filter.
        if (cityId != null) req.addLongParam("cityId", cityId);
        // An explicit searchType argument wins; null falls back to the type stored in the
        // preferences.
        req.addParam("searchType", searchType == null ? params.getSearchType() : searchType);
        req.addParam("distanceUnit", params.getDistanceUnit());
        req.execute(ApiUrl.SEARCH_URL.withPrefix(baseUrl));
        return req;
    }

    /**
     * Each attachment field is sent only when present: attachmentId only when above 0, and the
     * three strings only when TextUtils.isEmpty reports them neither null nor empty.
     */
    public Request sendRecaptchaChat(String recaptchaResponse, long contactId, long attachmentId, String giphyId,
                                     String audioMeta, String videoMeta, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addParam("token", recaptchaResponse);
        req.addLongParam("contactId", contactId);
        if (attachmentId > 0) req.addLongParam("attachmentId", attachmentId);
        if (!TextUtils.isEmpty(giphyId)) req.addParam("giphyId", giphyId);
        if (!TextUtils.isEmpty(audioMeta)) req.addParam("audioMeta", audioMeta);
        if (!TextUtils.isEmpty(videoMeta)) req.addParam("videoMeta", videoMeta);
        req.execute(ApiUrl.RECAPTCHA_CHAT_URL.withPrefix(baseUrl));
        return req;
    }

    public void loadWishesAround(ApiCallback callback) {
        new ApiCall(this, callback, new WishesResponse()).execute(ApiUrl.WISHES_AROUND_URL.withPrefix(baseUrl));
    }

    public void setWishAroundPushes(boolean enabled, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        // The server takes the negated flag, so enabled=true is sent as disabled=false.
        req.addBooleanParam("disabled", !enabled);
        req.execute(ApiUrl.NEW_WISH_AROUND_PUSHES_URL.withPrefix(baseUrl));
    }

    public void addWish(Wish.WishDraft draft, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        // The draft's getValue result is sent as the numeric wish type.
        req.addIntParam("wishType", draft.getValue());
        req.execute(ApiUrl.ADD_WISH_URL.withPrefix(baseUrl));
    }

    /**
     * Sends no wish id; the endpoint alone decides which wish is removed.
     */
    public void removeWish(ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.execute(ApiUrl.REMOVE_WISH_URL.withPrefix(baseUrl));
    }

    /**
     * Only non-null arguments are sent, so a call with just a height sends only height. The
     * birthday is formatted through dateFormat.
     */
    public void saveProfile(String name, Date birthdate, Integer height,
                            String statusText, String extendedProfile, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        if (name != null)
            req.addParam("name", name);
        if (birthdate != null)
            req.addParam("birthday", dateFormat.format(birthdate));
        if (height != null)
            req.addIntParam("height", height);
        if (statusText != null)
            req.addParam("statusText", statusText);
        if (extendedProfile != null)
            req.addParam("extendedProfile", extendedProfile);
        req.execute(ApiUrl.SAVE_PROFILE_URL.withPrefix(baseUrl));
    }

    /**
     * Parses the answer as a BalanceResponse, like orderPaymentService.
     */
    public void orderGift(long userId, long giftId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new BalanceResponse());
        req.addLongParam("userId", userId);
        req.addLongParam("giftId", giftId);
        req.execute(ApiUrl.ORDER_GIFT_URL.withPrefix(baseUrl));
    }

    public void orderPaymentService(long orderId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new BalanceResponse());
        req.addLongParam("id", orderId);
        req.execute(ApiUrl.PAYMENT_ORDER_SERVICE_URL.withPrefix(baseUrl));
    }

    public void loadUserGifts(long userId, int page, int perPage, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new UserGiftsResponse());
        req.addLongParam("userId", userId);
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        req.execute(ApiUrl.USER_GIFTS_URL.withPrefix(baseUrl));
    }

    /**
     * Each element of the raw list is cast to CookieEntry, so any other element type throws
     * ClassCastException partway through and leaves earlier cookies added. Cookies are added with
     * a null URI, on top of whatever the store already holds.
     */
    public void restoreCookies(List cookies) {
        CookieManager cm = (CookieManager) client.getCookieHandler();
        CookieStore cookieStore = cm.getCookieStore();
        for (Object obj: cookies) {
            CookieEntry cookieEntry = (CookieEntry) obj;
            cookieStore.add(null, cookieEntry.toHttpCookie());
        }

    }

    /**
     * Because the long-poll client shares this CookieManager, this empties its cookies as well.
     */
    public void clearCookies() {
        CookieManager cm = (CookieManager) client.getCookieHandler();
        CookieStore cookieStore = cm.getCookieStore();
        cookieStore.removeAll();
    }

    /**
     * Renders each stored cookie as name=value in the store's order; a cookie named a with value b
     * gives "a=b", and an empty store gives an empty array.
     */
    public String[] getCookieStrings() {
        CookieManager cm = (CookieManager) client.getCookieHandler();
        List<HttpCookie> list = cm.getCookieStore().getCookies();
        final String[] dst = new String[list.size()];
        for (int i = 0; i < dst.length; i++) {
            HttpCookie cookie = list.get(i);
            dst[i] = cookie.getName() + "=" + cookie.getValue();
        }
        return dst;
    }

    /**
     * Produces the CookieEntry list that restoreCookies accepts, so the cookie state can be
     * exported and put back later.
     */
    public List getCookieEntries() {
        CookieManager cm = (CookieManager) client.getCookieHandler();
        List<HttpCookie> list = cm.getCookieStore().getCookies();
        List<CookieEntry> entries = new ArrayList<>(list.size());
        for (HttpCookie cookie: list) {
            entries.add(CookieEntry.fromHttpCookie(cookie));
        }
        return entries;
    }

    public void addPointsPurchase(String orderNumber, String orderStatus,
                                  long price, String guserId, String itemId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new AddMoneyResponse());
        req.addParam("productId", orderNumber);
        req.addParam("orderNumber", orderStatus);
        req.addLongParam("userId", price);
        req.addParam("purchaseToken", guserId);
        req.addParam("rawJson", itemId);
        req.execute(ApiUrl.ADD_POINTS_PURCHASED_V3_URL.withPrefix(baseUrl));
    }

    /**
     * The CommentResponse is built around the passed comment, and only its text is sent with the
     * user and image ids.
     */
    public void addPhotoComment(long userId, long imageId, GuestbookEntry comment, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new CommentResponse(comment));
        req.addLongParam("userId", userId);
        req.addLongParam("imageId", imageId);
        req.addParam("text", comment.getText());
        req.execute(ApiUrl.ADD_PHOTO_COMMENT_URL.withPrefix(baseUrl));
    }

    /**
     * Needs all three ids: the photo's owner, the image and the comment itself.
     */
    public void removePhotoComment(long userId, long imageId, long commentId, ApiCallback callback) {
        Request req = new ApiCall(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.addLongParam("imageId", imageId);
        req.addLongParam("commentId", commentId);
        req.execute(ApiUrl.REMOVE_PHOTO_COMMENT_URL.withPrefix(baseUrl));
    }

}
