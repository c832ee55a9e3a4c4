/*
 * Reads the user's country, region and city names from a JSON reply, taking the @name attribute of
 * each child under userLocation.
 */
package app.response;

import org.json.JSONObject;

import api.Response;

public class UserLocationResponse extends Response {

    private String country;
    private String region;
    private String city;

    public String getLocationName() {
        // Joins city and country with a comma and a space and leaves region out. For example, city
        // Paris and country France give "Paris, France".
        return city + ", " + country;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONObject locationElem = jsonRoot.optJSONObject("userLocation");
        if (locationElem != null) {
            JSONObject countryElem = locationElem.optJSONObject("country");
            if (countryElem != null) {
                this.country = countryElem.optString("@name");
            }
            JSONObject regionElem = locationElem.optJSONObject("region");
            if (regionElem != null) {
                this.region = regionElem.optString("@name");
            }
            JSONObject cityElem = locationElem.optJSONObject("city");
            if (cityElem != null) {
                this.city = cityElem.optString("@name");
            }
        }
    }


}
