package api.model;

import org.json.JSONObject;

/**
 * Price fields are kept as the strings received. They sit on top of the base fields that
 * super.parseJson parses.
 */
public class ProductPlan extends ServiceProduct {
	private String cost;
	private String costPerDay;
	private String productId;
	private String plan;

	@Override
	public void parseJson(JSONObject json) {
		// Fills the inherited fields from the same JSON object before the plan-specific keys are
		// read.
		super.parseJson(json);
		cost = json.optString("@cost");
		costPerDay = json.optString("@costPerDay");
		productId = json.optString("@productId");
		plan = json.optString("@plan");
	}

	@Override
	public ProductPlan newInstance() {
		return new ProductPlan();
	}

	public String getCost() {
		return cost;
	}

	public String getCostPerDay() {
		return costPerDay;
	}

	public String getPlan() {
		return plan;
	}

	public String getProductId() {
		return productId;
	}
}
