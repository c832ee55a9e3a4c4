/*
 * Holds one guestbook entry, with an id, time, author profile and text, read from a JSON object or
 * built from a profile and text.
 */
package api.model;

import api.ApiClient;
import json.JsonHelper;
import json.JsonParsable;

import java.util.Date;

import org.json.JSONObject;

public class GuestbookEntry implements JsonParsable {
    private long id;
    private Date time;
    private UserProfile user;
    private String text;

    @Override
    public void parseJson(JSONObject source) {
        this.id = source.optLong("@id");
        this.time = JsonHelper.parseDate(source, "@time", ApiClient.dateTimeFormat);
        // The profile is created before parsing, so getUser is non-null after parseJson even when
        // the user key is absent.
        this.user = new UserProfile();
        JsonHelper.parseObject(source, "user", this.user);
        this.text = source.optString("text");
    }

    @Override
    public GuestbookEntry newInstance() {
        return new GuestbookEntry();
    }

    public GuestbookEntry() {
    }

    /**
     * Entries built this way have id 0 and a null time.
     */
    public GuestbookEntry(UserProfile user, String text) {
        this.user = user;
        this.text = text;
    }

    public long getId() {
        return this.id;
    }

    public String getText() {
        return this.text;
    }

    public Date getTime() {
        return this.time;
    }

    public UserProfile getUser() {
        return this.user;
    }
}
