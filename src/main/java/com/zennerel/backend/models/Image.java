/*
 * Holds one photo's server fields, filled either from JSON (keys with an "@" prefix) or from XML
 * attributes of the same names. A missing thumbnail or full url falls back to the main url. Local
 * changes such as deletion, comment counts and replaced urls only alter these fields. A photo
 * picked on the device keeps its uri as text and uses it as the cache key until a url is set.
 */
package com.zennerel.backend.models;

import android.net.Uri;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Element;

import json.JsonParsable;
import xml.XmlHelper;
import xml.XmlParsable;

/**
 * A photo: its id and urls, moderation state and comments. One picked on this device and not yet
 * uploaded has only its local uri.
 */
public class Image implements JsonParsable, XmlParsable, Serializable {

    private long id;
    private String url;
    private String thumbUrl;
    private String fullUrl;
    private boolean pending;
    private boolean removed;
    private boolean commentsDisabled;
    private int commentsCount;
    /**
     * Kept as a String, since Uri is not Serializable. getLocalUri parses it again on each call.
     */
    private String localUri;

    public Image() {
    }

    public Image(Uri localUri) {
        this.localUri = localUri == null ? null : localUri.toString();
    }

    @Override
    public void parseJson(JSONObject json) {
        // Missing keys give 0 or false.
        id = json.optLong("@id");
        // A missing key gives null, so thumbUrl and fullUrl may fall back to null as well.
        url = json.optString("@url", null);
        // Read after url, so the fallback is the value just parsed.
        thumbUrl = json.optString("@thumbUrl", url);
        fullUrl = json.optString("@fullUrl", url);
        pending = json.optBoolean("@pending");
        removed = json.optBoolean("@removed");
        commentsDisabled = json.optBoolean("@commentsDisabled");
        commentsCount = json.optInt("@commentsCount");
    }

    @Override
    public void parseXml(Element xml) {
        id = XmlHelper.getLong(xml, "id");
        url = XmlHelper.getString(xml, "url");
        // Falls back to url only when the attribute is absent, not when it is empty.
        thumbUrl = xml.hasAttribute("thumbUrl") ? XmlHelper.getString(xml, "thumbUrl") : url;
        fullUrl = xml.hasAttribute("fullUrl") ? XmlHelper.getString(xml, "fullUrl") : url;
        pending = XmlHelper.getBoolean(xml, "pending");
        removed = XmlHelper.getBoolean(xml, "removed");
        commentsDisabled = XmlHelper.getBoolean(xml, "commentsDisabled");
        commentsCount = XmlHelper.getInt(xml, "commentsCount");
    }

    @Override
    public Image newInstance() {
        return new Image();
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Only the local flag changes; nothing is sent.
     */
    public void markDeleted() {
        removed = true;
    }

    public boolean isCommentsDisabled() {
        return commentsDisabled;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    /** A comment posted (1) or removed (-1) here. */
    public void changeCommentCount(int delta) {
        commentsCount += delta;
    }

    /**
     * Only the thumbnail changes; url and getCacheKey stay as they were.
     */
    public void setSmallUrl(String smallUrl) {
        this.thumbUrl = smallUrl;
    }

    public void setLargeUrl(String largeUrl) {
        // url and fullUrl move together, so a picked photo's cache key switches from its local uri
        // to this url.
        this.url = largeUrl;
        this.fullUrl = largeUrl;
    }

    public Uri getLocalUri() {
        return localUri == null ? null : Uri.parse(localUri);
    }

    /** The key of this photo's bitmap in the memory cache: its url, or its local uri before upload. */
    public String getCacheKey() {
        return url != null ? url : localUri;
    }
}
