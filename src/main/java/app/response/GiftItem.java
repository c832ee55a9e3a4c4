/*
 * Parses the gifts on offer from JSON into the inherited items list. Each gift becomes a
 * GiftOption holding its point cost, id and two image URLs.
 */
package app.response;

import java.util.ArrayList;

import org.json.JSONObject;

import api.Item;
import json.JsonHelper;
import json.JsonParsable;

public class GiftItem extends Item {

    /**
     * Also used by MessagesResponse to hold a single proposed gift.
     */
    public static class GiftOption implements JsonParsable {

        private int costInPoints;
        private long id;
        private String largeUrl;
        private String smallUrl;

        public int getCostInPoints() {
            return costInPoints;
        }

        public long getId() {
            return id;
        }

        public String getLargeUrl() {
            return largeUrl;
        }

        public String getSmallUrl() {
            return smallUrl;
        }

        @Override
        public void parseJson(JSONObject jsonRoot) {
            // Missing attributes fall back to the org.json defaults: zero for cost and id, and an
            // empty string for the URLs.
            this.costInPoints = jsonRoot.optInt("@costInPoints");
            this.id = jsonRoot.optLong("@id");
            this.smallUrl = jsonRoot.optString("@smallUrl");
            this.largeUrl = jsonRoot.optString("@largeUrl");
        }

        @Override
        public GiftOption newInstance() {
            return new GiftOption();
        }
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        JSONObject giftsElem = findObject(jsonRoot, "gifts");
        items = new ArrayList();
        JsonHelper.parseList(giftsElem, "gift", items, new GiftOption());
    }


}
