/*
 * Parses a list of wishes, found as the wish array under wishes in a JSON reply, into Wish
 * objects.
 */
package app.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.Response;
import json.JsonHelper;
import api.model.Wish;

public class WishesResponse extends Response {

    private List wishes;

    public List getWishes() {
        return wishes;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        // The list is created before the lookup, so a reply with no wishes gives an empty list
        // rather than null.
        this.wishes = new ArrayList();
        JSONArray jsonWishes = JsonHelper.getNestedArray(jsonRoot, "wishes", "wish");

        if (jsonWishes != null) {
            JsonHelper.parseArray(jsonWishes, this.wishes, new Wish());
        }
    }
}
