/*
 * Holds what the app knows about one user: identity, looks, counters, access flags, photo lists,
 * tariff and extended profile fields. parseXml fills it from an element whose scalars are
 * attributes, and parseJson from an object whose attribute keys carry an "@" prefix. Both parsers
 * follow the same order and use the same fallbacks for interestedIn and newMessagesCount. Nested
 * TariffPlan, DetailSection, DetailField and Image objects parse themselves. Getters such as
 * getPhotosCount, getAge and getTitle derive or cache values from the parsed state, while setters
 * and small mutators change local state between parses.
 */
package api.model;

import android.text.TextUtils;

import api.ApiClient;
import api.Ethnicity;
import api.Gender;
import api.OnlineStatus;

import json.JsonHelper;
import json.JsonParsable;

import com.zennerel.backend.models.Image;

import xml.XmlHelper;
import xml.XmlParsable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserProfile implements JsonParsable, XmlParsable, Serializable {
	private long userId;

	private String name;
	/**
	 * These defaults hold only until a parse or setter runs. Both parsers always overwrite gender
	 * through Gender.fromId.
	 */
	private Gender gender = Gender.WOMAN;
	private boolean verified;
	private boolean premium;

	/**
	 * preferred gender
	 */
	private Gender interestedIn = Gender.BOTH;

	private String avatarUrl;
	private String bigAvatarUrl;
	private String location;
	/**
	 * Stored as whole units: both parsers cast the received number to long, dropping any fraction.
	 */
	private long distance;

	/**
	 * -1 means the age has not been worked out yet. Once getAge fills it, every later call reuses
	 * the stored value.
	 */
	private int cachedAge = -1;
	/**
	 * getTitle builds this from name and age on first use and then reuses it.
	 */
	private String cachedTitle;

	private Date birthday;
	private int height;
	private String aboutMe;
	private OnlineStatus onlineStatus = OnlineStatus.OFFLINE;
	private Date lastVisit;
	private boolean viewGuests;
	private boolean viewWhoFavMe;
	private boolean viewWhoLikesMe;
	private boolean viewLikers;
	private boolean myFavourite;
	private Date addTime;
	private int totalMessages;
	private int newMessagesCount;
	private Date lastMessage;
	private String statusText;
	private Date statusDate;
	/**
	 * Raw list of Image objects. It stays null until a parse finds a photos container or addPhoto
	 * or getPhotos creates it.
	 */
	private List photos;
	/**
	 * Being transient, this counter is not serialized and reads back as 0 after deserialization.
	 * Only setPendingCount and addPendingCount change it.
	 */
	private transient int pendingCount;
	private int photosCount;
	/**
	 * Only parseJson fills this list; parseXml never touches it.
	 */
	private List gifts;
	private int giftsCount;
	private int rating;
	private Ethnicity ethnicity;

	private TariffPlan tariffPlan;

	private List extendedProfileFields;
	private String profileVersion;
	/**
	 * Held in the reverse of the received order, and addDeletedPhoto inserts new items at the
	 * front.
	 */
	private List deletedPhotos;

	private boolean favourite;
	private boolean inBlackList;

	private float voteRating;
	private int voteCount;
	private int currentVote;

	/**
	 * Any value above zero means the badge shows, as hasLookAtMeBadge checks.
	 */
	private int lookAtMeBadge;

	private boolean liked;
	private int likesCount;
	private int guestsCount;
	private int favsMeCount;
	private int likersCount;

	public UserProfile() {
	}

	/**
	 * Maps the numeric code under the given key through Gender.fromId. It is used for gender only,
	 * while interestedIn is resolved by name.
	 */
	private Gender parseGenderJson(JSONObject json, String key) {
		return Gender.fromId(json.optInt(key));
	}

	private Gender parseGenderXml(Element xml, String key) {
		return Gender.fromId(XmlHelper.getInt(xml, key));
	}

	public String getName() {
		return name;
	}

	public int getNewMessagesCount() {
		return newMessagesCount;
	}

	public int getFavsMeCount() {
		return favsMeCount;
	}

	public int getGuestsCount() {
		return guestsCount;
	}

	public int getLikersCount() {
		return likersCount;
	}

	public OnlineStatus getOnlineStatus() {
		return onlineStatus;
	}

	/**
	 * Creates and stores an empty list on first call, so callers can add to the returned list
	 * directly.
	 */
	public List getPhotos() {
		if (photos == null) {
			photos = new ArrayList();
		}
		return photos;
	}

	/**
	 * Prefers the real list size when photos are loaded: a list of 3 returns 3 even if photosCount
	 * is 10. A null or empty list falls back to photosCount.
	 */
	public int getPhotosCount() {
		if (photos != null) {
			int size = photos.size();
			if (size > 0) {
				return size;
			}
		}

		return photosCount;
	}

	public int getRating() {
		return rating;
	}

	public String getStatusText() {
		return statusText;
	}
	public String getStatus() {
		return getStatusText();
	}

	public TariffPlan getTariffPlan() {
		return tariffPlan;
	}

	/** The ad-free tariff (admobTariff) is active. */
	public boolean isAdFree() {
		// A null tariffPlan, as on a profile where no tariff element or object was ever parsed,
		// gives false.
		return tariffPlan != null && tariffPlan.isActive() && tariffPlan.isAdmobTariff();
	}

	public float getVoteRating() {
		return voteRating;
	}

	public void incrementGiftsCount() {
		giftsCount++;
	}

	/**
	 * Adds n to the pending counter, so a negative n lowers it.
	 */
	public void addPendingCount(int n) {
		pendingCount += n;
	}

	public boolean hasNoLocation() {
		// Only null or that exact marker text count as no location. An empty string, which
		// parseJson stores for a missing key, counts as having one.
		return location == null || "<N/A>".equals(location);
	}

	public boolean isFavourite() {
		return favourite;
	}

	public boolean isInBlackList() {
		return inBlackList;
	}
	public boolean isBlocked() {
		return isInBlackList();
	}

	public boolean isLiked() {
		return liked;
	}

	public boolean isMan() {
		return gender == Gender.MAN;
	}

	public boolean isMyFavourite() {
		return myFavourite;
	}

	public boolean isVerified() {
		return verified;
	}

	public boolean isPremium() {
		return premium;
	}

	public boolean isViewGuests() {
		return viewGuests;
	}

	public boolean isViewLikers() {
		return viewLikers;
	}

	public boolean isViewWhoFavMe() {
		return viewWhoFavMe;
	}

	public boolean isViewWhoLikesMe() {
		return viewWhoLikesMe;
	}

	/**
	 * Overwrites every scalar field on each call. Status, photos, tariff, extended profile, likes,
	 * counters and deleted photos change only when their child element exists, so a reused
	 * instance keeps those from an earlier parse.
	 */
	@Override
	public void parseXml(Element xml) {
		userId = XmlHelper.getLong(xml, "userId");
		name = xml.getAttribute("name");
		gender = parseGenderXml(xml, "gender");

		String interestedInName = xml.getAttribute("interestedIn");

		// fall back to a child element when the attribute is absent
		if (interestedInName == null || interestedInName.length() == 0) {
			interestedInName = XmlHelper.getChildText(xml, "interestedIn");
		}

		// With no name in the attribute or the child, interestedIn comes from gender: MAN gives
		// WOMAN, WOMAN gives MAN, and anything else gives BOTH.
		if (interestedInName != null && interestedInName.length() > 0) {
			interestedIn = Gender.fromName(interestedInName);
		} else {
			if (gender == Gender.MAN) {
				interestedIn = Gender.WOMAN;
			} else if (gender == Gender.WOMAN) {
				interestedIn = Gender.MAN;
			} else {
				interestedIn = Gender.BOTH;
			}
		}

		avatarUrl = xml.getAttribute("avatarUrl");
		bigAvatarUrl = xml.getAttribute("bigAvatarUrl");
		location = xml.getAttribute("location");
		// The double from XmlHelper.getDouble is truncated by the cast, so 12.8 becomes 12.
		distance = (long) XmlHelper.getDouble(xml, "distance");
		birthday = XmlHelper.getDate(xml, "birthday", ApiClient.dateFormat);
		height = XmlHelper.getInt(xml, "height");
		aboutMe = xml.getAttribute("aboutMe");
		onlineStatus = OnlineStatus.fromValue(xml.getAttribute("onlineStatus"));
		lastVisit = XmlHelper.getDate(xml, "lastVisit", ApiClient.dateTimeFormat);
		viewGuests = XmlHelper.getBoolean(xml, "viewGuests");
		viewWhoFavMe = XmlHelper.getBoolean(xml, "viewWhoFavMe");
		viewWhoLikesMe = XmlHelper.getBoolean(xml, "viewWhoLikesMe");
		viewLikers = XmlHelper.getBoolean(xml, "viewLikers");
		myFavourite = XmlHelper.getBoolean(xml, "myFavourite");
		addTime = XmlHelper.getDate(xml, "addTime", ApiClient.dateTimeFormat);
		totalMessages = XmlHelper.getInt(xml, "totalMessages");

		newMessagesCount = XmlHelper.getInt(xml, "newMessagesCount");

		// Only a zero count triggers the fallback to "newMessages", so a non-zero
		// "newMessagesCount" always wins.
		if (newMessagesCount == 0) {
			newMessagesCount = XmlHelper.getInt(xml, "newMessages");
		}

		lastMessage = XmlHelper.getDate(xml, "lastMessage", ApiClient.dateTimeFormat);
		premium = XmlHelper.getBoolean(xml, "premium");

		Element status = XmlHelper.getChild(xml, "status");

		// statusText is the value of the element's first child node, and statusDate is an
		// attribute on the same element. Without children, both keep their previous values.
		if (status != null && status.hasChildNodes()) {
			statusText = status.getFirstChild().getNodeValue();
			statusDate = XmlHelper.getDate(status, "date", ApiClient.dateTimeFormat);
		}

		// загружаем фотографии
		Node photos = XmlHelper.getChild(xml, "photos");

		if (photos != null) {
			// A fresh list replaces any earlier one. Whitespace text and other non-element nodes
			// between entries are skipped, so each Image comes from a child element.
			this.photos = new ArrayList();
			NodeList list = photos.getChildNodes();

			for (int i = 0; i < list.getLength(); ++i) {
				Node node = list.item(i);

				if (node.getNodeType() != Element.ELEMENT_NODE) {
					continue;
				}

				Image image = new Image();
				image.parseXml((Element) node);
				this.photos.add(image);
			}
		}

		// Read separately from the list; getPhotosCount uses it only when no photos are loaded.
		photosCount = XmlHelper.getInt(xml, "photosCount");

		giftsCount = XmlHelper.getInt(xml, "giftsCount");
		rating = XmlHelper.getInt(xml, "rating");
		inBlackList = XmlHelper.getBoolean(xml, "inBlackList");

		ethnicity = Ethnicity.fromCode(XmlHelper.getInt(xml, "ethnicity"));

		lookAtMeBadge = XmlHelper.getInt(xml, "lookAtMeBadge");

		String voteRated = xml.getAttribute("voteRating");

		// DOM getAttribute returns an empty string, not null, for a missing attribute. That case
		// reaches parseFloat, throws NumberFormatException and leaves voteRating unchanged.
		if (voteRated != null) {
			try {
				voteRating = Float.parseFloat(voteRated);
			} catch (NumberFormatException e) {
				// keep the previous rating
			}

		}

		voteCount = XmlHelper.getInt(xml, "voteCount");
		currentVote = XmlHelper.getInt(xml, "currentVote");

		// tariff plan
		Element tariff = XmlHelper.getChild(xml, "tariffPlan");

		if (tariff != null) {
			// A new TariffPlan replaces the old one only when the element exists. Otherwise the
			// earlier plan stays.
			tariffPlan = new TariffPlan();
			tariffPlan.parseXml(tariff);
		}

		// extended profile
		Element extendedProfile = XmlHelper.getChild(xml, "extendedProfile");

		if (extendedProfile != null) {
			profileVersion = extendedProfile.getAttribute("version");
			// Once extendedProfile exists, the XML path always builds this list, even when it has
			// no field entries.
			extendedProfileFields = new ArrayList();
			XmlHelper.parseList(extendedProfile, "field", extendedProfileFields, new DetailSection());
		}

		// likes
		Element likes = XmlHelper.getChild(xml, "likes");

		if (likes != null) {
			likesCount = XmlHelper.getInt(likes, "count");
			liked = XmlHelper.getBoolean(likes, "liked");
		}

		// counters
		Element counters = XmlHelper.getChild(xml, "counters");

		if (counters != null) {
			guestsCount = XmlHelper.getInt(counters, "guests");
			favsMeCount = XmlHelper.getInt(counters, "favsMe");
			likersCount = XmlHelper.getInt(counters, "likers");
		}

		// deleted photos
		Node deletedPhotos = XmlHelper.getChild(xml, "deletedPhotos");

		if (deletedPhotos != null) {
			this.deletedPhotos = new ArrayList();
			NodeList list = deletedPhotos.getChildNodes();

			for (int i = 0; i < list.getLength(); ++i) {
				Node node = list.item(i);

				if (node.getNodeType() != Element.ELEMENT_NODE) {
					continue;
				}

				Image image = new Image();
				image.parseXml((Element) node);
				this.deletedPhotos.add(image);
			}

			// Reversing puts the last received photo at index 0, the same end where
			// addDeletedPhoto inserts. A list of 0 or 1 items needs no reversal.
			if (this.deletedPhotos.size() > 1) {
				Collections.reverse(this.deletedPhotos);
			}
		}
	}

	public boolean hasLookAtMeBadge() {
		return lookAtMeBadge > 0;
	}

	/**
	 * Mirrors parseXml step for step. It reads attribute values from "@"-prefixed keys and nested
	 * elements from plain keys, and also fills gifts. Missing keys give 0, false or empty strings
	 * through the opt* accessors.
	 */
	@Override
	public void parseJson(JSONObject json) {
		userId = json.optLong("@userId");
		name = json.optString("@name");
		gender = parseGenderJson(json, "@gender");

		// This two-argument optString returns null rather than an empty string for a missing key.
		// That lets the null check fall back to the unprefixed "interestedIn" key.
		String interestedInName = json.optString("@interestedIn", null);

		if (interestedInName == null) {
			interestedInName = json.optString("interestedIn", null);
		}

		interestedIn = Gender.fromName(interestedInName);

		// Applies the same gender-based default as parseXml whenever fromName yields null.
		if (interestedIn == null) {
			if (gender == Gender.MAN) {
				interestedIn = Gender.WOMAN;
			} else if (gender == Gender.WOMAN) {
				interestedIn = Gender.MAN;
			} else {
				interestedIn = Gender.BOTH;
			}
		}

		avatarUrl = json.optString("@avatarUrl");
		bigAvatarUrl = json.optString("@bigAvatarUrl");
		location = json.optString("@location");
		// optDouble gives NaN for a missing key, and casting NaN to long gives 0. A fraction is
		// truncated, so 12.8 becomes 12.
		distance = (long) json.optDouble("@distance");
		birthday = JsonHelper.parseDate(json, "@birthday", ApiClient.dateFormat);
		height = json.optInt("@height");
		aboutMe = json.optString("@aboutMe");
		onlineStatus = OnlineStatus.fromValue(json.optString("@onlineStatus"));
		lastVisit = JsonHelper.parseDate(json, "@lastVisit", ApiClient.dateTimeFormat);
		viewGuests = json.optBoolean("@viewGuests");
		viewWhoFavMe = json.optBoolean("@viewWhoFavMe");
		viewWhoLikesMe = json.optBoolean("@viewWhoLikesMe");
		viewLikers = json.optBoolean("@viewLikers");
		myFavourite = json.optBoolean("@myFavourite");
		addTime = JsonHelper.parseDate(json, "@addTime", ApiClient.dateTimeFormat);
		totalMessages = json.optInt("@totalMessages");

		newMessagesCount = json.optInt("@newMessagesCount");

		if (newMessagesCount == 0) {
			newMessagesCount = json.optInt("@newMessages");
		}

		lastMessage = JsonHelper.parseDate(json, "@lastMessage", ApiClient.dateTimeFormat);
		premium = json.optBoolean("@premium");

		JSONObject status = json.optJSONObject("status");

		if (status != null) {
			// "$" carries the status text and "@date" the date attribute, matching the XML
			// element's text and date attribute.
			statusText = status.optString("$");
			statusDate = JsonHelper.parseDate(status, "@date", ApiClient.dateTimeFormat);
		}

		// photos
		JSONArray photos = JsonHelper.getNestedArray(json, "photos", "photo");

		// getNestedArray looks for the "photo" array inside "photos". A null result leaves the
		// current list in place.
		if (photos != null) {
			this.photos = new ArrayList();
			JsonHelper.parseList(photos, this.photos, new Image());
		}

		// gifts
		JSONArray gifts = JsonHelper.getNestedArray(json, "gifts", "gift");

		if (gifts != null) {
			this.gifts = new ArrayList();
			// Each gift entry is parsed into a GiftMessage, using the passed instance as the
			// pattern.
			JsonHelper.parseList(gifts, this.gifts, new GiftMessage());
		}

		photosCount = json.optInt("@photosCount");
		giftsCount = json.optInt("@giftsCount");
		rating = json.optInt("@rating");
		inBlackList = json.optBoolean("@inBlackList");

		ethnicity = Ethnicity.fromCode(json.optInt("@ethnicity"));

		lookAtMeBadge = json.optInt("@lookAtMeBadge");

		// Unlike the XML path, a missing key gives null here and skips parsing. A non-numeric
		// string still reaches the catch and keeps the old rating.
		String voteRated = json.optString("@voteRating", null);

		if (voteRated != null) {
			try {
				voteRating = Float.parseFloat(voteRated);
			} catch (NumberFormatException e) {
				// keep the previous rating
			}
		}

		voteCount = json.optInt("@voteCount");
		currentVote = json.optInt("@currentVote");

		// tariff plan
		JSONObject tariff = json.optJSONObject("tariffPlan");

		if (tariff != null) {
			tariffPlan = new TariffPlan();
			tariffPlan.parseJson(tariff);
		}

		// extended profile
		JSONObject extendedProfile = json.optJSONObject("extendedProfile");

		if (extendedProfile != null) {
			profileVersion = extendedProfile.optString("@version");

			JSONArray list = JsonHelper.getArray(extendedProfile, "field");

			if (list != null) {
				// Unlike parseXml, the JSON path leaves the list null when there is no "field"
				// array.
				extendedProfileFields = new ArrayList();
				JsonHelper.parseList(list, extendedProfileFields, new DetailSection());
			}
		}

		// likes
		JSONObject likes = json.optJSONObject("likes");

		if (likes != null) {
			likesCount = likes.optInt("@count");
			liked = likes.optBoolean("@liked");
		}

		// counters
		JSONObject counters = json.optJSONObject("counters");

		if (counters != null) {
			guestsCount = counters.optInt("@guests");
			favsMeCount = counters.optInt("@favsMe");
			likersCount = counters.optInt("@likers");
		}

		// deleted photos
		JSONArray deletedPhotos = JsonHelper.getNestedArray(json, "deletedPhotos", "deletedPhoto");

		if (deletedPhotos != null) {
			this.deletedPhotos = new ArrayList();
			JsonHelper.parseList(deletedPhotos, this.deletedPhotos, new Image());

			// Same ordering rule as parseXml, so both formats leave deletedPhotos in the same
			// order.
			if (this.deletedPhotos.size() > 1) {
				Collections.reverse(this.deletedPhotos);
			}
		}
	}

	public void resetNewMessagesCount() {
		newMessagesCount = 0;
	}

	public void addDeletedPhoto(Image image) {
		if (deletedPhotos == null) {
			deletedPhotos = new ArrayList();
		}

		// Inserting at index 0 keeps the most recently added photo first.
		deletedPhotos.add(0, image);
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	/**
	 * Appends at the end, unlike addDeletedPhoto, which inserts at the front.
	 */
	public void addPhoto(Image image) {
		if (photos == null) {
			photos = new ArrayList();
		}

		photos.add(image);
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	@Override
	public UserProfile newInstance() {
		return new UserProfile();
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setInterestedIn(Gender interestedIn) {
		this.interestedIn = interestedIn;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	/**
	 * Returns -1 while birthday is null. Otherwise it subtracts the birth day, month index and
	 * year from today's date, and the YEAR field left over is the age in whole years.
	 */
	public int getAge() {
		if (cachedAge == -1 && birthday != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(birthday);

			int day = cal.get(Calendar.DAY_OF_MONTH);
			int month = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);

			cal.setTimeInMillis(System.currentTimeMillis());
			// Example: born on day 20, month index 5, checked on day 10, month index 8, thirty
			// years later. Minus 20 days lands in month index 7, minus 5 months gives index 2, and
			// minus the birth year leaves YEAR 30. A birthday not yet reached this year pushes the
			// month below zero and borrows one year.
			cal.add(Calendar.DAY_OF_MONTH, -day);
			cal.add(Calendar.MONTH, -month);
			cal.add(Calendar.YEAR, -year);

			cachedAge = cal.get(Calendar.YEAR);
		}

		return cachedAge;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * A name "X" with age 30 gives "X, 30". A null or empty name leaves the title null, and the
	 * build is tried again on the next call.
	 */
	public String getTitle() {
		if (cachedTitle == null && !TextUtils.isEmpty(name)) {
			cachedTitle = name + ", " + getAge();
		}

		return cachedTitle;
	}

	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	public void setMyFavourite(boolean myFavourite) {
		this.myFavourite = myFavourite;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public void setNewMessagesCount(int newMessagesCount) {
		this.newMessagesCount = newMessagesCount;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public void setViewGuests(boolean viewGuests) {
		this.viewGuests = viewGuests;
	}

	public void setViewLikers(boolean viewLikers) {
		this.viewLikers = viewLikers;
	}

	public void setViewWhoFavMe(boolean viewWhoFavMe) {
		this.viewWhoFavMe = viewWhoFavMe;
	}

	public void setViewWhoLikesMe(boolean viewWhoLikesMe) {
		this.viewWhoLikesMe = viewWhoLikesMe;
	}

	public void markLookAtMe() {
		// Raises the badge to at least 1 without lowering a larger value: 0 becomes 1, and 3 stays
		// 3.
		lookAtMeBadge = Math.max(1, lookAtMeBadge);
	}

	public void toggleBlackList() {
		// Flips the local flag only; isBlocked reads the same flag.
		inBlackList = !inBlackList;
	}

	public long getUserId() {
		return userId;
	}
	public long getContactId() {
		return getUserId();
	}

	public long getId() {
		return userId;
	}

	public Gender getGender() {
		return gender;
	}

	public Gender getInterestedIn() {
		return interestedIn;
	}

	public Date getLastVisit() {
		return lastVisit;
	}

	public String getLocation() {
		return location;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getBigAvatarUrl() {
		return bigAvatarUrl;
	}

	public Date getBirthday() {
		return birthday;
	}

	public List getDeletedPhotos() {
		return deletedPhotos;
	}

	public long getDistance() {
		return distance;
	}

	public List getExtendedProfileFields() {
		return extendedProfileFields;
	}

	public String getProfileVersion() {
		return profileVersion;
	}

	public List getGifts() {
		return gifts;
	}

	public int getGiftsCount() {
		return giftsCount;
	}

	public int getHeight() {
		return height;
	}

	public int getPendingCount() {
		return pendingCount;
	}

	/**
	 * Builds a profile holding only the id; every other field keeps its declared default.
	 */
	public UserProfile(long userId) {
		this.userId = userId;
	}

	/**
	 * Name and active flag of the user's tariff, read from the tariffPlan element or object.
	 * isAdFree needs the flag set and the name matched by isAdmobTariff.
	 */
	public static class TariffPlan implements JsonParsable, XmlParsable, Serializable {
		private String name;
		private boolean active;

		public TariffPlan() {
		}

		@Override
		public void parseXml(Element xml) {
			name = xml.getAttribute("name");
			active = XmlHelper.getBoolean(xml, "active");
		}

		@Override
		public void parseJson(JSONObject json) {
			name = json.optString("@name");
			active = json.optBoolean("@active");
		}

		@Override
		public TariffPlan newInstance() {
			return new TariffPlan();
		}

		public boolean isActive() {
			return active;
		}

		public boolean isAdmobTariff() {
			// The match ignores case, so "ADMOBTARIFF" also qualifies, and a null name gives
			// false.
			return "admobTariff".equalsIgnoreCase(name);
		}

		public void setActive(boolean active) {
			this.active = active;
		}
	}

	/**
	 * One extended-profile section with id, on flag, caption, a type string tested by the is*
	 * methods, and a list of DetailField values. getName returns the same value as getId.
	 */
	public static class DetailSection implements XmlParsable, JsonParsable, Serializable {
		private String id;
		private boolean on;
		private String caption;
		private String type;
		private List values;

		public DetailSection() {
		}

		@Override
		public void parseXml(Element xml) {
			id = xml.getAttribute("id");
			on = XmlHelper.getBoolean(xml, "on");
			caption = xml.getAttribute("caption");
			type = xml.getAttribute("type");
			// XML always builds the list, possibly empty. parseJson leaves it null when there is no
			// "value" array.
			values = new ArrayList();
			XmlHelper.parseList(xml, "value", values, new DetailField());
		}

		@Override
		public void parseJson(JSONObject json) {
			id = json.optString("@id");
			on = json.optBoolean("@on");
			caption = json.optString("@caption");
			type = json.optString("@type");

			// A missing "value" array leaves values as it was, which is null on a new instance.
			JSONArray list = JsonHelper.getArray(json, "value");

			if (list != null) {
				values = new ArrayList();
				JsonHelper.parseList(list, values, new DetailField());
			}
		}

		@Override
		public DetailSection newInstance() {
			return new DetailSection();
		}

		public String getCaption() {
			return caption;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return getId();
		}

		public List getValues() {
			return values;
		}

		/**
		 * Each type test is an exact, case-sensitive match. A type outside "check", "combo",
		 * "number" and "text" makes all four tests false.
		 */
		public boolean isCheck() {
			return "check".equals(type);
		}

		public boolean isCombo() {
			return "combo".equals(type);
		}

		public boolean isNumber() {
			return "number".equals(type);
		}

		public boolean isOn() {
			return on;
		}

		public boolean isText() {
			return "text".equals(type);
		}
	}

	/**
	 * One selectable value inside a DetailSection, with id, on flag and value text. getKey and
	 * isChecked return the same data as getId and isOn.
	 */
	public static class DetailField implements XmlParsable, JsonParsable, Serializable {
		private String id;
		private boolean on;
		private String value;

		public DetailField() {
		}

		@Override
		public void parseXml(Element xml) {
			id = xml.getAttribute("id");
			on = XmlHelper.getBoolean(xml, "on");
			value = xml.getAttribute("value");
		}

		@Override
		public void parseJson(JSONObject json) {
			id = json.optString("@id");
			on = json.optBoolean("@on");
			value = json.optString("@value");
		}

		@Override
		public DetailField newInstance() {
			return new DetailField();
		}

		public String getId() {
			return id;
		}

		public String getKey() {
			return getId();
		}

		public String getValue() {
			return value;
		}

		public boolean isOn() {
			return on;
		}

		public boolean isChecked() {
			return isOn();
		}

		/**
		 * setOn and setValue change only this local copy.
		 */
		public void setOn(boolean on) {
			this.on = on;
		}

		public void setValue(String v) {
			value = v;
		}
	}
}
