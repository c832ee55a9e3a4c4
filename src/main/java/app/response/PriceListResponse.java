/*
 * Parses a price list from JSON. From priceList it reads the version, the service prices as
 * ServiceProduct entries and the look-at-me rules. From subscriptions it reads the plans as
 * ProductPlan entries.
 */
package app.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.Response;
import json.JsonHelper;
import api.model.ProductPlan;
import api.model.ServiceProduct;

public class PriceListResponse extends Response {

    private String lookAtMeRules;
    private List prices;
    private List subscriptions;
    private String priceListVersion;

    public String getLookAtMeRules() {
        return lookAtMeRules;
    }

    public List getPrices() {
        return prices;
    }

    public List getSubscriptions() {
        return subscriptions;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONObject priceList = jsonRoot.optJSONObject("priceList");
        // The two blocks are independent. A missing priceList leaves prices and lookAtMeRules null
        // while subscriptions can still be filled, and the reverse also holds.
        if (priceList != null) {
            this.priceListVersion = priceList.optString("@version");

            this.prices = new ArrayList();

            JSONArray jsonProducts = JsonHelper.getArray(priceList, "price");
            JsonHelper.parseArray(jsonProducts, this.prices, new ServiceProduct());
            // Unlike the @version attribute, lookAtMeRules is read without an @ prefix, and
            // optString gives an empty string when it is missing.
            this.lookAtMeRules = priceList.optString("lookAtMeRules");
        }

        JSONObject subscriptions = jsonRoot.optJSONObject("subscriptions");
        if (subscriptions != null) {
            this.subscriptions = new ArrayList();

            JSONArray jsonPlans = JsonHelper.getArray(subscriptions, "subscription");
            JsonHelper.parseArray(jsonPlans, this.subscriptions, new ProductPlan());
        }
    }
}
