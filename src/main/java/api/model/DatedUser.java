/*
 * Pairs a user profile with a date, read in parallel from XML or JSON using the shared ApiClient
 * date format. The date comes from a "date" attribute or "@date" key. user is created only when a
 * "user" child exists, so it can be null after parsing.
 */
package api.model;

import java.util.Date;

import org.json.JSONObject;
import org.w3c.dom.Element;

import api.ApiClient;
import json.JsonParsable;
import json.JsonHelper;
import xml.XmlParsable;
import xml.XmlHelper;

public class DatedUser implements XmlParsable, JsonParsable {
	private UserProfile user;
	private Date date;

	@Override
	public void parseXml(final Element el) {
		date = XmlHelper.getDateAttribute(el, "date", ApiClient.dateTimeFormat);
		Element elUser = XmlHelper.getChild(el, "user");
		if (elUser != null) {
			user = new UserProfile();
			user.parseXml(elUser);
		}
	}

	@Override
	public void parseJson(final JSONObject ob) {
		date = JsonHelper.getDate(ob, "@date", ApiClient.dateTimeFormat);
		// The nested object is keyed "user" with no "@", because the "@" prefix marks
		// attribute-style values, not child objects.
		JSONObject obUser = ob.optJSONObject("user");
		if (obUser != null) {
			user = new UserProfile();
			user.parseJson(obUser);
		}
	}

	@Override
	public DatedUser newInstance() {
		return new DatedUser();
	}

	public Date getDate() {
		return date;
	}

	public UserProfile getUser() {
		return user;
	}
}
