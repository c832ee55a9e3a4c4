/*
 * Describes a purchasable service read from a JSON object with "@"-prefixed keys. ProductPlan
 * extends it and has super.parseJson fill these base fields first. Instances sort by ascending
 * sortKey through compareTo.
 */
package api.model;

import json.JsonParsable;

import java.io.Serializable;

import org.json.JSONObject;

public class ServiceProduct implements JsonParsable, Serializable, Comparable {
	private long id;
	private String serviceName;
	private String durationUnits;
	private int duration;
	private int costInPoints;
	private int sortKey;
	private String directProductId;

	public ServiceProduct() {
	}

	@Override
	public void parseJson(JSONObject json) {
		id = json.optLong("@id");
		serviceName = json.optString("@serviceName");
		durationUnits = json.optString("@durationUnits");
		duration = json.optInt("@duration");
		costInPoints = json.optInt("@costInPoints");
		sortKey = json.optInt("@sortKey");
		directProductId = json.optString("@directProductId");
	}

	@Override
	public int compareTo(Object other) {
		return compareBySortKey((ServiceProduct) other);
	}

	public int compareBySortKey(ServiceProduct product) {
		// The result is negative when this product sorts first: sortKey 3 against 5 gives -2, and
		// equal keys give 0.
		return sortKey - product.sortKey;
	}

	@Override
	public ServiceProduct newInstance() {
		return new ServiceProduct();
	}

	public int getCostInPoints() {
		return costInPoints;
	}

	public int getDuration() {
		return duration;
	}

	public long getId() {
		return id;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getDurationUnits() {
		return durationUnits;
	}
}
