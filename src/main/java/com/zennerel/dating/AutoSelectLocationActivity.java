/*
 * Runs a three-level drill-down over one list. The country and region fields record the picks so
 * far, and onItemClick reads them to tell whether a tapped item is a country, a region or a city.
 * Each request gets a fresh ListCallback, which replaces the list with whatever the response
 * carries. The editor action swaps the list for autocomplete results, or goes back to countries
 * when the text is blank. A tapped CityLocation, or a city reached through the levels, is sent
 * with updateCity, and the screen finishes only when that succeeds.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import api.Request;
import api.Response;
import api.model.AppConfig;
import api.model.CityLocation;
import api.model.NamedItem;
import app.response.AutoCompleteResponse;
import app.response.LocationsResponse;
import app.response.UserLocationResponse;
import args.ObjectArgKey;
import util.ViewFinder;

/**
 * Lets the user pick a city: by typing its name (autocomplete), or country, then region, then
 * city from the lists. The city is saved as the user's location; a screen that asked for a
 * result gets it under locationKey, otherwise the search screen opens.
 */
public class AutoSelectLocationActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /** The picked CityLocation, in the result's extras. */
    public static final ObjectArgKey locationKey = new ObjectArgKey("location");

    /**
     * Holds NamedItem levels or CityLocation entries; onItemClick tells them apart by type.
     */
    private ArrayAdapter<Object> adapter;
    /**
     * Null while countries are listed. Together with region, it marks how deep the drill-down is.
     */
    private NamedItem country;
    private NamedItem region;

    /**
     * Started this way there is no calling activity, so a saved city opens FlirtsActivity.
     */
    public static void start(final Context context) {
        startActivityClass(context, AutoSelectLocationActivity.class);
    }

    /** The result comes back to the fragment with request code 1. */
    public static void startForResult(final Fragment fragment) {
        // Started for a result, getCallingActivity is set, so the picked location is returned
        // instead.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AutoSelectLocationActivity.class), 1);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_select_location_activity);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        final ListView list = ViewFinder.find(this, android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        final EditText cityEdit = ViewFinder.find(this, R.id.city_edit);
        cityEdit.setOnEditorActionListener(this);
        loadCountries();
    }

    /** The lists are kept on the device for the cities version the server's settings name. */
    private String citiesVersion() {
        final AppConfig config = session.getUserSettings();
        return config == null ? null : config.getCitiesVersion();
    }

    private void loadCountries() {
        // Reset so the next tapped item is read as a country.
        country = null;
        region = null;
        api.loadCountries(citiesVersion(), "countries", new ListCallback());
    }

    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        final String text = view.getText().toString().trim();
        // Cleared at once so old items can't be tapped while the request runs.
        adapter.clear();
        if (text.isEmpty()) {
            loadCountries();
        } else {
            // Autocomplete leaves country and region as they were.
            api.autocompleteLocation(text, new ListCallback());
        }
        // Returns true for every action, so the key press is consumed.
        return true;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Read before clear, which empties the adapter.
        final Object item = adapter.getItem(position);
        adapter.clear();
        // Checked first, so a CityLocation is saved at whatever level the list is.
        if (item instanceof CityLocation) {
            save((CityLocation) item);
        } else if (country == null) {
            country = (NamedItem) item;
            // Country id 7 gives the list key "regions7".
            api.loadStates(country.getId(), citiesVersion(), "regions" + country.getId(), new ListCallback());
        } else if (region == null) {
            region = (NamedItem) item;
            api.loadCities(region.getId(), citiesVersion(), "cities" + region.getId(), new ListCallback());
        } else {
            // With both levels set, the item is a city, and the location is built from the three
            // picks' ids and display strings.
            final NamedItem city = (NamedItem) item;
            save(new CityLocation(country.getId(), country.toString(), region.getId(), region.toString(),
                    city.getId(), city.toString()));
        }
    }

    private void save(final CityLocation location) {
        api.updateCity(location.getCityId(), new ActivityCallback(this, true) {
            @Override
            protected void onSuccess(Request request, Response response) {
                // The user's location name comes from the server's reply, not from the picked
                // item.
                session.getUser().setLocation(((UserLocationResponse) response).getLocationName());
                if (getCallingActivity() != null) {
                    final Intent data = new Intent();
                    locationKey.put(data, location);
                    setResult(RESULT_OK, data);
                } else {
                    FlirtsActivity.start(AutoSelectLocationActivity.this, true);
                }
                // Finishes in both cases, after the result is set or the next screen is started.
                finish();
            }
        });
    }

    /** Shows the countries, regions, cities or autocompleted cities of a response. */
    private class ListCallback extends ActivityCallback {

        ListCallback() {
            super(AutoSelectLocationActivity.this);
        }

        @Override
        protected void onSuccess(Request request, Response response) {
            // Raw List, since the responses carry lists of different types.
            List items;
            if (response instanceof AutoCompleteResponse) {
                items = ((AutoCompleteResponse) response).getCities();
            } else {
                final LocationsResponse locations = (LocationsResponse) response;
                // Takes the first non-null of countries, regions and cities. A regions reply with
                // no countries shows its regions, and if all three are null the list stays empty.
                items = locations.getCountries() != null ? locations.getCountries()
                        : locations.getRegions() != null ? locations.getRegions() : locations.getCities();
            }
            // Cleared again so a reply replaces the list instead of adding to it.
            adapter.clear();
            if (items != null) {
                adapter.addAll(items);
            }
        }
    }
}
