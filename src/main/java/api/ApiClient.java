package api;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import data.RegistrationData;

import model.ChatMessage;
import model.Match;
import model.PhotoComment;
import api.model.UserProfile;
import api.model.Wish;

import parser.AuthParser;
import parser.AutocompleteParser;
import parser.BalanceParser;
import parser.ChatContactsParser;
import parser.ChatMessageParser;
import parser.ChatMessagesParser;
import parser.ChatReadParser;
import parser.FavouritesParser;
import parser.FlirtbuzzParser;
import parser.GiftItem;
import parser.GuestsParser;
import parser.LikersParser;
import parser.LocationUpdateParser;
import parser.LocationsParser;
import parser.LoginPhotosParser;
import parser.LongPollParser;
import parser.LookAtMeParser;
import parser.MatchParser;
import parser.PhotoCommentParser;
import parser.PhotoCommentsParser;
import parser.PointsPriceParser;
import parser.ProfileParser;
import parser.PurchaseParser;
import parser.SearchParser;
import parser.ServicePricesParser;
import parser.UploadPhotoParser;
import parser.UserGiftsParser;
import parser.WantDateLikesParser;
import parser.WantDateListParser;
import parser.WantDateMatchesParser;
import parser.WantDateVoteParser;
import parser.WishesAroundParser;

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

    private final w8.u_2 longPollClient;
    private final w8.u_2 client;
    private final String baseUrl, userAgent, authKey;
    private Session session;
    public static final DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd");
    public static final DateFormatter dateTimeFormat = new DateFormatter("yyyy-MM-dd'T'HH:mm:ssZ");

    public ApiClient(String baseUrl, String authKey, String userAgent) {
        this.baseUrl = baseUrl;
        this.userAgent = userAgent;
        this.authKey = authKey;

        this.client = new w8.u_2();

        client.I(new w8.j_2(3,
                TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)));

        client.H(20, TimeUnit.SECONDS);
        client.L(20, TimeUnit.SECONDS);

        client.K(Arrays.asList(w8.v_2.HTTP_1_1));

        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        client.J(cookieManager);

        // second client for long polling, shares the cookies of the main one
        this.longPollClient = new w8.u_2();
        longPollClient.I(new w8.j_2(1,
                TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)));
        longPollClient.H(20, TimeUnit.SECONDS);
        longPollClient.L(30, TimeUnit.MINUTES);

        longPollClient.K(Arrays.asList(w8.v_2.HTTP_1_1));
        longPollClient.J(cookieManager);
    }

    private void sendFile(UploadRequest req, Uri fileToSend, String url, ContentResolver resolver) throws UploadException {
        Cursor cursor = null;
        try {
            cursor = resolver.query(fileToSend, new String[]{
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.MIME_TYPE}, null, null, null);
        } catch (IllegalArgumentException e) {
            throw new UploadException();
        }

        String fileName = null;
        String mimeType = null;
        int fileLen = 0;

        if (cursor != null) {
            int nameCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
            int sizeCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
            int mimeCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);

            try {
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

        req.upload(resolver, fileToSend, fileName == null ? "image" : fileName,
                fileLen, mimeType != null ? mimeType : "image/jpeg", url, "application/json");
    }

    public w8.u_2 getClient() {
        return client;
    }

    public w8.u_2 getLongPollClient() {
        return longPollClient;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public String getAuthKey() {
        return this.authKey;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void loadFavourites(int page, int perPage, Callback callback) {
        Request req = new ApiRequest(this, callback, new FavouritesParser());
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        req.execute(Endpoint.FAVOURITES_URL.buildUrl(baseUrl));
    }

    public void loadGifts(int offset, int perPage, Callback callback) {
        Request req = new ApiRequest(this, callback, new GiftItem());
        int page = (offset / perPage) + 1;
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        req.execute(Endpoint.GIFTS_URL.buildUrl(baseUrl));
    }

    public void loadLikers(int page, int perPage, Callback callback) {
        Request req = new ApiRequest(this, callback, new LikersParser());
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        req.execute(Endpoint.LIKERS_URL.buildUrl(baseUrl));
    }

    public void loadWantDateLikes(int offset, int count, Callback callback) {
        Request req = new ApiRequest(this, callback, new WantDateLikesParser());
        req.addIntParam("offset", offset);
        req.addIntParam("count", count);
        req.executeWithAccept(Endpoint.WANT_DATE_LIKES_URL.buildUrl(baseUrl), "application/xml");
    }

    public void loadWantDateMatches(int offset, int count, Callback callback) {
        Request req = new ApiRequest(this, callback, new WantDateMatchesParser());
        req.addIntParam("offset", offset);
        req.addIntParam("count", count);
        req.executeWithAccept(Endpoint.WANT_DATE_MATCHES_URL.buildUrl(baseUrl), "application/xml");
    }

    public void loadWantDateList(Callback callback) {
        new ApiRequest(this, callback, new WantDateListParser()).execute(Endpoint.WANT_DATE_LIST_URL.buildUrl(baseUrl));
    }

    public void voteWantDate(long userId, String wantDate, Callback callback) {
        Request req = new ApiRequest(this, callback, new WantDateVoteParser());
        req.addLongParam("userId", userId);
        req.addParam("wantDate", wantDate);
        req.execute(Endpoint.WANT_DATE_VOTE_URL.buildUrl(baseUrl));
    }

    public void openMatch(Match match, Callback callback) {
        Request req = new ApiRequest(this, callback, new MatchParser(match));
        req.addIntParam("matchId", match.getId());
        req.execute(Endpoint.OPEN_MATCH_URL.buildUrl(baseUrl));
    }

    public void loadFlirtbuzz(SearchParams params, int offset, int count, boolean withPhotosOnly, Callback callback) {
        Request req = new ApiRequest(this, callback, new FlirtbuzzParser());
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
        req.executeWithAccept(Endpoint.FLIRTBUZZ_URL.buildUrl(baseUrl), "application/xml");
    }

    public void loadGuests(int page, int perPage, Callback callback) {
        Request req = new ApiRequest(this, callback, new GuestsParser());
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        req.execute(Endpoint.GUESTS_URL.buildUrl(baseUrl));
    }

    public void loadLookAtMe(int fromIndex, int count, Callback callback) {
        Request req = new ApiRequest(this, callback, new LookAtMeParser());
        req.addIntParam("fromIndex", fromIndex);
        req.addIntParam("count", count);
        req.execute(Endpoint.LOOK_AT_ME_URL.buildUrl(baseUrl));
    }

    public void loadWhoFavouritedMe(int page, int perPage, Callback callback) {
        Request req = new ApiRequest(this, callback, new FavouritesParser());
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        req.execute(Endpoint.FAVOURITES_WHO_ME.buildUrl(baseUrl));
    }

    public void loadOwnProfile(Callback callback) {
        Request request = new ApiRequest(this, callback, new ProfileParser());
        request.execute(Endpoint.OWN_PROFILE_URL.buildUrl(baseUrl));
    }

    public void loadPhotoComments(long userId, long imageId, int fromIndex, Callback callback) {
        Request req = new ApiRequest(this, callback, new PhotoCommentsParser());
        req.addLongParam("userId", userId);
        req.addLongParam("imageId", imageId);
        req.addIntParam("fromIndex", fromIndex);
        req.addIntParam("count", 20);
        req.execute(Endpoint.PHOTO_COMMENTS_URL.buildUrl(baseUrl));
    }

    public void loadProfile(UserProfile profile, Callback callback) {
        Request req = new ApiRequest(this, callback, new ProfileParser(profile));
        req.addLongParam("userId", profile.getId());
        req.execute(Endpoint.PROFILE_URL.buildUrl(baseUrl));
    }

    public void loadExtendedProfile(UserProfile profile, int limit, Callback callback) {
        Request req = new ApiRequest(this, callback, new ProfileParser(profile));
        req.addLongParam("userId", profile.getId());
        req.addIntParam("lastGifts", limit);
        req.addBooleanParam("extendedProfile", true);
        req.execute(Endpoint.PROFILE_URL.buildUrl(baseUrl));
    }

    public void loadLoginPhotos(Callback callback) {
        Request req = new ApiRequest(this, callback, new LoginPhotosParser());
        req.execute(Endpoint.LOGIN_PHOTOS_URL.buildUrl(baseUrl));
    }

    public void loadBalance(Callback callback) {
        Request req = new ApiRequest(this, callback, new BalanceParser());
        req.execute(Endpoint.BALANCE_URL.buildUrl(baseUrl));
    }

    public void autocompleteLocation(String queryText, Callback callback) {
        Request req = new ApiRequest(this, callback, new AutocompleteParser());
        req.addParam("query", queryText);
        req.execute(Endpoint.LOC_AUTOCOMPLETE_URL.buildUrl(baseUrl));
    }

    public void loadCountries(String pollToken, String guserId, Callback callback) {
        LocationRequest req = new LocationRequest(this, callback, new LocationsParser());
        req.setSession(session);
        req.setPollToken(pollToken);
        req.setGuserId(guserId);
        req.execute(Endpoint.LOC_COUNTRIES_URL.buildUrl(baseUrl));
    }

    public void loadCities(long countryId, String pollToken, String guserId, Callback callback) {
        LocationRequest req = new LocationRequest(this, callback, new LocationsParser());
        req.setSession(session);
        req.setPollToken(pollToken);
        req.setGuserId(guserId);
        req.addLongParam("regionId", countryId);
        req.execute(Endpoint.LOC_CITIES_URL.buildUrl(baseUrl));
    }

    public void loadStates(long countryId, String pollToken, String guserId, Callback callback) {
        LocationRequest req = new LocationRequest(this, callback, new LocationsParser());
        req.setSession(session);
        req.setPollToken(pollToken);
        req.setGuserId(guserId);
        req.addLongParam("countryId", countryId);
        req.execute(Endpoint.LOC_STATES_URL.buildUrl(baseUrl));
    }

    public LocationRequest loadPointsPrice(String pollToken, String guserId, Callback callback) {
        LocationRequest req = new LocationRequest(this, callback, new PointsPriceParser());
        req.setSession(session);
        req.setPollToken(pollToken);
        req.setGuserId(guserId);
        req.execute(Endpoint.POINTS_PRICE_URL.buildUrl(baseUrl));
        return req;
    }

    public LocationRequest loadServicePrices(String pollToken, String guserId, Callback callback) {
        LocationRequest req = new LocationRequest(this, callback, new ServicePricesParser());
        req.setSession(session);
        req.setPollToken(pollToken);
        req.setGuserId(guserId);
        req.execute(Endpoint.PAYMENT_SERVICE_PRICES_URL.buildUrl(baseUrl));
        return req;
    }

    public void loadGivePointsPrice(long userId, Callback callback) {
        Request req = new ApiRequest(this, callback, new PointsPriceParser());
        req.addLongParam("userId", userId);
        req.execute(Endpoint.GIVE_POINTS_PRICE_URL.buildUrl(baseUrl));
    }

    public void confirmDialog(String dialogId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addParam("id", dialogId);
        req.execute(Endpoint.DIALOG_CONFIRM_URL.buildUrl(baseUrl));
    }

    public void confirmNotification(String notificationId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addParam("id", notificationId);
        req.execute(Endpoint.NOTIFICATION_CONFIRM_URL.buildUrl(baseUrl));
    }

    public void likeUser(long userId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.execute(Endpoint.LIKE_URL.buildUrl(baseUrl));
    }

    public void joinWish(long wishId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("wishId", wishId);
        req.execute(Endpoint.JOIN_WISH_URL.buildUrl(baseUrl));
    }

    public void unlikeUser(long userId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.execute(Endpoint.UNLIKE_URL.buildUrl(baseUrl));
    }

    public void addFavourite(long userId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.execute(Endpoint.FAVOURITES_ADD_URL.buildUrl(baseUrl));
    }

    public void removeFavourite(long userId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.execute(Endpoint.FAVOURITES_DEL_URL.buildUrl(baseUrl));
    }

    public void blockUser(long userId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.execute(Endpoint.BLOCK_URL.buildUrl(baseUrl));
    }

    public void unblockUser(long userId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.execute(Endpoint.UNBLOCK_URL.buildUrl(baseUrl));
    }

    public void reportUser(long userId, String cause, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.addParam("cause", cause);
        req.execute(Endpoint.REPORT_URL.buildUrl(baseUrl));
    }

    public Request sendJson(String json, Endpoint endpoint, Callback callback) {
        Request req = new ApiRequest(this, callback, new AuthParser());
        req.executeJson(endpoint.buildUrl(baseUrl), json);
        return req;
    }

    public void register(RegistrationData data, Callback callback) throws JSONException {
        JSONObject json = data.toJson();
        new ApiRequest(this, callback, new AuthParser()).executeJson(Endpoint.REGISTRATION_URL.buildUrl(baseUrl),
                json.toString());
    }

    public void restorePassword(RegistrationData data, Callback callback) {
        try {
            JSONObject json = data.toJson();
            new ApiRequest(this, callback, new Response()).executeJson(Endpoint.RESTORE_PASSW_URL.buildUrl(baseUrl),
                    json.toString());
        } catch (JSONException e) {
            // ignore
        }
    }

    public void logout(Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.execute(Endpoint.LOGOUT_URL.buildUrl(baseUrl));
    }

    public void removeAccount(Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.execute(Endpoint.REMOVE_ACCOUNT_URL.buildUrl(baseUrl));
    }

    public void setNumOffers(String partner, int value, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addParam("provider", partner);
        req.addIntParam("count", value);
        req.execute(Endpoint.SET_NUM_OFFERS_URL.buildUrl(baseUrl));
    }

    public Request loadLongPoll(Callback callback) {
        Request req = new ApiRequest(this, callback, new LongPollParser());
        req.executeLongPoll(Endpoint.LONG_POLL_URL.buildUrl(baseUrl));
        return req;
    }

    public Request updatePush(String c2dmRegistration, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addParam("id", c2dmRegistration);
        req.addParam("gcm", "true");
        req.execute(Endpoint.C2DM_UPDATE_URL.buildUrl(baseUrl));
        return req;
    }

    public void registerPush(String deprecated, String deviceId, String imei, String uid,
                             String name, String iid, String iidToken, String userAgent,
                             String buildVersion, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        if (deprecated != null) req.addParam("id", deprecated);
        req.addParam("imei", imei);
        req.addParam("uid", uid);
        req.addParam("deviceId", deviceId);
        req.addParam("partner", name);
        req.addParam("appLocale", iid);
        req.addParam("gcm", "true");
        req.addParam("appPackage", iidToken);
        req.addParam("userAgent", userAgent);
        req.addParam("buildId", buildVersion);
        req.execute(Endpoint.C2DM_INSTALL_URL.buildUrl(baseUrl));
    }

    public Request updateLocation(Callback callback, double lat, double lon) {
        Request req = new ApiRequest(this, callback, new LocationUpdateParser());
        req.addDoubleParam("latitude", lat);
        req.addDoubleParam("longitude", lon);
        req.addBooleanParam("force", true);
        req.execute(Endpoint.LOC_UPDATE_URL.buildUrl(baseUrl));
        return req;
    }

    public void updateCity(long cityId, Callback callback) {
        Request req = new ApiRequest(this, callback, new LocationUpdateParser());
        req.addLongParam("cityId", cityId);
        req.execute(Endpoint.LOC_UPDATE_URL.buildUrl(baseUrl));
    }

    public void loadChatContacts(int offset, int count, Callback callback) {
        Request req = new ApiRequest(this, callback, new ChatContactsParser());
        req.addIntParam("page", offset);
        req.addIntParam("perPage", count);
        req.execute(Endpoint.CHAT_CONTACTS_URL.buildUrl(baseUrl));
    }

    public void loadChatMessages(long contactId, int fromIndex, int count, Callback callback) {
        Request req = new ApiRequest(this, callback, new ChatMessagesParser());
        req.addLongParam("contactId", contactId);
        req.addIntParam("fromIndex", fromIndex);
        req.addIntParam("count", count);
        req.execute(Endpoint.CHAT_MESSAGES_URL.buildUrl(baseUrl));
    }

    public void sendAudio(long contactId, ChatMessage message, ContentResolver contentResolver, Uri file, String caption, int conversationType, Callback callback) {
        UploadRequest req = new UploadRequest(this, callback, new ChatMessageParser(message));
        req.setMediaType("audio");
        req.addLongParam("contactId", contactId);

        req.upload(contentResolver, file, caption, conversationType, "audio/mp4",
                Endpoint.CHAT_SEND_AUDIO_URL.buildUrl(baseUrl), "application/json");
    }

    public void sendVideo(long contactId, ChatMessage message, ContentResolver contentResolver, Uri file, String caption, int conversationType, Callback callback) {
        UploadRequest req = new UploadRequest(this, callback, new ChatMessageParser(message));
        req.setMediaType("video");
        req.addLongParam("contactId", contactId);

        req.upload(contentResolver, file, caption, conversationType, "video/mp4",
                Endpoint.CHAT_SEND_VIDEO_URL.buildUrl(baseUrl), "application/json");
    }

    public void sendChatMessage(long contactId, ChatMessage chatMessage, long attachedPhoto, int pfo, Callback callback) {
        Request req = new ApiRequest(this, callback, new ChatMessageParser(chatMessage));
        req.addLongParam("contactId", contactId);
        req.addParam("message", chatMessage.getText());
        if (attachedPhoto > -1) req.addLongParam("fileId", attachedPhoto);
        if (pfo > 0) req.addIntParam("pfp", pfo);
        req.execute(Endpoint.CHAT_SEND_URL.buildUrl(baseUrl));
    }

    public void markChatRead(long contactId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("contactId", contactId);
        req.execute(Endpoint.CHAT_READED_URL.buildUrl(baseUrl));
    }

    public void checkChatRead(long contactId, Callback callback) {
        Request req = new ApiRequest(this, callback, new ChatReadParser());
        req.addLongParam("contactId", contactId);
        req.execute(Endpoint.CHAT_CHECK_READ.buildUrl(baseUrl));
    }

    public void deleteChatContact(long contactId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("contactId", contactId);
        req.execute(Endpoint.CHAT_DELETE_CONTACT_URL.buildUrl(baseUrl));
    }

    public void resendPaidMessage(long contactId, ChatMessage message, Callback callback) {
        Request req = new ApiRequest(this, callback, new ChatMessageParser(message));
        req.addLongParam("contactId", contactId);
        req.addLongParam("messageId", message.getId());
        req.execute(Endpoint.CHAT_RESEND_PAID_URL.buildUrl(baseUrl));
    }

    public void notifyAppResume(Callback callback) {
        Request req = new ApiRequest(this, callback, new BalanceParser());
        req.execute(Endpoint.APP_RESUME_URL.buildUrl(baseUrl));
    }

    public void notifyAppPause(Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.execute(Endpoint.APP_PAUSE_URL.buildUrl(baseUrl));
    }

    public void removePhoto(long imageId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("imageId", imageId);
        req.execute(Endpoint.REMOVE_PHOTO.buildUrl(baseUrl));
    }

    public void saveDefaultImage(long imageId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("defaultImageId", imageId);
        req.execute(Endpoint.SAVE_PROFILE_URL.buildUrl(baseUrl));
    }

    public UploadRequest uploadPhoto(Uri fileToSend, ContentResolver contentResolver, Callback callback)
            throws UploadException {
        UploadRequest req = new UploadRequest(this, callback, new UploadPhotoParser());
        sendFile(req, fileToSend, Endpoint.UPLOAD_PHOTO.buildUrl(baseUrl), contentResolver);
        return req;
    }

    public void attachPhoto(long contactId, Uri fileToSend, ContentResolver contentResolver,
                            ChatMessage msg, Callback callback) throws UploadException {
        UploadRequest req = new UploadRequest(this, callback, new ChatMessageParser(msg));
        req.addLongParam("contactId", contactId);
        sendFile(req, fileToSend, Endpoint.ATTACH_PHOTO.buildUrl(baseUrl), contentResolver);
    }

    public Request search(SearchParams params, String searchType, int offset, int perPage, Callback callback) {
        int gender = params.getGender().getId();
        int interestedIn = params.getInterestedIn().getId();
        int ageFrom = params.getAgeFrom();
        int ageTo = params.getAgeTo();
        boolean online = params.isOnline();
        boolean withPhoto = params.isWithPhoto();

        Request req = new ApiRequest(this, callback, new SearchParser());
        if (gender != Gender.BOTH.getId())
            req.addIntParam("gender", gender);
        if (interestedIn != Gender.BOTH.getId())
            req.addParam("interestedIn", Gender.fromId(interestedIn).getName());
        req.addIntParam("ageFrom", ageFrom);
        req.addIntParam("ageTo", ageTo);
        req.addParam("online", Boolean.toString(online));
        req.addParam("withPhoto", Boolean.toString(withPhoto));
        int page = (offset / perPage) + 1;
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        Long cityId = params.getCityId();
        if (cityId != null) req.addLongParam("cityId", cityId);
        req.addParam("searchType", searchType == null ? params.getSearchType() : searchType);
        req.addParam("distanceUnit", params.getDistanceUnit());
        req.execute(Endpoint.SEARCH_URL.buildUrl(baseUrl));
        return req;
    }

    public Request sendRecaptchaChat(String recaptchaResponse, long userId, long fileId, String gifUrl,
                                     String base64Audio, String fileName, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addParam("token", recaptchaResponse);
        req.addLongParam("contactId", userId);
        if (fileId > 0) req.addLongParam("attachmentId", fileId);
        if (!TextUtils.isEmpty(gifUrl)) req.addParam("giphyId", gifUrl);
        if (!TextUtils.isEmpty(base64Audio)) req.addParam("audioMeta", base64Audio);
        if (!TextUtils.isEmpty(fileName)) req.addParam("videoMeta", fileName);
        req.execute(Endpoint.RECAPTCHA_CHAT_URL.buildUrl(baseUrl));
        return req;
    }

    public void loadWishesAround(Callback callback) {
        new ApiRequest(this, callback, new WishesAroundParser()).execute(Endpoint.WISHES_AROUND_URL.buildUrl(baseUrl));
    }

    public void setWishAroundPushes(boolean enabled, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addBooleanParam("disabled", !enabled);
        req.execute(Endpoint.NEW_WISH_AROUND_PUSHES_URL.buildUrl(baseUrl));
    }

    public void addWish(Wish.WishDraft draft, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addIntParam("wishType", draft.getWishType());
        req.execute(Endpoint.ADD_WISH_URL.buildUrl(baseUrl));
    }

    public void removeWish(Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.execute(Endpoint.REMOVE_WISH_URL.buildUrl(baseUrl));
    }

    public void saveProfile(String aboutMe, Date birthdate, Integer tall,
                            String freetext, String questionnaire, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        if (aboutMe != null)
            req.addParam("name", aboutMe);
        if (birthdate != null)
            req.addParam("birthday", dateFormat.format(birthdate));
        if (tall != null)
            req.addIntParam("height", tall);
        if (freetext != null)
            req.addParam("statusText", freetext);
        if (questionnaire != null)
            req.addParam("extendedProfile", questionnaire);
        req.execute(Endpoint.SAVE_PROFILE_URL.buildUrl(baseUrl));
    }

    public void orderGift(long userId, long giftId, Callback callback) {
        Request req = new ApiRequest(this, callback, new BalanceParser());
        req.addLongParam("userId", userId);
        req.addLongParam("giftId", giftId);
        req.execute(Endpoint.ORDER_GIFT_URL.buildUrl(baseUrl));
    }

    public void orderPaymentService(long orderId, Callback callback) {
        Request req = new ApiRequest(this, callback, new BalanceParser());
        req.addLongParam("id", orderId);
        req.execute(Endpoint.PAYMENT_ORDER_SERVICE_URL.buildUrl(baseUrl));
    }

    public void loadUserGifts(long userId, int page, int perPage, Callback callback) {
        Request req = new ApiRequest(this, callback, new UserGiftsParser());
        req.addLongParam("userId", userId);
        req.addIntParam("page", page);
        req.addIntParam("perPage", perPage);
        req.execute(Endpoint.USER_GIFTS_URL.buildUrl(baseUrl));
    }

    public void restoreCookies(List cookies) {
        CookieManager cm = (CookieManager) client.j();
        CookieStore cookieStore = cm.getCookieStore();
        for (Object obj: cookies) {
            CookieEntry cookieEntry = (CookieEntry) obj;
            cookieStore.add(null, cookieEntry.toHttpCookie());
        }

    }

    public void clearCookies() {
        CookieManager cm = (CookieManager) client.j();
        CookieStore cookieStore = cm.getCookieStore();
        cookieStore.removeAll();
    }

    public String[] getCookieStrings() {
        CookieManager cm = (CookieManager) client.j();
        List<HttpCookie> list = cm.getCookieStore().getCookies();
        final String[] dst = new String[list.size()];
        for (int i = 0; i < dst.length; i++) {
            HttpCookie cookie = list.get(i);
            dst[i] = cookie.getName() + "=" + cookie.getValue();
        }
        return dst;
    }

    public List getCookies2() {
        CookieManager cm = (CookieManager) client.j();
        List<HttpCookie> list = cm.getCookieStore().getCookies();
        List<CookieEntry> l2 = new ArrayList<>(list.size());
        for (HttpCookie cookie: list) {
            l2.add(CookieEntry.fromHttpCookie(cookie));
        }
        return l2;
    }

    public void addPointsPurchase(String orderNumber, String orderStatus,
                                  long price, String guserId, String itemId, Callback callback) {
        Request req = new ApiRequest(this, callback, new PurchaseParser());
        req.addParam("productId", orderNumber);
        req.addParam("orderNumber", orderStatus);
        req.addLongParam("userId", price);
        req.addParam("purchaseToken", guserId);
        req.addParam("rawJson", itemId);
        req.execute(Endpoint.ADD_POINTS_PURCHASED_V3_URL.buildUrl(baseUrl));
    }

    public void addPhotoComment(long userId, long imageId, PhotoComment comment, Callback callback) {
        Request req = new ApiRequest(this, callback, new PhotoCommentParser(comment));
        req.addLongParam("userId", userId);
        req.addLongParam("imageId", imageId);
        req.addParam("text", comment.getText());
        req.execute(Endpoint.ADD_PHOTO_COMMENT_URL.buildUrl(baseUrl));
    }

    public void removePhotoComment(long userId, long imageId, long commentId, Callback callback) {
        Request req = new ApiRequest(this, callback, new Response());
        req.addLongParam("userId", userId);
        req.addLongParam("imageId", imageId);
        req.addLongParam("commentId", commentId);
        req.execute(Endpoint.REMOVE_PHOTO_COMMENT_URL.buildUrl(baseUrl));
    }

}
