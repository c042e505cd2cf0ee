/*
 * Builds one store record from a JSON object and answers questions about it for lists and filters.
 * The constructor reads contact, address, geo and specials fields in a fixed order and turns the
 * coordinates into a Location. It hands the opening-hours objects to two helpers that flatten them
 * into newline-separated text plus a separate Sunday value. The specials array is kept as one
 * comma-joined string that the feature checks search by substring. Distance fields start at zero
 * and empty and are filled later through their setters, as MarketList does; matchesFilter combines
 * distance with the feature checks.
 */
package de.telmezo.androidapp.api;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Market extends ContentObject {

    private static final String TAG = Market.class.getSimpleName();

    private static final String[] OPENING_KEYS = new String[]{"weekdays", "saturdays",
            "sundays", "24h"};

    private String type;

    private String companyAddress;

    private boolean nameMultiline;

    private String phone;

    private String street;

    private String postalCode;

    private String district;

    private String locationName;

    private Location position;

    private String info;

    private String geoLat;
    private String geoLng;

    private String openingHours;

    private String sundayHours;

    private String bakeryOpeningHours;

    private String bakerySundayHours;

    private String specials;

    private Float weight = new Float(0);

    /**
     * Distance in metres, as matchesFilter assumes; stays 0 until a caller sets it.
     */
    private int distance = 0;

    /**
     * Display text for the distance; empty until set.
     */
    private String distanceText = "";

    /**
     * Set only when a sundays entry yields a non-empty hours string, so a sundays object without
     * hours still reports false.
     */
    private boolean hasSundayHours = false, hasBakerySundayHours = false;

    public Market(JSONObject json) {
        super(json);

        // Every required lookup uses a throwing getter, so the first missing or mistyped required
        // key jumps to the catch and leaves every later field at its default. For example, a
        // missing postalCode also leaves district, geo, position, hours and specials unset.
        try {
            Log.i(TAG, "CTOR: " + json.toString(1));

            phone = json.getString("phone");

            // type and companyAddress are kept only when they are strings; a JSON null or any
            // other value leaves the field null instead of failing.
            if (json.has("type")) {
                Object t = json.get("type");
                if (t instanceof String) {
                    type = json.getString("type");
                }
            }

            if (json.has("companyAddress")) {
                Object obj = json.get("companyAddress");
                if (obj instanceof String) {
                    companyAddress = json.getString("companyAddress");
                }
            }

            if (json.has("isNameMultiline")) {
                nameMultiline = json.getBoolean("isNameMultiline");
            }

            JSONObject addressObject = json.getJSONObject("address");

            street = addressObject.getString("street");
            postalCode = addressObject.getString("postalCode");
            district = addressObject.getString("district");
            locationName = addressObject.getString("location");

            JSONObject geoObject = json.getJSONObject("geo");

            geoLat = geoObject.getString("lat");
            geoLng = geoObject.getString("lng");

            // The coordinates arrive as strings; parseDouble throws NumberFormatException for a
            // non-numeric value, which is not a JSONException and so is not handled by this catch.
            position = new Location("");
            position.setLatitude(Double.parseDouble(geoLat));
            position.setLongitude(Double.parseDouble(geoLng));

            if (json.has("info")) {
                info = json.getString("info");
            }

            // Only an object value is parsed; any other value or a missing key leaves openingHours
            // null.
            Object openingObj = json.opt("openingHours");
            if (openingObj instanceof JSONObject) {
                parseOpeningHours((JSONObject) openingObj);
            }

            if (json.has("bakeryOpeningHours")) {
                Object bakeryObj = json.get("bakeryOpeningHours");
                if (bakeryObj instanceof JSONObject) {
                    parseBakeryHours((JSONObject) bakeryObj);
                }
            }

            // The array is joined with commas, so ["fish","bakery"] becomes "fish,bakery", which
            // the has/is checks below then match as substrings.
            JSONArray specialsArray = json.getJSONArray("specials");
            specials = specialsArray.join(",");

        } catch (JSONException e) {
            Log.e(TAG, "Market CTOR", e);
        }

    }

    /**
     * Collects the hours text of weekdays, saturdays and 24h in that fixed order, one per line,
     * skipping absent objects and empty strings. The trim drops the last newline, so weekdays
     * "8-20" and saturdays "8-18" give "8-20\n8-18". Sundays are kept apart in sundayHours, and
     * only a non-empty value sets hasSundayHours.
     */
    private void parseOpeningHours(JSONObject json) throws JSONException {
        String[] shopKeys = new String[]{"weekdays", "saturdays", "24h"};
        JSONObject sundays = json.optJSONObject("sundays");
        if (sundays != null) {
            sundayHours = sundays.optString("hours");
            if (sundayHours.length() > 0) {
                hasSundayHours = true;
            }
        }

        StringBuilder sb = new StringBuilder();
        for (String key : shopKeys) {
            JSONObject hours = json.optJSONObject(key);
            if (hours != null) {
                String h = hours.optString("hours");
                if (!TextUtils.isEmpty(h)) {
                    sb.append(h).append("\n");
                }
            }
        }

        openingHours = sb.toString().trim();

    }

    /**
     * Mirrors parseOpeningHours step for step but writes the bakery fields, so both helpers
     * produce the same text layout.
     */
    private void parseBakeryHours(JSONObject json) throws JSONException {
        String[] shopKeys = new String[]{"weekdays", "saturdays", "24h"};
        JSONObject sundays = json.optJSONObject("sundays");
        if (sundays != null) {
            bakerySundayHours = sundays.optString("hours");
            if (bakerySundayHours.length() > 0) {
                hasBakerySundayHours = true;
            }
        }

        StringBuilder sb = new StringBuilder();
        for (String key : shopKeys) {
            JSONObject hours = json.optJSONObject(key);
            if (hours != null) {
                String h = hours.optString("hours");
                if (!TextUtils.isEmpty(h)) {
                    sb.append(h).append("\n");
                }
            }
        }

        bakeryOpeningHours = sb.toString().trim();

    }

    public String getType() {
        return type;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    /**
     * True when the company address names the market's own street and postal code.
     */
    public boolean isAddressSameAsCompany() {
        return companyAddress != null && street != null && companyAddress.contains(street)
                && companyAddress.contains(postalCode);
    }

    public boolean isNameMultiline() {
        return nameMultiline;
    }

    public String getPhone() {
        return phone;
    }


    public String getStreet() {
        return street;
    }


    public String getPostalCode() {
        return postalCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public Location getPosition() {
        return position;
    }

    public String getInfo() {
        return info;
    }

    public String getLat() {
        return geoLat;
    }

    public String getLng() {
        return geoLng;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getSundayHours() {
        return sundayHours;
    }

    public String getBakeryOpeningHours() {
        return bakeryOpeningHours;
    }

    public String getBakerySundayHours() {
        return bakerySundayHours;
    }

    public String getSpecials() {
        return specials;
    }

    /**
     * Substring search over the comma-joined specials, so any special whose text contains "fish"
     * counts; these checks rely on the constructor having reached the specials step.
     */
    public boolean hasFish() {
        return specials.contains("fish");
    }

    public boolean hasGrill() {
        return specials.contains("grill");
    }

    public boolean isBakery() {
        return specials.contains("bakery");
    }

    public boolean is24h() {
        return specials.contains("24h");
    }

    public boolean hasDelivery() {
        return specials.contains("delivery");
    }

    public boolean hasSundayOpening() {
        return hasSundayHours;
    }

    public boolean hasBakerySundayOpening() {
        return hasBakerySundayHours;
    }

    @Override
    public String toString() {
        return "\nMarket [district=" + district + ", geoLat=" + geoLat
                + "\n geoLng=" + geoLng + ", location=" + locationName
                + "\n phone=" + phone + "  postalCode="
                + postalCode + "\n street=" + street + ", specials=" + specials
                + "\n openingHours=" + openingHours + "\n bakeryOpeningHours="
                + bakeryOpeningHours + "]";
    }

    @Override
    public String toJson() {
        return null;
    }

    /**
     * MarketList.updateDistances passes the response text here, and clearDistances resets it to
     * empty.
     */
    public void setDistanceText(String distance) {
        this.distanceText = distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }

    public CharSequence getDistanceText() {
        return distanceText;
    }

    /**
     * Rejects the market if it lies at or beyond the filter distance, then requires every active
     * filter item to match its feature; item ids outside 1 to 6 are ignored.
     */
    public boolean matchesFilter(FilterSet filters) {
        // filter distance is in km, market distance in m
        if (filters.getDistance() <= getDistance() / 1000) {
            return false;
        }

        if (filters.hasSetItem()) {
            for (FilterItem item : filters.getItems()) {

                int id = item.getId();
                // An item with a value below 1 is treated as switched off and imposes nothing.
                if (item.getValue() >= 1) {

                    switch (id) {

                        case 1:
                            if (!is24h()) {
                                return false;
                            }
                            break;

                        case 5:
                            if (!hasDelivery()) {
                                return false;
                            }
                            break;

                        case 2:
                            if (!hasFish()) {
                                return false;
                            }
                            break;

                        case 3:
                            if (!hasGrill()) {
                                return false;
                            }
                            break;

                        case 4:
                            if (!isBakery()) {
                                return false;
                            }
                            break;

                        // Id 6 uses the Sunday flag from the opening hours, not the specials
                        // string.
                        case 6:
                            if (!hasSundayOpening()) {
                                return false;
                            }
                            break;

                    }

                }

            }
        }

        return true;

    }

}
