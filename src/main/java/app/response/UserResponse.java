/*
 * Parses a user profile from the user child of either an XML or a JSON reply into one UserProfile,
 * after the base Response parsing.
 */
package app.response;

import org.json.JSONObject;
import org.w3c.dom.Element;

import api.Response;
import json.JsonHelper;
import api.model.UserProfile;
import xml.XmlHelper;

public class UserResponse extends Response {

    private UserProfile user;

    /**
     * User profile data
     */
    public UserProfile getUser() {
        return user;
    }

    /**
     * The no-argument constructor supplies a new profile. The other constructor takes one from the
     * caller, and either parser then fills that object in place.
     */
    public UserResponse() {
        this.user = new UserProfile();
    }
    
    @Override
    public void parseXml(Element root) {
        super.parseXml(root);

        XmlHelper.parseChild(root, "user", this.user);
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JsonHelper.parseChild(jsonRoot, "user", this.user);
    }

    public UserResponse(UserProfile user) {
        this.user = user;
    }
}
