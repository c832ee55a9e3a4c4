package app.response;

import org.json.JSONObject;

import api.Response;

public class VoteResultResponse extends Response {

    private String voteMessage;

    public String getVoteMessage() {
        return voteMessage;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONObject voteResultElem = jsonRoot.optJSONObject("voteResult");
        if (voteResultElem != null) {
            // voteMessage is set only when a voteResult object is present. Otherwise it keeps its
            // previous value.
            voteMessage = voteResultElem.optString("message");
        }
    }
}
