/*
 * Keeps the current set of markets keyed by their id and tells its callback when they change. Data
 * comes either from an asynchronous JsonLoader request, which returns through onResult, or from a
 * JSON object passed in. Both paths end in load, which reparses and then calls publish. Distance
 * fields on the held markets are filled from a separate response by updateDistances and reset by
 * clearDistances.
 */
package de.telmezo.androidapp.api;

import android.location.Location;
import android.util.Log;

import de.telmezo.androidapp.application.ReicheltApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketList extends ValuePublisher implements Callback<JSONObject> {

    private static final String TAG = MarketList.class.getSimpleName();

    private HashMap<String, Market> markets = new HashMap<String, Market>();

    private Location location;

    @Override
    public void onResult(JSONObject data) {
        load(data);
    }

    public MarketList(Callback<Integer> callback, ReicheltApplication application) {
        super(callback);
        // Loads the feed asynchronously; the result arrives through onResult.
        JsonLoader.loadJsonVersion("markets.json", application, false, "v2", this);
    }

    public MarketList(Callback<Integer> callback, JSONObject json) {
        super(callback);
        load(json);

    }

    /**
     * Clears the map before parsing, so a reload replaces the old set. A later entry with a
     * repeated id overwrites the earlier one, and a JSON error stops the loop, keeping only the
     * markets parsed so far. A null argument leaves the previous markets untouched.
     */
    private void parseMarkets(JSONObject json) {
        if (json != null) {
            markets.clear();
            try {
                JSONArray marketsArray = json.getJSONArray("markets");
                for (int i = 0; i < marketsArray.length(); i++) {

                    JSONObject marketObject = marketsArray.getJSONObject(i);
                    String id = marketObject.getString("id");

                    Market m = new Market(marketObject);
                    markets.put(id, m);

                    Log.v(TAG, m.toString());

                }

            } catch (JSONException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    public HashMap<String, Market> getMarkets() {
        return markets;
    }

    public Market getMarket(String id) {
        return markets.get(id);
    }

    public void setLocation(Location lastKnownLocation) {
        this.location = lastKnownLocation;
    }

    public boolean updateDistances(JSONObject result) {

        Log.d(TAG, "updateDistances(): ");

        // Returns false only for a null response or an empty map; both leave every market's
        // distance as it was.
        if (result == null) {
            Log.e(TAG, "updateDistances(): got null JSONObject");
            return false;
        }

        if (markets.isEmpty()) {
            Log.e(TAG, "updateDistances(): empty markets list !");
            return false;
        }

        ArrayList<Market> distancedMarkets = new ArrayList<Market>();

        // Element i of the response is written to the i-th market in the map's iteration order, so
        // the response must list markets in that same order.
        for (Market m : markets.values()) {

            distancedMarkets.add(m);

        }

        try {
            JSONArray rows = result.getJSONArray("rows");
            // Only the first row is read; its elements carry a distance object with text and an
            // integer value.
            JSONArray elements = rows.getJSONObject(0).getJSONArray("elements");

            for (int i = 0; i < elements.length(); i++) {

                JSONObject distance = elements.getJSONObject(i).getJSONObject("distance");

                Log.d(TAG, "DISTANCE #" + i + ":" + distance.getString("text"));

                distancedMarkets.get(i).setDistanceText(distance.getString("text"));
                distancedMarkets.get(i).setDistance(distance.getInt("value"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns true whenever the checks above passed, even if reading the rows failed part way
        // and only some markets got distances.
        return true;
    }

    public void clearDistances() {

        for (Market m : markets.values()) {

            m.setDistanceText("");
            m.setDistance(0);

        }

    }

    /**
     * publish runs even when json was null, so listeners are notified again with the unchanged
     * data.
     */
    public void load(JSONObject json) {
        parseMarkets(json);
        publish();
    }

    @Override
    protected int currentValue() {
        return 1;
    }

}
