/*
 * Parses the reply to an add-money request from JSON. After the base Response has read the root,
 * it takes the answer status from the addMoneyAnswer object, and the points balance and its
 * availability from the balance object.
 */
package app.response;

import org.json.JSONObject;

import api.Response;

public class AddMoneyResponse extends Response {

    private String addMoneyStatus;

    /**
     * Points balance
     */
    private int points;

    /**
     * Balance available
     */
    private boolean available = true;

    /**
     * Add Money answer status
     */
    public String getAddMoneyStatus() {
        return addMoneyStatus;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONObject addMoneyElem = jsonRoot.optJSONObject("addMoneyAnswer");
        if (addMoneyElem != null) {
            this.addMoneyStatus = addMoneyElem.optString("@status");
        }
        JSONObject balanceElem = jsonRoot.optJSONObject("balance");
        if (balanceElem != null) {
            // The flag is stored inverted, so a missing @unavailable reads as false and makes
            // available true. Without a balance object, available keeps its initial true.
            this.available = !balanceElem.optBoolean("@unavailable");
            this.points = balanceElem.optInt("@points");
        }
    }

    /**
     * @return true if points balance is available
     */
    public boolean getAvailable() {
        return available;
    }

    /**
     * @return points balance
     */
    public int getPoints() {
        return points;
    }

}
