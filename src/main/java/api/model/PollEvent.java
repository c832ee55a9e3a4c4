/*
 * Represents one server event, whose type string decides which of the many fields get filled.
 * parseXml takes the type from the element's node name, while parseJson either uses a type set
 * through the constructor or unwraps a single-key object whose key is the type. Both parsers then
 * run the same if-else chain, so only the first matching branch fills fields. Types without a
 * branch, such as timeOut or anotherLongPoll, keep every field at its default. Callers test the
 * type with the is* checks before reading the getters that the matching branch fills.
 */
package api.model;

import api.ApiClient;
import json.JsonHelper;
import json.JsonParsable;
import xml.XmlHelper;
import xml.XmlParsable;

import java.util.Date;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class PollEvent implements JsonParsable, XmlParsable {
    /**
     * A list of event type names; all eight names in EVENT_TYPES_PUSHED below also appear here.
     */
    public static final String[] EVENT_TYPES_ALL = {"anotherLongPoll", "clientClosed", "noSession", "throwUser", "timeOut", "newMessage", "serviceOrdered", "serviceExpired", "systemMessage", "sentGift", "purchasePoints", "userFavMe", "userWatchMe", "userLikeMe", "serverUnderMaintenance", "infoMessage", "popupNotification", "newBuzz", "freepoints", "newEncounterMatch", "encounterMatch", "contactReadChat", "counters", "noPhotos", "newWish", "removeWish", "renewPushToken"};
    public static final String[] EVENT_TYPES_PUSHED = {"systemMessage", "sentGift", "purchasePoints", "userFavMe", "userWatchMe", "userLikeMe", "infoMessage", "encounterMatch"};
    /**
     * Counts and points start at 0, so events that don't carry them read as zero.
     */
    private long contactId = 0;
    private ChatMessage message;
    private int unreadCount = 0;
    private int contactUnreadCount = 0;
    private String serviceName;
    private String messageText;
    private GiftMessage gift;
    /**
     * Filled only by purchasePoints events.
     */
    private int points = 0;
    /**
     * Filled only by newBuzz events.
     */
    private int count;
    private Date date;
    private UserProfile user;
    private PopupData dialog;
    private PopupInfo popup;
    private InviteConfig freePoints;
    private EncounterMatch encounterMatch;
    /**
     * Filled by userFavMe, userWatchMe, userLikeMe and encounterMatch events from their avatar
     * child.
     */
    private String avatarUrl;
    private String href;
    private long readChatContactId;
    private Counters counters;
    private Wish wish;
    /**
     * Type name that every is* check compares against; null on an event built with the no-arg
     * constructor until a parse sets it.
     */
    private String eventType;

    /**
     * Matches only the lowercase spelling "freepoints"; every type comparison here is
     * case-sensitive.
     */
    public boolean isFreePoints() {
        return "freepoints".equals(this.eventType);
    }

    public boolean isSentGift() {
        return "sentGift".equals(this.eventType);
    }

    public boolean isInfoMessage() {
        return "infoMessage".equals(this.eventType);
    }

    public boolean isUserLikeMe() {
        return "userLikeMe".equals(this.eventType);
    }

    public boolean isNewBuzz() {
        return "newBuzz".equals(this.eventType);
    }

    public boolean isNewMessage() {
        return "newMessage".equals(this.eventType);
    }

    public boolean isNewWish() {
        return "newWish".equals(this.eventType);
    }

    public boolean isNoPhotos() {
        return "noPhotos".equals(this.eventType);
    }

    public boolean isNoSession() {
        return "noSession".equals(this.eventType);
    }

    public boolean isPurchasePoints() {
        return "purchasePoints".equals(this.eventType);
    }

    public boolean isDialog() {
        return "dialog".equals(this.eventType);
    }

    public boolean isPopupNotification() {
        return "popupNotification".equals(this.eventType);
    }

    public boolean isRemoveWish() {
        return "removeWish".equals(this.eventType);
    }

    public boolean isRenewPushToken() {
        return "renewPushToken".equals(this.eventType);
    }

    public boolean isServiceExpired() {
        return "serviceExpired".equals(this.eventType);
    }

    public boolean isServiceOrdered() {
        return "serviceOrdered".equals(this.eventType);
    }

    public boolean isSystemMessage() {
        return "systemMessage".equals(this.eventType);
    }

    public boolean isThrowUser() {
        return "throwUser".equals(this.eventType);
    }

    public boolean isTimeOut() {
        return "timeOut".equals(this.eventType);
    }

    public boolean isServerUnderMaintenance() {
        return "serverUnderMaintenance".equals(this.eventType);
    }

    public boolean isEncounterMatch() {
        return "encounterMatch".equals(this.eventType);
    }

    public boolean isUserWatchMe() {
        return "userWatchMe".equals(this.eventType);
    }

    public boolean isNewEncounterMatch() {
        return "newEncounterMatch".equals(this.eventType);
    }

    public boolean isAccountDeleted() {
        return "accountDeleted".equals(this.eventType);
    }

    public boolean isPurchaseUpdate() {
        return "purchaseUpdate".equals(this.eventType);
    }

    public boolean isPhotoStatus() {
        return "photoStatus".equals(this.eventType);
    }

    public boolean isProfileStatus() {
        return "profileStatus".equals(this.eventType);
    }

    public boolean isUserBlocked() {
        return "userBlocked".equals(this.eventType);
    }

    public boolean isUserDeleted() {
        return "userDeleted".equals(this.eventType);
    }

    /**
     * Both status getters return the shared messageText field rather than a field of their own.
     */
    public String getPhotoStatus() {
        return this.messageText;
    }

    public String getProfileStatus() {
        return this.messageText;
    }

    /**
     * Returns 0 when no user was parsed, for example for newBuzz or counters events, which never
     * fill user.
     */
    public long getUserId() {
        return this.user == null ? 0 : this.user.getUserId();
    }

    public int getPoints() {
        return this.points;
    }

    @Override
    public void parseXml(Element source) {
        // An element named newBuzz with a count attribute of 3 gives eventType newBuzz and
        // getCount 3.
        this.eventType = source.getNodeName();
        if (isNewMessage()) {
            this.contactId = XmlHelper.getChildLong(source, "contactId");
            // The message object is created before parsing, so getMessage is non-null for any
            // newMessage event even if the message child is missing.
            this.message = new ChatMessage();
            // In XML the contact id is child text, while the unread totals are count attributes on
            // their own child elements.
            XmlHelper.parseChild(source, "message", this.message);
            Element contactXml = XmlHelper.getChild(source, "contact");
            if (contactXml != null) {
                this.user = new UserProfile();
                this.user.parseXml(contactXml);
            }
            // Unread totals stay 0 when their child elements are missing.
            Element unreadXml = XmlHelper.getChild(source, "unreadMessages");
            if (unreadXml != null) {
                this.unreadCount = XmlHelper.getIntAttribute(unreadXml, "count");
            }
            Element contactUnreadXml = XmlHelper.getChild(source, "contactUnreadMessages");
            if (contactUnreadXml != null) {
                this.contactUnreadCount = XmlHelper.getIntAttribute(contactUnreadXml, "count");
            }
        } else if (isServiceOrdered() || isServiceExpired()) {
            // Ordered and expired service events share one branch and differ only in eventType.
            this.serviceName = source.getAttribute("serviceName");
        } else if (isSystemMessage()) {
            // systemMessage and infoMessage carry the same two values, text and date, and fill the
            // same two fields.
            this.messageText = source.getAttribute("message");
            this.date = XmlHelper.getDateAttribute(source, "date", ApiClient.dateTimeFormat);
        } else if (isSentGift()) {
            this.date = XmlHelper.getDateAttribute(source, "date", ApiClient.dateTimeFormat);
            // Created before parsing, so getGift is non-null for any sentGift event.
            this.gift = new GiftMessage();
            XmlHelper.parseChild(source, "gift", this.gift);
        } else if (isPurchasePoints()) {
            this.date = XmlHelper.getDateAttribute(source, "date", ApiClient.dateTimeFormat);
            this.points = XmlHelper.getIntAttribute(source, "points");
            this.messageText = source.getAttribute("message");
            // The XML purchasePoints event may also carry a user, which makes getUserId non-zero
            // when present.
            Element userXml = XmlHelper.getChild(source, "user");
            if (userXml != null) {
                this.user = new UserProfile();
                this.user.parseXml(userXml);
            }
            this.href = source.getAttribute("href");
        } else if (isUserFavMe()) {
            // userFavMe, userWatchMe and userLikeMe are parsed identically: a date, an optional
            // user, and an optional avatar child whose avatarUrl attribute becomes getAvatarUrl.
            this.date = XmlHelper.getDateAttribute(source, "date", ApiClient.dateTimeFormat);
            Element userXml = XmlHelper.getChild(source, "user");
            if (userXml != null) {
                this.user = new UserProfile();
                this.user.parseXml(userXml);
            }
            Element avatarXml = XmlHelper.getChild(source, "avatar");
            if (avatarXml != null) {
                this.avatarUrl = avatarXml.getAttribute("avatarUrl");
            }
        } else if (isUserWatchMe()) {
            this.date = XmlHelper.getDateAttribute(source, "date", ApiClient.dateTimeFormat);
            Element userXml = XmlHelper.getChild(source, "user");
            if (userXml != null) {
                this.user = new UserProfile();
                this.user.parseXml(userXml);
            }
            Element avatarXml = XmlHelper.getChild(source, "avatar");
            if (avatarXml != null) {
                this.avatarUrl = avatarXml.getAttribute("avatarUrl");
            }
        } else if (isUserLikeMe()) {
            this.date = XmlHelper.getDateAttribute(source, "date", ApiClient.dateTimeFormat);
            Element userXml = XmlHelper.getChild(source, "user");
            if (userXml != null) {
                this.user = new UserProfile();
                this.user.parseXml(userXml);
            }
            Element avatarXml = XmlHelper.getChild(source, "avatar");
            if (avatarXml != null) {
                this.avatarUrl = avatarXml.getAttribute("avatarUrl");
            }
        } else if (isInfoMessage()) {
            this.messageText = source.getAttribute("message");
            this.date = XmlHelper.getDateAttribute(source, "date", ApiClient.dateTimeFormat);
        } else if (isDialog()) {
            // The dialog and popup objects read the whole event element themselves rather than a
            // child of it.
            this.dialog = new PopupData();
            this.dialog.parseXml(source);
        } else if (isPopupNotification()) {
            this.popup = new PopupInfo();
            this.popup.parseXml(source);
        } else if (isNewBuzz()) {
            this.count = XmlHelper.getIntAttribute(source, "count");
        } else if (isFreePoints()) {
            this.freePoints = new InviteConfig();
            this.freePoints.parseXml(source);
        } else if (isEncounterMatch()) {
            // The match is parsed from the event element itself, not a child, so its date, gender
            // and matchId are attributes of the event; the date is read twice, once into this
            // event and once into the match.
            this.date = XmlHelper.getDateAttribute(source, "date", ApiClient.dateTimeFormat);
            this.encounterMatch = new EncounterMatch();
            this.encounterMatch.parseXml(source);
            Element avatarXml = XmlHelper.getChild(source, "avatar");
            if (avatarXml != null) {
                this.avatarUrl = avatarXml.getAttribute("avatarUrl");
            }
        } else if (isContactReadChat()) {
            // Kept in readChatContactId, separate from the contactId that newMessage events fill.
            this.readChatContactId = XmlHelper.getLongAttribute(source, "contactId");
        } else if (isCounters()) {
            // Like the dialog branch, Counters reads the whole event element.
            this.counters = new Counters(-1);
            this.counters.parseXml(source);
        } else if (isNewWish() || isRemoveWish()) {
            // newWish and removeWish share one branch; wish stays null when the wish child is
            // missing.
            Element wishXml = XmlHelper.getChild(source, "wish");
            if (wishXml != null) {
                this.wish = new Wish();
                this.wish.parseXml(wishXml);
            }
        }
    }

    @Override
    public void parseJson(JSONObject source) {
        // Without a known type, the event type is the first key of the wrapping object.
        if (this.eventType == null) {
            // For example {"newBuzz":{"@count":3}} sets eventType to newBuzz and continues with
            // the inner object, so count becomes 3; the wrapper must hold the event under its only
            // key, since only the first name is read.
            this.eventType = source.names().optString(0);
            source = source.optJSONObject(this.eventType);
        }
        // From here on the branches mirror parseXml, with XML attributes as @-prefixed keys and
        // child elements as plain keys; optInt, optLong and optString fall back to 0 or an empty
        // string for missing keys.
        if (isNewMessage()) {
            // In JSON contactId is a plain key without @, matching its child-element form in XML.
            this.contactId = source.optLong("contactId");
            this.message = new ChatMessage();
            JsonHelper.parseObject(source, "message", this.message);
            JSONObject contactJson = source.optJSONObject("contact");
            if (contactJson != null) {
                this.user = new UserProfile();
                this.user.parseJson(contactJson);
            }
            JSONObject unreadJson = source.optJSONObject("unreadMessages");
            if (unreadJson != null) {
                this.unreadCount = unreadJson.optInt("@count");
            }
            JSONObject contactUnreadJson = source.optJSONObject("contactUnreadMessages");
            if (contactUnreadJson != null) {
                this.contactUnreadCount = contactUnreadJson.optInt("@count");
            }
        } else if (isServiceOrdered() || isServiceExpired()) {
            this.serviceName = source.optString("@serviceName");
        } else if (isSystemMessage()) {
            this.messageText = source.optString("@message");
            this.date = JsonHelper.parseDate(source, "@date", ApiClient.dateTimeFormat);
        } else if (isSentGift()) {
            this.date = JsonHelper.parseDate(source, "@date", ApiClient.dateTimeFormat);
            this.gift = new GiftMessage();
            JsonHelper.parseObject(source, "gift", this.gift);
        } else if (isPurchasePoints()) {
            this.date = JsonHelper.parseDate(source, "@date", ApiClient.dateTimeFormat);
            this.points = source.optInt("@points");
            this.messageText = source.optString("@message");
            this.href = source.optString("@href");
        } else if (isUserFavMe()) {
            this.date = JsonHelper.parseDate(source, "@date", ApiClient.dateTimeFormat);
            // isNull covers both a missing user key and an explicit JSON null, and either leaves
            // user null.
            if (!source.isNull("user")) {
                this.user = new UserProfile();
                JsonHelper.parseObject(source, "user", this.user);
            }
            JSONObject avatarJson = source.optJSONObject("avatar");
            if (avatarJson != null) {
                this.avatarUrl = avatarJson.optString("@avatarUrl");
            }
        } else if (isUserWatchMe()) {
            this.date = JsonHelper.parseDate(source, "@date", ApiClient.dateTimeFormat);
            if (!source.isNull("user")) {
                this.user = new UserProfile();
                JsonHelper.parseObject(source, "user", this.user);
            }
            JSONObject avatarJson = source.optJSONObject("avatar");
            if (avatarJson != null) {
                this.avatarUrl = avatarJson.optString("@avatarUrl");
            }
        } else if (isUserLikeMe()) {
            this.date = JsonHelper.parseDate(source, "@date", ApiClient.dateTimeFormat);
            if (!source.isNull("user")) {
                this.user = new UserProfile();
                JsonHelper.parseObject(source, "user", this.user);
            }
            JSONObject avatarJson = source.optJSONObject("avatar");
            if (avatarJson != null) {
                this.avatarUrl = avatarJson.optString("@avatarUrl");
            }
        } else if (isInfoMessage()) {
            this.messageText = source.optString("@message");
            this.date = JsonHelper.parseDate(source, "@date", ApiClient.dateTimeFormat);
        } else if (isDialog()) {
            this.dialog = new PopupData();
            this.dialog.parseJson(source);
        } else if (isPopupNotification()) {
            this.popup = new PopupInfo();
            this.popup.parseJson(source);
        } else if (isNewBuzz()) {
            this.count = source.optInt("@count");
        } else if (isFreePoints()) {
            this.freePoints = new InviteConfig();
            this.freePoints.parseJson(source);
        } else if (isEncounterMatch()) {
            this.date = JsonHelper.parseDate(source, "@date", ApiClient.dateTimeFormat);
            this.encounterMatch = new EncounterMatch();
            // As in XML, the match reads the event object itself, so both the event and the match
            // parse @date.
            this.encounterMatch.parseJson(source);
            JSONObject avatarJson = source.optJSONObject("avatar");
            if (avatarJson != null) {
                this.avatarUrl = avatarJson.optString("@avatarUrl");
            }
        } else if (isContactReadChat()) {
            // contactId is @-prefixed here because it is an attribute in the XML form.
            this.readChatContactId = source.optLong("@contactId");
        } else if (isCounters()) {
            this.counters = new Counters(-1);
            this.counters.parseJson(source);
        } else if (isNewWish() || isRemoveWish()) {
            JSONObject wishJson = source.optJSONObject("wish");
            if (wishJson != null) {
                this.wish = new Wish();
                this.wish.parseJson(wishJson);
            }
        }
    }

    /**
     * The copy keeps eventType, so parseJson on it reads the given object directly instead of
     * unwrapping a type key.
     */
    @Override
    public PollEvent newInstance() {
        return new PollEvent(this.eventType);
    }

    /**
     * Use with parseJson when the JSON object is already the event body rather than its single-key
     * wrapper.
     */
    public PollEvent(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Leaves eventType null; parseXml sets it from the node name and parseJson from the wrapper
     * key.
     */
    public PollEvent() {
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public int getCount() {
        return this.count;
    }

    public UserProfile getUser() {
        return this.user;
    }

    public long getReadChatContactId() {
        return this.readChatContactId;
    }

    public Counters getCounters() {
        return this.counters;
    }

    public InviteConfig getFreePoints() {
        return this.freePoints;
    }

    public GiftMessage getGift() {
        return this.gift;
    }

    public EncounterMatch getEncounterMatch() {
        return this.encounterMatch;
    }

    public ChatMessage getMessage() {
        return this.message;
    }

    public long getContactId() {
        return this.contactId;
    }

    public String getMessageText() {
        return this.messageText;
    }

    public int getContactUnreadCount() {
        return this.contactUnreadCount;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public PopupData getDialog() {
        return this.dialog;
    }

    public PopupInfo getPopup() {
        return this.popup;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public Wish getWish() {
        return this.wish;
    }

    public boolean isAnotherLongPoll() {
        return "anotherLongPoll".equals(this.eventType);
    }

    public boolean isClientClosed() {
        return "clientClosed".equals(this.eventType);
    }

    /**
     * contactReadChat events fill only getReadChatContactId.
     */
    public boolean isContactReadChat() {
        return "contactReadChat".equals(this.eventType);
    }

    public boolean isCounters() {
        return "counters".equals(this.eventType);
    }

    public boolean isUserFavMe() {
        return "userFavMe".equals(this.eventType);
    }
}
