/*
 * Parses the gifts a user has received, found under userGifts with findObject, into the inherited
 * items list as GiftMessage objects.
 */
package app.response;

import java.util.ArrayList;

import org.json.JSONObject;

import api.Item;
import json.JsonHelper;
import api.model.GiftMessage;

public class UserGiftsResponse extends Item {

    @Override
    public void parseJson(JSONObject jsonRoot) {
        JSONObject gifts = findObject(jsonRoot, "userGifts");
        items = new ArrayList();
        JsonHelper.parseList(gifts, "gift", items, new GiftMessage());
    }
}
