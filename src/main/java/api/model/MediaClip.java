/*
 * Describes one media clip by id, URL, duration in seconds and size in bytes. It is filled from
 * XML attributes or from JSON keys with the same names prefixed by "@". On either path, missing
 * numbers become whatever the helper or optInt/optLong returns, 0 for the JSON path, and a missing
 * URL becomes "".
 */
package api.model;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Element;

import json.JsonParsable;
import xml.XmlParsable;
import xml.XmlHelper;

public class MediaClip implements JsonParsable, XmlParsable, Serializable {
	private long id;
	private String url;
	private int durationSec;
	/**
	 * Held as an int, so it can represent at most Integer.MAX_VALUE bytes.
	 */
	private int sizeBytes;

	@Override
	public void parseXml(final Element el) {
		id = XmlHelper.getLongAttribute(el, "id");
		url = el.getAttribute("url");
		durationSec = XmlHelper.getIntAttribute(el, "durationSec");
		sizeBytes = XmlHelper.getIntAttribute(el, "sizeBytes");
	}

	@Override
	public void parseJson(final JSONObject ob) {
		id = ob.optLong("@id");
		url = ob.optString("@url");
		durationSec = ob.optInt("@durationSec");
		sizeBytes = ob.optInt("@sizeBytes");
	}

	@Override
	public MediaClip newInstance() {
		return new MediaClip();
	}

	public int getDurationSec() {
		return durationSec;
	}

	public long getId() {
		return id;
	}

	public int getSizeBytes() {
		return sizeBytes;
	}

	public String getUrl() {
		return url;
	}
}
