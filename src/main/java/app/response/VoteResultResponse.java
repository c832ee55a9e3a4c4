package app.response;

import org.json.JSONObject;

import api.Response;

public class VoteResultResponse extends Response {

    private String message2;

    public String getMessage2() {
        return message2;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONObject voteResultElem = jsonRoot.optJSONObject("voteResult");
        if (voteResultElem != null) {
            // message2 is set only when a voteResult object is present. Otherwise it keeps its
            // previous value.
            message2 = voteResultElem.optString("message");
        }
    }
}
