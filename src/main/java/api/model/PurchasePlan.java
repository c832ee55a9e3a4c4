/*
 * Holds one purchasable plan, with its product id, plan name, cost text, points and bonus lines,
 * parsed from a JSON object and marked Serializable.
 */
package api.model;

import json.JsonHelper;
import json.JsonParsable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchasePlan implements JsonParsable, Serializable {
    private String productId;
    private String plan;
    /**
     * Cost is kept as the source's text, not as a number.
     */
    private String cost;
    private int points;
    private String[] bonus;

    @Override
    public void parseJson(JSONObject source) {
        this.productId = source.optString("@productId");
        this.plan = source.optString("@plan");
        this.cost = source.optString("@cost");
        this.points = source.optInt("@points");
        // An array is copied into a String[] of the same length, and the method returns before the
        // single-string fallback.
        JSONArray bonusArray = JsonHelper.getArray(source, "bonus");
        if (bonusArray != null) {
            this.bonus = new String[bonusArray.length()];
            for (int i = 0; i < this.bonus.length; i++) {
                this.bonus[i] = bonusArray.optString(i);
            }
            return;
        }
        // A single bonus may come as a plain string instead of an array.
        String bonusText = source.optString("bonus");
        // For example "bonus":"10 points" gives a one-element array, while a missing or empty
        // bonus leaves bonus null.
        if (bonusText != null && bonusText.length() > 0) {
            this.bonus = new String[1];
            this.bonus[0] = bonusText;
        }
    }

    @Override
    public PurchasePlan newInstance() {
        return new PurchasePlan();
    }

    public PurchasePlan() {
    }

    public String[] getBonus() {
        return this.bonus;
    }

    public String getCost() {
        return this.cost;
    }

    public String getPlan() {
        return this.plan;
    }

    public int getPoints() {
        return this.points;
    }

    public String getProductId() {
        return this.productId;
    }
}
