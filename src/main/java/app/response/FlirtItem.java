/*
 * Parses a flirt listing from JSON. Users under users go into the inherited items list, and rating
 * separators go into their own list. A ratingList object supplies the first-place points and its
 * users for ratingUsers.
 */
package app.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.Item;
import json.JsonHelper;
import json.JsonParsable;
import api.model.UserProfile;

public class FlirtItem extends Item {
    
    /**
     * A labelled marker in the rating list; instances are ordered by globalIndex.
     */
    public static class RatingSeparator implements JsonParsable, Comparable {

        private String text;
        private int globalIndex;

        @Override
        public RatingSeparator newInstance() {
            return new RatingSeparator();
        }

        @Override
        public void parseJson(JSONObject jsonRoot) {
            this.text = jsonRoot.optString("@text");
            this.globalIndex = jsonRoot.optInt("@globalIndex");
        }

        @Override
        public int compareTo(Object another) {
            return compareIndex((RatingSeparator) another);
        }

        /**
         * Returns the signed difference of the two indexes, negative when this separator comes
         * first. For example, indexes 3 and 7 give -4, so a sort puts 3 first.
         */
        public int compareIndex(FlirtItem.RatingSeparator rs) {
            return this.globalIndex - rs.globalIndex;
        }
    }

    private int firstPlacePoints;
    private List ratingUsers;
    private List separators;

    @Override
    public void parseJson(JSONObject jsonRoot) {
        JSONObject usersElem = findObject(jsonRoot, "users");
        this.items = new ArrayList();
        JsonHelper.parseList(usersElem, "user", this.items, new UserProfile());

        JSONArray separatorsArr = JsonHelper.getNestedArray(jsonRoot, "separators", "separator");
        // separators and ratingUsers stay null when their JSON parts are missing, while items is
        // replaced with a new list on every parse.
        if (separatorsArr != null) {
            separators = new ArrayList();
            JsonHelper.parseArray(separatorsArr, separators, new FlirtItem.RatingSeparator());
        }
        JSONObject ratingListElem = jsonRoot.optJSONObject("ratingList");
        if (ratingListElem != null) {
            this.firstPlacePoints = ratingListElem.optInt("@firstPlacePoints");
            ratingUsers = new ArrayList();
            JsonHelper.parseList(ratingListElem, "user", ratingUsers, new UserProfile());
        }
    }

}
