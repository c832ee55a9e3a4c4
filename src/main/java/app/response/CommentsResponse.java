/*
 * Parses the comment entries under a comments object, located with findObject, into the inherited
 * items list as GuestbookEntry objects.
 */
package app.response;

import java.util.ArrayList;

import org.json.JSONObject;

import api.Item;
import json.JsonHelper;
import api.model.GuestbookEntry;

public class CommentsResponse extends Item {

    @Override
    public void parseJson(JSONObject jsonRoot) {
        JSONObject comments = findObject(jsonRoot, "comments");
        items = new ArrayList();
        JsonHelper.parseList(comments, "comment", items, new GuestbookEntry());
    }

}
