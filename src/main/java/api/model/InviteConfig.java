package api.model;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Element;

import json.JsonParsable;
import xml.XmlParsable;
import xml.XmlUtils;

public class InviteConfig implements JsonParsable, XmlParsable, Serializable {
	private int defaultContactsCount;
	private String smsText;
	private int pointsPerInvite;
	private int pointsPerInstall;

	@Override
	public void parseXml(final Element el) {
		Element inviteFriends = XmlUtils.getChild(el, "inviteFriends");
		if (inviteFriends != null) {
			defaultContactsCount = XmlUtils.getIntAttribute(inviteFriends, "defaultContactsCount");
			smsText = inviteFriends.getAttribute("smsText");
			pointsPerInvite = XmlUtils.getIntAttribute(inviteFriends, "pointsPerInvite");
		}
		Element downloadApps = XmlUtils.getChild(el, "downloadApps");
		if (downloadApps != null) {
			pointsPerInstall = XmlUtils.getIntAttribute(downloadApps, "pointsPerInstall");
		}
	}

	@Override
	public void parseJson(final JSONObject ob) {
		JSONObject obInvite = ob.optJSONObject("inviteFriends");
		if (obInvite != null) {
			defaultContactsCount = obInvite.optInt("@defaultContactsCount");
			smsText = obInvite.optString("@smsText");
			pointsPerInvite = obInvite.optInt("@pointsPerInvite");
		}
		JSONObject obApps = ob.optJSONObject("downloadApps");
		if (obApps != null) {
			pointsPerInstall = obApps.optInt("@pointsPerInstall");
		}
	}

	@Override
	public InviteConfig newInstance() {
		return new InviteConfig();
	}
}
