/*
 * Parses the user entries under a favourites object, located with findObject, into the inherited
 * items list as UserProfile objects.
 */
package app.response;

import java.util.ArrayList;

import org.json.JSONObject;

import api.Item;
import json.JsonHelper;
import api.model.UserProfile;

public class FavouritesResponse extends Item {

    @Override
    public void parseJson(JSONObject jsonRoot) {
        JSONObject favourites = findObject(jsonRoot, "favourites");
        items = new ArrayList();
        JsonHelper.parseList(favourites, "user", items, new UserProfile());
    }
}
