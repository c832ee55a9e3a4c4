/*
 * Holds per-section totals and "new" counts together with a server timestamp, filled from XML
 * attributes or JSON keys that share the same names. Any missing value becomes defaultValue, which
 * marks it as not sent. mergeInto then copies only the values that were sent onto an existing
 * instance, so a partial update can overlay full state. compareTo orders snapshots by timestamp.
 */
package api.model;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Element;

import json.JsonParsable;
import xml.XmlParsable;
import xml.XmlHelper;

public class Counters implements JsonParsable, XmlParsable, Serializable,
		Comparable {
	/**
	 * Serves as the marker for "not present". With a marker such as -1, a real 0 can still be
	 * merged. With the default marker 0, a count that really is 0 looks missing and is never
	 * copied by mergeInto.
	 */
	private final int defaultValue;
	private int notifications;
	private int notificationsNew;
	private int guests;
	private int guestsNew;
	private int favsMe;
	private int favsMeNew;
	private int presents;
	private int presentsNew;
	private int likers;
	private int likersNew;
	private int encMatches;
	private int encMatchesNew;
	private int encLikes;
	private int encLikesNew;
	private long timestamp;

	public Counters() {
		this(0);
	}

	public Counters(final int defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public void parseXml(final Element el) {
		// Unlike the counts, the timestamp has no defaultValue fallback.
		timestamp = XmlHelper.getLongAttribute(el, "ts");
		notifications = XmlHelper.getIntAttributeOrDefault(el, "notifications", defaultValue);
		notificationsNew = XmlHelper.getIntAttributeOrDefault(el, "notificationsNew", defaultValue);
		guests = XmlHelper.getIntAttributeOrDefault(el, "guests", defaultValue);
		guestsNew = XmlHelper.getIntAttributeOrDefault(el, "guestsNew", defaultValue);
		favsMe = XmlHelper.getIntAttributeOrDefault(el, "favsMe", defaultValue);
		favsMeNew = XmlHelper.getIntAttributeOrDefault(el, "favsMeNew", defaultValue);
		presents = XmlHelper.getIntAttributeOrDefault(el, "presents", defaultValue);
		presentsNew = XmlHelper.getIntAttributeOrDefault(el, "presentsNew", defaultValue);
		likers = XmlHelper.getIntAttributeOrDefault(el, "likers", defaultValue);
		likersNew = XmlHelper.getIntAttributeOrDefault(el, "likersNew", defaultValue);
		encMatches = XmlHelper.getIntAttributeOrDefault(el, "encMatches", defaultValue);
		encMatchesNew = XmlHelper.getIntAttributeOrDefault(el, "encMatchesNew", defaultValue);
		encLikes = XmlHelper.getIntAttributeOrDefault(el, "encLikes", defaultValue);
		encLikesNew = XmlHelper.getIntAttributeOrDefault(el, "encLikesNew", defaultValue);
	}

	@Override
	public void parseJson(final JSONObject ob) {
		// optLong returns 0 when "@ts" is missing, so such a snapshot sorts before any stamped
		// one.
		timestamp = ob.optLong("@ts");
		notifications = ob.optInt("@notifications", defaultValue);
		notificationsNew = ob.optInt("@notificationsNew", defaultValue);
		guests = ob.optInt("@guests", defaultValue);
		guestsNew = ob.optInt("@guestsNew", defaultValue);
		favsMe = ob.optInt("@favsMe", defaultValue);
		favsMeNew = ob.optInt("@favsMeNew", defaultValue);
		presents = ob.optInt("@presents", defaultValue);
		presentsNew = ob.optInt("@presentsNew", defaultValue);
		likers = ob.optInt("@likers", defaultValue);
		likersNew = ob.optInt("@likersNew", defaultValue);
		encMatches = ob.optInt("@encMatches", defaultValue);
		encMatchesNew = ob.optInt("@encMatchesNew", defaultValue);
		encLikes = ob.optInt("@encLikes", defaultValue);
		encLikesNew = ob.optInt("@encLikesNew", defaultValue);
	}

	@Override
	public int compareTo(final Object obj) {
		// The raw Comparable takes Object, so comparing with anything other than a Counters throws
		// ClassCastException.
		return compareTimestamp((Counters) obj);
	}

	public int compareTimestamp(final Counters obj) {
		// Long.compare avoids the overflow that subtracting two long timestamps and narrowing the
		// result to int could cause.
		return Long.compare(timestamp, obj.timestamp);
	}

	@Override
	public Counters newInstance() {
		// Passes on defaultValue so that instances created from this prototype use the same "not
		// present" marker.
		return new Counters(defaultValue);
	}

	public int getEncLikes() {
		return encLikes;
	}

	public int getEncLikesNew() {
		return encLikesNew;
	}

	public int getEncMatches() {
		return encMatches;
	}

	public int getEncMatchesNew() {
		return encMatchesNew;
	}

	public int getFavsMe() {
		return favsMe;
	}

	public int getFavsMeNew() {
		return favsMeNew;
	}

	public int getGuests() {
		return guests;
	}

	public int getGuestsNew() {
		return guestsNew;
	}

	public int getLikers() {
		return likers;
	}

	public int getLikersNew() {
		return likersNew;
	}

	/**
	 * Copies all non-default values of these counters into the target.
	 *
	 * @param to counters to merge this instance into
	 * @return true if non-default values were copied
	 */
	public boolean mergeInto(final Counters to) {
		// Each field is checked separately against defaultValue, and the timestamp is never
		// copied, so the target keeps its own. Example with defaultValue 0: if only guests=5 and
		// likersNew=2 were sent, only those two are written to the target and the method returns
		// true. If nothing was sent, the target is untouched and the method returns false.
		boolean hasNews = false;
		if (notifications != defaultValue) {
			to.notifications = notifications;
			hasNews = true;
		}
		if (notificationsNew != defaultValue) {
			to.notificationsNew = notificationsNew;
			hasNews = true;
		}
		if (guests != defaultValue) {
			to.guests = guests;
			hasNews = true;
		}
		if (guestsNew != defaultValue) {
			to.guestsNew = guestsNew;
			hasNews = true;
		}
		if (favsMe != defaultValue) {
			to.favsMe = favsMe;
			hasNews = true;
		}
		if (favsMeNew != defaultValue) {
			to.favsMeNew = favsMeNew;
			hasNews = true;
		}
		if (presents != defaultValue) {
			to.presents = presents;
			hasNews = true;
		}
		if (presentsNew != defaultValue) {
			to.presentsNew = presentsNew;
			hasNews = true;
		}
		if (likers != defaultValue) {
			to.likers = likers;
			hasNews = true;
		}
		if (likersNew != defaultValue) {
			to.likersNew = likersNew;
			hasNews = true;
		}
		if (encMatches != defaultValue) {
			to.encMatches = encMatches;
			hasNews = true;
		}
		if (encMatchesNew != defaultValue) {
			to.encMatchesNew = encMatchesNew;
			hasNews = true;
		}
		if (encLikes != defaultValue) {
			to.encLikes = encLikes;
			hasNews = true;
		}
		if (encLikesNew != defaultValue) {
			to.encLikesNew = encLikesNew;
			hasNews = true;
		}
		return hasNews;
	}
}
