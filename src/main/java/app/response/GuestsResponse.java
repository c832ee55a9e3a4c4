/*
 * Parses a guest list from JSON into the inherited items list. Each guest becomes one GuestEntry
 * holding the visiting user, the visit date and a count.
 */
package app.response;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import api.ApiClient;
import api.Item;
import json.JsonHelper;
import json.JsonParsable;
import api.model.UserProfile;

public class GuestsResponse extends Item {

    static public class GuestEntry implements JsonParsable {
        private UserProfile guestUser;
        private Date date;
        /**
         * client-side only
         */
        private boolean viewed;
        private int count;

        public Date getDate() {
            return date;
        }

        public UserProfile getGuestUser() {
            return guestUser;
        }

        public boolean getViewed() {
            return viewed;
        }

        /**
         * parseJson never writes viewed, so it holds only what setViewed stored, false by default.
         */
        public void setViewed(boolean viewed) {
            this.viewed = viewed;
        }

        @Override
        public void parseJson(JSONObject jsonRoot) {
            // A new UserProfile is assigned before parseChild fills it, so guestUser is not null
            // after parseJson even without a user child.
            JsonHelper.parseChild(jsonRoot, "user", this.guestUser = new UserProfile());
            // Unlike most replies here, the keys of a guest entry carry no @ prefix.
            this.date = JsonHelper.getDate(jsonRoot, "date", ApiClient.dateTimeFormat);
            this.count = jsonRoot.optInt("count");
        }

        @Override
        public GuestEntry newInstance() {
            return new GuestEntry();
        }
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        JSONObject guests = findObject(jsonRoot, "guests");
        items = new ArrayList();
        JsonHelper.parseList(guests, "guest", items, new GuestEntry());
    }
}
