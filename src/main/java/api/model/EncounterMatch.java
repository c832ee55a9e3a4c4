/*
 * Holds one encounter match, with its dates, gender, id and matched user, filled from either an
 * XML element or a JSON object whose @-prefixed keys stand for XML attributes. Both parsers read
 * the same fields in the same order and use the client-wide date formatter.
 */
package api.model;

import api.ApiClient;
import api.DateFormatter;
import api.Gender;
import json.JsonHelper;
import json.JsonParsable;
import xml.XmlHelper;
import xml.XmlParsable;

import java.util.Date;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class EncounterMatch implements XmlParsable, JsonParsable {
    private Date date;
    private UserProfile user;
    private Gender gender;
    private Date openDate;
    private int matchId;

    @Override
    public void parseXml(Element source) {
        DateFormatter format = ApiClient.dateTimeFormat;
        this.date = XmlHelper.getDateAttribute(source, "date", format);
        // Gender arrives as a numeric id that Gender.fromId maps to a constant.
        this.gender = Gender.fromId(XmlHelper.getIntAttribute(source, "gender"));
        this.openDate = XmlHelper.getDateAttribute(source, "openDate", format);
        this.matchId = XmlHelper.getIntAttribute(source, "matchId");
        // The user is parsed only when the child exists, so getUser can return null.
        Element element = XmlHelper.getChild(source, "user");
        if (element != null) {
            this.user = new UserProfile();
            this.user.parseXml(element);
        }
    }

    @Override
    public void parseJson(JSONObject source) {
        DateFormatter format = ApiClient.dateTimeFormat;
        this.date = JsonHelper.parseDate(source, "@date", format);
        // optInt yields 0 for a missing @gender or @matchId, so 0 is what Gender.fromId receives
        // and what getMatchId returns.
        this.gender = Gender.fromId(source.optInt("@gender"));
        this.openDate = JsonHelper.parseDate(source, "@openDate", format);
        this.matchId = source.optInt("@matchId");
        JSONObject object = source.optJSONObject("user");
        if (object != null) {
            this.user = new UserProfile();
            this.user.parseJson(object);
        }
    }

    @Override
    public EncounterMatch newInstance() {
        return new EncounterMatch();
    }

    public EncounterMatch() {
    }

    public Date getDate() {
        return this.date;
    }

    public Gender getGender() {
        return this.gender;
    }

    public int getMatchId() {
        return this.matchId;
    }

    public Date getOpenDate() {
        return this.openDate;
    }

    public UserProfile getUser() {
        return this.user;
    }
}
