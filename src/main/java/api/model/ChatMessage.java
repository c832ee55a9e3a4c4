/*
 * Holds one chat message and fills it from either an XML element or a JSON object, where JSON keys
 * starting with @ mirror XML attributes and unprefixed keys mirror child elements. The type field,
 * read from a string through MessageType.fromValue, drives the is* checks. readStatus is a plain
 * string that markRead and markAsChecked set and that isRead, isUnread and isChecked compare.
 * Attachments become Image, MediaClip or MediaFile objects only when the source carries them, so
 * their getters can return null. The two GiftOption constructors build gift messages without any
 * parsing.
 */
package api.model;

import android.text.TextUtils;

import api.ApiClient;
import api.DateFormatter;
import app.response.GiftItem.GiftOption;
import json.JsonHelper;
import json.JsonParsable;
import com.zennerel.backend.models.Image;
import xml.XmlHelper;
import xml.XmlParsable;

import java.util.Date;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class ChatMessage implements JsonParsable, XmlParsable {
    private Image image;
    /**
     * Stays false unless a parse reads a notPaid value; no constructor sets it.
     */
    private boolean notPaid = false;
    private MediaClip audio;
    private Date date;
    private GiftOption proposal;
    private String text;
    private boolean flagged;
    private Date readDate;
    private String direction;
    private MessageType type;
    /**
     * Holds "read", "unread" or "check" when set locally, or whatever the source sent; the is*
     * checks ignore case, so "READ" still counts as read.
     */
    private String readStatus;
    private MediaFile video;
    private long id;

    public enum MessageType {
        WINK("wink"),
        GIFT("gift"),
        PROPOSE_GIFT("proposeGift"),
        AUDIO("audio"),
        VIDEO("video"),
        WISH_EAT("wishEat"),
        WISH_MUSIC("wishMusic"),
        WISH_MOVIE("wishMovie"),
        WISH_DRINK("wishDrink"),
        WISH_WALK("wishWalk"),
        GIPHY("giphy");
        
        private final String value;

        private MessageType(String v) {
            this.value = v;
        }

        /**
         * Linear scan with a case-sensitive match; an unknown or null value gives null, which
         * leaves the message untyped, the same as a plain text message.
         */
        public static MessageType fromValue(String v) {
            for (MessageType c : values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            return null;
        }
    }

    public boolean isWishEat() {
        return MessageType.WISH_EAT == this.type;
    }

    public boolean isWishMovie() {
        return MessageType.WISH_MOVIE == this.type;
    }

    public boolean isWishMusic() {
        return MessageType.WISH_MUSIC == this.type;
    }

    public boolean isWishWalk() {
        return MessageType.WISH_WALK == this.type;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void markAsChecked() {
        this.readStatus = "check";
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setReadDate(Date readDate) {
        this.readDate = readDate;
    }

    public void markRead(boolean read) {
        this.readStatus = read ? "read" : "unread";
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    @Override
    public void parseXml(Element source) {
        this.id = XmlHelper.getLongAttribute(source, "id");
        this.direction = source.getAttribute("direction");
        String typeValue = source.getAttribute("type");
        // An absent or empty type keeps the current type instead of overwriting it, so a fresh
        // message stays untyped.
        if (!TextUtils.isEmpty(typeValue)) {
            this.type = MessageType.fromValue(typeValue);
        }
        // Both date attributes go through the same client-wide formatter, so date and readDate
        // must share one layout.
        DateFormatter format = ApiClient.dateTimeFormat;
        this.date = XmlHelper.getDateAttribute(source, "date", format);
        this.text = XmlHelper.getChildText(source, "text");
        this.readStatus = source.getAttribute("readStatus");
        this.readDate = XmlHelper.getDateAttribute(source, "readDate", format);
        // Each attachment object is created only when its child element exists; otherwise the
        // field keeps its old value, which is null on a new message.
        Element fileElement = XmlHelper.getChild(source, "attachedFile");
        if (fileElement != null) {
            this.image = new Image();
            this.image.parseXml(fileElement);
        }
        Element audioElement = XmlHelper.getChild(source, "attachedAudio");
        if (audioElement != null) {
            this.audio = new MediaClip();
            this.audio.parseXml(audioElement);
        }
        Element videoElement = XmlHelper.getChild(source, "attachedVideo");
        if (videoElement != null) {
            this.video = new MediaFile();
            this.video.parseXml(videoElement);
        }
        this.notPaid = XmlHelper.getBooleanAttribute(source, "notPaid");
    }

    @Override
    public void parseJson(JSONObject source) {
        // optLong and optString fall back to 0 and an empty string for missing keys, so a message
        // without @id has id 0 and the empty check below skips a missing @type.
        this.id = source.optLong("@id");
        this.direction = source.optString("@direction");
        String typeValue = source.optString("@type");
        if (!TextUtils.isEmpty(typeValue)) {
            this.type = MessageType.fromValue(typeValue);
        }
        DateFormatter format = ApiClient.dateTimeFormat;
        this.date = JsonHelper.parseDate(source, "@date", format);
        this.text = source.optString("text");
        this.readStatus = source.optString("@readStatus");
        this.readDate = JsonHelper.parseDate(source, "@readDate", format);
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the attachment unset.
        if (!source.isNull("attachedFile")) {
            this.image = new Image();
            JsonHelper.parseObject(source, "attachedFile", this.image);
        }
        if (!source.isNull("attachedAudio")) {
            this.audio = new MediaClip();
            JsonHelper.parseObject(source, "attachedAudio", this.audio);
        }
        if (!source.isNull("attachedVideo")) {
            this.video = new MediaFile();
            JsonHelper.parseObject(source, "attachedVideo", this.video);
        }
        this.notPaid = source.optBoolean("@notPaid");
    }

    /**
     * Returns a fresh, empty message that shares nothing with this one.
     */
    @Override
    public ChatMessage newInstance() {
        return new ChatMessage();
    }

    public ChatMessage() {
    }

    public ChatMessage(String text) {
        this.text = text;
    }

    /**
     * Builds a GIFT message showing the gift's picture: the small and large URLs are copied into a
     * new Image, while the proposal itself is not kept, so getProposal returns null.
     */
    public ChatMessage(GiftOption proposal, Date date) {
        this.type = MessageType.GIFT;
        Image image = new Image();
        image.setSmallUrl(proposal.getSmallUrl());
        image.setLargeUrl(proposal.getLargeUrl());
        this.image = image;
        this.date = date;
    }

    /**
     * Builds a PROPOSE_GIFT message that keeps the offer but has no image, date or text.
     */
    public ChatMessage(GiftOption proposal) {
        this.type = MessageType.PROPOSE_GIFT;
        this.proposal = proposal;
    }

    public MediaClip getAudio() {
        return this.audio;
    }

    public Image getImage() {
        return this.image;
    }

    public MediaFile getVideo() {
        return this.video;
    }

    public Date getDate() {
        return this.date;
    }

    public long getId() {
        return this.id;
    }

    public GiftOption getProposal() {
        return this.proposal;
    }

    public Date getReadDate() {
        return this.readDate;
    }

    public String getText() {
        return this.text;
    }

    public boolean isAudio() {
        return MessageType.AUDIO == this.type;
    }

    public boolean isChecked() {
        return "check".equalsIgnoreCase(this.readStatus);
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public boolean isGift() {
        return MessageType.GIFT == this.type;
    }

    public boolean isGiphy() {
        return MessageType.GIPHY == this.type;
    }

    /**
     * Exact, case-sensitive match, unlike the read status checks; a missing or different direction
     * returns false.
     */
    public boolean isIncome() {
        return "income".equals(this.direction);
    }

    public boolean isNotPaid() {
        return this.notPaid;
    }

    public boolean isProposeGift() {
        return MessageType.PROPOSE_GIFT == this.type;
    }

    public boolean isRead() {
        return "read".equalsIgnoreCase(this.readStatus);
    }

    // True for a message without a special type and without an attached image.
    public boolean isText() {
        // Only the type and the image decide this: an untyped message with an attached audio or
        // video object still counts as text, while an untyped message with an attachedFile does
        // not.
        return !isAudio() && !isVideo() && !isWink() && !isGift() && !isProposeGift() && !isWishEat() && !isWishMusic() && !isWishMovie() && !isWishDrink() && !isWishWalk() && !isGiphy() && getImage() == null;
    }

    public boolean isUnread() {
        return "unread".equalsIgnoreCase(this.readStatus);
    }

    public boolean isWishDrink() {
        return MessageType.WISH_DRINK == this.type;
    }

    public boolean isVideo() {
        return MessageType.VIDEO == this.type;
    }

    public boolean isWink() {
        return MessageType.WINK == this.type;
    }
}
