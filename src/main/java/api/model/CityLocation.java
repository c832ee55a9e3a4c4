/*
 * Holds one city with its region and country, filled either from a JSON object whose keys carry an
 * "@" prefix or from the six-argument constructor. Parsing never touches label, which only
 * setLabel changes. toString builds the display text from the city name plus either the short
 * region name or the full region and country names.
 */
package api.model;

import android.text.TextUtils;

import json.JsonParsable;

import java.io.Serializable;

import org.json.JSONObject;

public class CityLocation implements JsonParsable, Serializable {

	private long cityId;
	private String cityName;
	private String countryName;
	private long countryId;
	private String regionName;
	private String regionShortName;
	private long regionId;

	private String label;

	public CityLocation() {
	}

	@Override
	public void parseJson(JSONObject json) {
		// A missing id key becomes -1, so it can be told apart from a real id of zero. A missing
		// name key becomes an empty string.
		countryId = json.optLong("@countryId", -1);
		countryName = json.optString("@countryName");
		regionId = json.optLong("@regionId", -1);
		regionName = json.optString("@regionName");
		regionShortName = json.optString("@regionShortName");
		cityId = json.optLong("@cityId", -1);
		cityName = json.optString("@cityName");
	}

	@Override
	public CityLocation newInstance() {
		return new CityLocation();
	}

	public long getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public long getCountryId() {
		return countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public long getRegionId() {
		return regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// With regionShortName "AB" the result is "City, AB". When it is null or empty, the long
		// form "City, Region, Country" is used. It is always empty after the six-argument
		// constructor, which never sets it.
		if (!TextUtils.isEmpty(regionShortName)) {
			return cityName + ", " + regionShortName;
		} else {
			return cityName + ", " + regionName + ", " + countryName;
		}
	}

	public CityLocation(long countryId, String countryName, long regionId, String regionName, long cityId, String cityName) {
		this.countryId = countryId;
		this.countryName = countryName;

		this.regionId = regionId;
		this.regionName = regionName;

		this.cityId = cityId;
		this.cityName = cityName;
	}
}
