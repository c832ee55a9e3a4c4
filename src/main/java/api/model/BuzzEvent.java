/*
 * Parses one feed event from an XML element whose tag name decides its kind. The is... predicates
 * compare that name with the package constants. Date, distance, link and the nested user are read
 * for every kind. Then only the payload for the matching kind is read: photos, gifts or status.
 * The payload fields of the other kinds stay null.
 */
package api.model;

import com.zennerel.backend.models.Image;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

import api.ApiClient;
import xml.XmlParsable;
import xml.XmlHelper;

public class BuzzEvent implements XmlParsable {
	/*package*/ static final String BUZZ_REG = "buzzReg";
	/*package*/ static final String BUZZ_ADD_PHOTO = "buzzAddPhoto";
	/*package*/ static final String BUZZ_CHANGE_STATUS = "buzzChangeStatus";
	/*package*/ static final String BUZZ_SENT_GIFT = "buzzSentGift";
	/*package*/ static final String BUZZ_LOOK_AT_ME_LEADER = "buzzLookAtMeLeader";

	/**
	 * Set from the element's node name. For example, an element named buzzAddPhoto makes
	 * isAddPhoto true.
	 */
	private String kind;
	private UserProfile user;
	private long distance;
	private Date date;
	private String status;
	private List photos;
	private List gifts;
	private String gotoLink;

	@Override
	public void parseXml(final Element el) {
		kind = el.getNodeName();
		distance = XmlHelper.getLongAttribute(el, "distance");
		date = XmlHelper.getDateAttribute(el, "date", ApiClient.dateTimeFormat);
		// A UserProfile is created before parsing the child, so getUser is non-null after parseXml
		// even when there is no "user" child.
		user = new UserProfile();
		XmlHelper.parseChild(el, "user", user);
		gotoLink = XmlHelper.getChildText(el, "gotoLink");
		// groupSize is used only as the initial capacity of the list. A negative value would make
		// the ArrayList constructor throw IllegalArgumentException.
		int count = XmlHelper.getIntAttribute(el, "groupSize");
		if (isAddPhoto()) {
			photos = new ArrayList(count);
			XmlHelper.parseChildren(el, "photo", photos, new Image());
		} else if (isSentGift()) {
			gifts = new ArrayList(count);
			XmlHelper.parseChildren(el, "gift", gifts, new GiftMessage());
		} else if (isChangeStatus()) {
			// DOM getAttribute returns "" when the attribute is absent, so status is never null
			// for a change-status event.
			status = el.getAttribute("status");
		}
	}

	@Override
	public BuzzEvent newInstance() {
		return new BuzzEvent();
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Null unless the event is a sent-gift event, and likewise getPhotos for add-photo. Callers
	 * should check the kind before using either.
	 */
	public List getGifts() {
		return gifts;
	}

	public String getGotoLink() {
		return gotoLink;
	}

	public List getPhotos() {
		return photos;
	}

	public String getStatus() {
		return status;
	}

	public UserProfile getUser() {
		return user;
	}

	public boolean isAddPhoto() {
		return BUZZ_ADD_PHOTO.equals(kind);
	}

	public boolean isChangeStatus() {
		return BUZZ_CHANGE_STATUS.equals(kind);
	}

	public boolean isLookAtMeLeader() {
		return BUZZ_LOOK_AT_ME_LEADER.equals(kind);
	}

	public boolean isReg() {
		return BUZZ_REG.equals(kind);
	}

	public boolean isSentGift() {
		return BUZZ_SENT_GIFT.equals(kind);
	}
}
