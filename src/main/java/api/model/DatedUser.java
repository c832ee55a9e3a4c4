package api.model;

import java.util.Date;

import org.json.JSONObject;
import org.w3c.dom.Element;

import api.ApiClient;
import json.JsonParsable;
import json.JsonUtils;
import xml.XmlParsable;
import xml.XmlUtils;

public class DatedUser implements XmlParsable, JsonParsable {
	private UserProfile user;
	private Date date;

	@Override
	public void parseXml(final Element el) {
		date = XmlUtils.getDateAttribute(el, "date", ApiClient.dateTimeFormat);
		Element elUser = XmlUtils.getChild(el, "user");
		if (elUser != null) {
			user = new UserProfile();
			user.parseXml(elUser);
		}
	}

	@Override
	public void parseJson(final JSONObject ob) {
		date = JsonUtils.getDate(ob, "@date", ApiClient.dateTimeFormat);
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
