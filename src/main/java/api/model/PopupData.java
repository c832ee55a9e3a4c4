/*
 * Reads a dialog from either a JSON object or an XML element, the parent's banner fields first and
 * then its own. JSON keys carry an "@" prefix where XML uses the bare names, and in both forms the
 * action rows come from children named "action". The is* checks compare the kind with fixed
 * strings, so none of them holds for an unknown or absent kind.
 */
package api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Element;

import json.JsonHelper;
import json.JsonParsable;
import xml.XmlHelper;
import xml.XmlParsable;

/**
 * A dialog the server asks the app to show (poll event "dialog"): besides what a banner has (its
 * id to confirm, the link or user it leads to), the texts, a kind (the type attribute: askRate,
 * askRateReward, freePoints, freePointsAd, offerwall, or one of the cross-promotion dialogs) and
 * its action rows.
 */
public class PopupData extends PopupInfo {

    /**
     * When the key is absent from JSON, this becomes the empty string rather than null, so every
     * kind check is false.
     */
    private String type;
    private String message;
    private String yesText;
    private String noText;
    private final List<PopupAction> actions = new ArrayList<>();

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        type = json.optString("@type");
        // The null default makes an absent text null rather than the empty string optString would
        // otherwise give.
        message = json.optString("@message", null);
        yesText = json.optString("@yesText", null);
        noText = json.optString("@noText", null);
        // The helper receives the list itself, which this method never clears, along with a
        // PopupAction whose newInstance returns a new row.
        JsonHelper.parseList(json, "action", actions, new PopupAction());
    }

    @Override
    public void parseXml(Element xml) {
        super.parseXml(xml);
        type = XmlHelper.getString(xml, "type");
        message = XmlHelper.getString(xml, "message");
        yesText = XmlHelper.getString(xml, "yesText");
        noText = XmlHelper.getString(xml, "noText");
        XmlHelper.parseList(xml, "action", actions, new PopupAction());
    }

    public String getMessage() {
        return message;
    }

    public String getYesText() {
        return yesText;
    }

    public String getNoText() {
        return noText;
    }

    public List<PopupAction> getActions() {
        return actions;
    }

    /**
     * Returns null when the dialog has no rows, so the caller needs no size check.
     */
    public PopupAction getFirstAction() {
        return actions.isEmpty() ? null : actions.get(0);
    }

    public boolean isAskRate() {
        return "askRate".equals(type);
    }

    public boolean isAskRateReward() {
        return "askRateReward".equals(type);
    }

    /**
     * These are the kinds of the cross-promotion dialogs, matched case-sensitively.
     */
    public boolean isMeet24() {
        return "meet24".equals(type);
    }

    public boolean isMeet4u() {
        return "meet4u".equals(type);
    }

    public boolean isFastmeet() {
        return "fastmeet".equals(type);
    }

    public boolean isLovefeed() {
        return "lovefeed".equals(type);
    }

    public boolean isMeetlove() {
        return "meetlove".equals(type);
    }

    public boolean isFreePoints() {
        return "freePoints".equals(type);
    }

    public boolean isFreePointsAd() {
        return "freePointsAd".equals(type);
    }

    public boolean isOfferwall() {
        return "offerwall".equals(type);
    }

    /** One row of a dialog: a title, the link it opens, an image and a count (e.g. points). */
    public static class PopupAction implements JsonParsable, XmlParsable, Serializable {

        /**
         * Title, link and image are null when absent from JSON, and count is then 0.
         */
        private String title;
        private String link;
        private String imageUrl;
        private int count;

        @Override
        public void parseJson(JSONObject json) {
            title = json.optString("@title", null);
            link = json.optString("@link", null);
            imageUrl = json.optString("@imageUrl", null);
            count = json.optInt("@count");
        }

        @Override
        public void parseXml(Element xml) {
            title = XmlHelper.getString(xml, "title");
            link = XmlHelper.getString(xml, "link");
            imageUrl = XmlHelper.getString(xml, "imageUrl");
            count = XmlHelper.getInt(xml, "count");
        }

        @Override
        public PopupAction newInstance() {
            return new PopupAction();
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getCount() {
            return count;
        }
    }
}
