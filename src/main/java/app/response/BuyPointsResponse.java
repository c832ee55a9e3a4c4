/*
 * Parses the point purchase plans from the Buy object of a JSON reply, along with its version
 * string.
 */
package app.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.Response;
import json.JsonHelper;
import api.model.PurchasePlan;

public class BuyPointsResponse extends Response {

    private String version;
    private List buyPoints;

    public List getBuyPoints() {
        return buyPoints;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        // The list is allocated before the Buy check, so getBuyPoints returns an empty list, not
        // null, when Buy is missing. The 5 is only an initial capacity.
        buyPoints = new ArrayList(5);
        JSONObject buyElem = jsonRoot.optJSONObject("Buy");
        if (buyElem != null) {
            this.version = buyElem.optString("@version");

            JSONArray purchasesArr = JsonHelper.getArray(buyElem, "BuyPoints");
            JsonHelper.parseArray(purchasesArr, this.buyPoints, new PurchasePlan());
        }
    }
}
