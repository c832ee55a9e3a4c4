/*
 * Models a wish with an id, a type, an expiry time and an owning user, filled from XML or JSON.
 * The numeric type code is mapped to a WishDraft constant. A nested owner element or object, when
 * present, is parsed into a new UserProfile by the same format's parser.
 */
package api.model;

import api.ApiClient;

import json.JsonHelper;
import json.JsonParsable;

import xml.XmlHelper;
import xml.XmlParsable;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class Wish implements JsonParsable, XmlParsable, Serializable {
	/**
	 * id желания
	 */
	private long id;

	/**
	 * владелец желания
	 */
	private UserProfile owner;

	/**
	 * тип желания
	 */
	private WishDraft type;

	/**
	 * действительно до
	 */
	private Date validThru;

	public Wish() {
	}

	@Override
	public void parseXml(Element element) {
		id = XmlHelper.getLong(element, "id");
		// An unknown code makes fromValue return null, so type can be null after parsing.
		type = WishDraft.fromValue(XmlHelper.getInt(element, "type"));
		validThru = XmlHelper.getDate(element, "validThru", ApiClient.dateTimeFormat);

		Element owner = XmlHelper.getChild(element, "owner");

		// Without an owner child, the previous owner reference is kept.
		if (owner != null) {
			this.owner = new UserProfile();
			this.owner.parseXml(owner);
		}
	}

	@Override
	public void parseJson(JSONObject json) {
		id = json.optLong("@id");
		type = WishDraft.fromValue(json.optInt("@type"));
		validThru = JsonHelper.parseDate(json, "@validThru", ApiClient.dateTimeFormat);

		JSONObject owner = json.optJSONObject("owner");

		if (owner != null) {
			this.owner = new UserProfile();
			this.owner.parseJson(owner);
		}
	}

	@Override
	public Wish newInstance() {
		return new Wish();
	}

	public long getId() {
		return id;
	}

	public UserProfile getOwner() {
		return owner;
	}

	public WishDraft getType() {
		return type;
	}

	public WishDraft getDraft() {
		return getType();
	}

	public Date getValidThru() {
		return validThru;
	}

	public static enum WishDraft {
		EAT(1),
		MUSIC(2),
		MOVIE(3),
		DRINK(4),
		WALK(5);

		private final int value;
		/**
		 * limit and usage are mutable fields on shared enum constants. A value set through
		 * setLimit or setUsage is seen wherever that constant is used in the process.
		 */
		private int limit;
		private int usage;

		WishDraft(int value) {
			this.value = value;
		}

		public static WishDraft fromValue(int value) {
			// Scans the five constants in order: 4 returns DRINK, while 0 or 6 returns null.
			for (WishDraft draft: values()) {
				if (draft.value == value) {
					return draft;
				}
			}

			return null;
		}

		public int getValue() {
			return value;
		}

		public int getLimit() {
			return limit;
		}

		public int getUsage() {
			return usage;
		}

		public int getTitleRes() {
			return getUsage();
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		public void setUsage(int usage) {
			this.usage = usage;
		}
	}

	public Wish(WishDraft type, Date validThru) {
		this.type = type;
		this.validThru = validThru;
	}
}
