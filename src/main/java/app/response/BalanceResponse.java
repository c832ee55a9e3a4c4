/*
 * Reads the points balance and its availability flag from the balance object of a JSON reply.
 * CheckStatusResponse and MatchUserResponse extend it to reuse this parsing.
 */
package app.response;

import org.json.JSONObject;

import api.Response;

public class BalanceResponse extends Response {

    private int points;

    private boolean balanceAvailable;

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONObject balance = jsonRoot.optJSONObject("balance");
        if (balance != null) {
            // Without a balance object both fields keep Java defaults, so the balance reports
            // unavailable with zero points.
            this.balanceAvailable = !balance.optBoolean("@unavailable", false);
            this.points = balance.optInt("@points");
        }
    }


    /**
     * Points balance
     */
    public int getPoints() {
        return points;
    }

    /**
     * Balance available
     */
    public boolean getBalanceAvailable() {
        return balanceAvailable;
    }
}
