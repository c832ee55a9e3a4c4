package api.model;

import com.zennerel.backend.models.Image;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;
import org.w3c.dom.Element;

import api.ApiClient;
import json.JsonParsable;
import json.JsonUtils;
import xml.XmlParsable;
import xml.XmlUtils;

public class GiftMessage implements JsonParsable, XmlParsable, Serializable {
	private Date sendDate;
	private UserProfile user;
	private Image image;

	@Override
	public void parseXml(final Element el) {
		user = new UserProfile();
		XmlUtils.parseChild(el, "user", user);
		image = new Image();
		XmlUtils.parseChild(el, "image", image);
		sendDate = XmlUtils.getDateAttribute(el, "sendDate", ApiClient.dateTimeFormat);
	}

	@Override
	public void parseJson(final JSONObject ob) {
		user = new UserProfile();
		JsonUtils.parseChild(ob, "user", user);
		image = new Image();
		JsonUtils.parseChild(ob, "image", image);
		sendDate = JsonUtils.getDate(ob, "@sendDate", ApiClient.dateTimeFormat);
	}

	@Override
	public GiftMessage newInstance() {
		return new GiftMessage();
	}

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
