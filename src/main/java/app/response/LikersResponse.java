/*
 * Parses the user entries under a likers object, located with findObject, into the inherited items
 * list as UserProfile objects.
 */
package app.response;

import java.util.ArrayList;

import org.json.JSONObject;

import api.Item;
import json.JsonHelper;
import api.model.UserProfile;

public class LikersResponse extends Item {

    @Override
    public void parseJson(JSONObject jsonRoot) {
        JSONObject likersElem = findObject(jsonRoot, "likers");
        items = new ArrayList();
        JsonHelper.parseList(likersElem, "user", items, new UserProfile());
    }
}
