/*
 * Fills the banner from a JSON object or an XML element. Each parse overwrites the flat fields,
 * and a nested "user" child, when present, becomes a new UserProfile parsed the same way.
 * PopupData extends this class and calls these parsers first.
 */
package api.model;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Element;

import json.JsonParsable;
import xml.XmlHelper;
import xml.XmlParsable;

/**
 * A banner the server asks the app to show (poll event "popupNotification"): its id to confirm,
 * a text and an image, and the link or user it leads to.
 */
public class PopupInfo implements JsonParsable, XmlParsable, Serializable {

    private String id;
    private String text;
    private String imageUrl;
    private String link;
    private long userId;
    private UserProfile user;

    @Override
    public void parseJson(JSONObject json) {
        // Null defaults keep absent texts null rather than empty.
        id = json.optString("@id", null);
        text = json.optString("@text", null);
        imageUrl = json.optString("@imageUrl", null);
        link = json.optString("@link", null);
        // An absent user id reads as 0.
        userId = json.optLong("@userId");
        // In JSON the user is a nested object, not an "@" key. Without one, the field keeps its
        // earlier value, which is null on a new instance.
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) {
            user = new UserProfile();
            user.parseJson(userJson);
        }
    }

    @Override
    public void parseXml(Element xml) {
        id = XmlHelper.getString(xml, "id");
        text = XmlHelper.getString(xml, "text");
        imageUrl = XmlHelper.getString(xml, "imageUrl");
        link = XmlHelper.getString(xml, "link");
        userId = XmlHelper.getLong(xml, "userId");
        Element userXml = XmlHelper.getChild(xml, "user");
        if (userXml != null) {
            user = new UserProfile();
            user.parseXml(userXml);
        }
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public long getUserId() {
        return userId;
    }

    public UserProfile getUser() {
        return user;
    }
}
