/*
 * Parses the contact entries under a contacts object, located with findObject, into the inherited
 * items list as UserProfile objects.
 */
package app.response;

import java.util.ArrayList;

import org.json.JSONObject;

import api.Item;
import json.JsonHelper;
import api.model.UserProfile;

public class ContactsResponse extends Item {

    @Override
    public void parseJson(JSONObject jsonRoot) {
        JSONObject contacts = findObject(jsonRoot, "contacts");
        items = new ArrayList();
        JsonHelper.parseList(contacts, "contact", items, new UserProfile());
    }

}
