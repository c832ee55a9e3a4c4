/*
 * Describes one media item by id, URL, preview URL, length in seconds and size in bytes. It is
 * filled either from an XML element's attributes through XmlHelper or from a JSON object with
 * "@"-prefixed keys.
 */
package api.model;

import json.JsonParsable;

import xml.XmlHelper;
import xml.XmlParsable;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class MediaFile implements JsonParsable, XmlParsable, Serializable {
	private long id;
	private String url;
	private String previewUrl;
	private int durationSec;
	private int sizeBytes;

	public MediaFile() {
	}

	@Override
	public void parseXml(Element xml) {
		id = XmlHelper.getLong(xml, "id");
		url = xml.getAttribute("url");
		previewUrl = xml.getAttribute("previewUrl");
		durationSec = XmlHelper.getInt(xml, "durationSec");
		sizeBytes = XmlHelper.getInt(xml, "sizeBytes");
	}

	@Override
	public void parseJson(JSONObject json) {
		// Missing JSON keys leave 0 in the numeric fields and an empty string in both URL fields.
		id = json.optLong("@id");
		url = json.optString("@url");
		previewUrl = json.optString("@previewUrl");
		durationSec = json.optInt("@durationSec");
		sizeBytes = json.optInt("@sizeBytes");
	}

	@Override
	public MediaFile newInstance() {
		return new MediaFile();
	}

	public int getDurationSec() {
		return durationSec;
	}

	public long getId() {
		return id;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public int getSizeBytes() {
		return sizeBytes;
	}

	public String getUrl() {
		return url;
	}
}
