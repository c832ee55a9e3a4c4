/*
 * Parses the users who voted, found as the user array under voteList in a JSON reply, into a list
 * of UserProfile.
 */
package app.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.Response;
import json.JsonHelper;
import api.model.UserProfile;

public class VoteListResponse extends Response {

    private List voters;

    public List getVoters() {
        return voters;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONArray jsonVoters = JsonHelper.getNestedArray(jsonRoot, "voteList", "user");

        // voters stays null when the array is absent.
        if (jsonVoters != null) {
            voters = new ArrayList();
            JsonHelper.parseArray(jsonVoters, voters, new UserProfile());
        }
    }
}
