/*
 * A received gift made up of the sender's profile, the gift image and the send date, parsed from
 * XML or JSON with the same child names. Both parsers create user and image before filling them,
 * so after either parse they are non-null even when a child is missing. The null checks in the
 * getters matter only for an instance that was never parsed.
 */
package api.model;

import com.zennerel.backend.models.Image;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;
import org.w3c.dom.Element;

import api.ApiClient;
import json.JsonParsable;
import json.JsonHelper;
import xml.XmlParsable;
import xml.XmlHelper;

public class GiftMessage implements JsonParsable, XmlParsable, Serializable {
	private Date sendDate;
	private UserProfile user;
	private Image image;

	@Override
	public void parseXml(final Element el) {
		user = new UserProfile();
		XmlHelper.parseChild(el, "user", user);
		image = new Image();
		XmlHelper.parseChild(el, "image", image);
		// The XML and JSON paths read the date from an attribute named "sendDate" and a key named
		// "@sendDate" respectively, in the shared ApiClient format.
		sendDate = XmlHelper.getDateAttribute(el, "sendDate", ApiClient.dateTimeFormat);
	}

	@Override
	public void parseJson(final JSONObject ob) {
		user = new UserProfile();
		JsonHelper.parseChild(ob, "user", user);
		image = new Image();
		JsonHelper.parseChild(ob, "image", image);
		sendDate = JsonHelper.getDate(ob, "@sendDate", ApiClient.dateTimeFormat);
	}

	@Override
	public GiftMessage newInstance() {
		return new GiftMessage();
	}

	/**
	 * Returns null before parsing. Otherwise it returns whatever the Image reports, which may be
	 * empty if the "image" child was missing.
	 */
	public String getImageUrl() {
		return image != null ? image.getUrl() : null;
	}

	public String getUserName() {
		return user != null ? user.getName() : null;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public String getImageThumbUrl() {
		return image != null ? image.getThumbUrl() : null;
	}

	public UserProfile getUser() {
		return user;
	}
}
