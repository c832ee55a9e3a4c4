/*
 * Reads invite reward settings from two optional child sections, "inviteFriends" and
 * "downloadApps", in either XML or JSON. Each section is read only if present. When a section is
 * absent, its fields keep their previous values: 0 or null on a fresh instance.
 */
package api.model;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Element;

import json.JsonParsable;
import xml.XmlParsable;
import xml.XmlHelper;

public class InviteConfig implements JsonParsable, XmlParsable, Serializable {
	private int defaultContactsCount;
	private String smsText;
	private int pointsPerInvite;
	private int pointsPerInstall;

	@Override
	public void parseXml(final Element el) {
		Element inviteFriends = XmlHelper.getChild(el, "inviteFriends");
		if (inviteFriends != null) {
			defaultContactsCount = XmlHelper.getIntAttribute(inviteFriends, "defaultContactsCount");
			// DOM getAttribute returns "" for a missing attribute, matching optString's "" on the
			// JSON path. smsText is null only when the whole section is absent.
			smsText = inviteFriends.getAttribute("smsText");
			pointsPerInvite = XmlHelper.getIntAttribute(inviteFriends, "pointsPerInvite");
		}
		Element downloadApps = XmlHelper.getChild(el, "downloadApps");
		if (downloadApps != null) {
			pointsPerInstall = XmlHelper.getIntAttribute(downloadApps, "pointsPerInstall");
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
