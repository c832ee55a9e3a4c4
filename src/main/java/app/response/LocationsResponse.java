/*
 * Parses one level of a location hierarchy from JSON into countries, regions or cities, each a
 * list of NamedItem.
 */
package app.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.Response;
import json.JsonHelper;
import api.model.NamedItem;

public class LocationsResponse extends Response {
    private List countries;
    private List regions;
    private List cities;

    public List getCities() {
        return cities;
    }

    public List getCountries() {
        return countries;
    }

    public List getRegions() {
        return regions;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONArray jsonLocations = JsonHelper.getNestedArray(jsonRoot, "countries", "country");

        // The checks form a priority chain: countries wins, regions is read only without
        // countries, and cities only without both. One parse therefore fills at most one list; for
        // example, a reply with both regions and cities fills regions alone.
        if (jsonLocations != null) {
            countries = new ArrayList();
            JsonHelper.parseArray(jsonLocations, countries, new NamedItem());
        }
        else {
            jsonLocations = JsonHelper.getNestedArray(jsonRoot, "regions", "region");

            if (jsonLocations != null){
                regions = new ArrayList();
                JsonHelper.parseArray(jsonLocations, regions, new NamedItem());
            }
            else {
                jsonLocations = JsonHelper.getNestedArray(jsonRoot, "cities", "city");

                if (jsonLocations != null){
                    cities = new ArrayList();
                    JsonHelper.parseArray(jsonLocations, cities, new NamedItem());
                }
            }
        }
    }


}
