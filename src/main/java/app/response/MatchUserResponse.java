/*
 * Adds the matched user to the balance data read by BalanceResponse. It fills the EncounterMatch
 * the caller supplied from matchUser, or creates one when null was passed.
 */
package app.response;

import org.json.JSONObject;

import api.model.EncounterMatch;

public class MatchUserResponse extends BalanceResponse {

    public MatchUserResponse(EncounterMatch matchUser) {
        this.matchUser = matchUser;
    }

    private EncounterMatch matchUser;

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONObject elem = jsonRoot.optJSONObject("matchUser");
        // Without a matchUser object, a null passed to the constructor stays null.
        if (elem != null){
            if (matchUser == null) {
                matchUser = new EncounterMatch();
            }
            matchUser.parseJson(elem);
        }
    }

}
