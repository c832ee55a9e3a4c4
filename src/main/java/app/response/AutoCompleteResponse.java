/*
 * Parses the city suggestions of an auto-complete reply from JSON into a list of CityLocation
 * entries.
 */
package app.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.Response;
import json.JsonHelper;
import api.model.CityLocation;

public class AutoCompleteResponse extends Response {
    private List cities;


    public List getCities() {
        return cities;
    }


    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONArray jsonLocations = JsonHelper.getNestedArray(jsonRoot, "autoCompleteResponse", "cities");

        // cities stays null when the autoCompleteResponse/cities array is absent, so callers must
        // tell null apart from an empty list.
        if (jsonLocations != null) {
            cities = new ArrayList();
            JsonHelper.parseArray(jsonLocations, cities, new CityLocation());
        }
    }


}
