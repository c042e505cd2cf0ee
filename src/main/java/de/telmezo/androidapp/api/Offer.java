/*
 * Represents one advertised product read from JSON, with the category supplied by the caller. The
 * constructor reads every field with throwing getters, so the first missing key stops the rest.
 * Prices stay as raw strings and are formatted on request with a US-locale format of at least two
 * decimals. The validity period is rebuilt from the start and end strings on each call.
 */
package de.telmezo.androidapp.api;

import android.util.Log;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Offer extends ImageContentObject {

    private String description;
    private String price;
    private String priceOld;
    private String basicPrice;
    private String discount;
    private String startDate;
    private String endDate;

    private String category;

    /**
     * US locale with two minimum fraction digits: "3.5" formats as 3.50 and "1234.5" as 1,234.50.
     */
    NumberFormat priceFormat = NumberFormat.getInstance(Locale.US);

    private boolean isSpecial;

    public Offer(JSONObject json, String category) {
        super(json);

        this.category = category;

        priceFormat.setMinimumFractionDigits(2);

        // Fields are read in a fixed order; for example, a missing "discount" leaves both dates
        // null and isSpecial false.
        try {

            description = json.getString("description");
            basicPrice = json.getString("basicPrice");
            price = json.getString("price");
            priceOld = json.getString("priceOld");

            discount = json.getString("discount");

            startDate = json.getString("startDate");
            endDate = json.getString("endDate");

            isSpecial = json.getBoolean("isSpecialOffer");

            Log.v("Offer", "New item created: " + getName() + "(" + getId() + ")\n"
                    + getDescription() + "\n" + getPrice() + "\n" + getValidityPeriod());

        } catch (JSONException e) {
            Log.e("Offer", "Error: " + e.getMessage());
        }
    }

    /**
     * Uses only the first ten characters of each date as year-month-day and prints each as
     * day.month., joined with " bis ". Returns null when either date is null or does not parse.
     */
    public String getValidityPeriod() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outSdf = new SimpleDateFormat("dd.MM.");

        Date start;
        Date end;

        try {
            start = sdf.parse(startDate.substring(0, 10));
            end = sdf.parse(endDate.substring(0, 10));

            return outSdf.format(start) + " bis " + outSdf.format(end);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        return null;

    }

    public String getImageUrl(ImageSize size) {

        return JsonLoader.baseUrl(false) + "offer_images/" + getImageId()
                + "_" + size.toString().toLowerCase() + ".jpg";
    }

    public String getDescription() {

        return description;
    }

    public String getPrice() {

        return price;
    }


    public String getFormattedPrice() {
        return formatPrice(price);
    }

    public String getFormattedOldPrice() {
        return formatPrice(priceOld);
    }

    private String formatPrice(String unformatted) {

        double price = 0;

        try {
            price = Double.parseDouble(unformatted);
        } catch (NumberFormatException | NullPointerException e) {
            Log.e("Offer", "No number given for price");
        }
        // A missing price or one that does not parse counts as 0, and zero gives an empty string instead of
        // "0.00".
        return price != 0 ? priceFormat.format(price) : "";
    }

    public boolean isSpecialOffer() {
        return isSpecial;
    }

    public String getBasicPrice() {
        return basicPrice;
    }

    public String getPriceOld() {
        return priceOld;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toJson() {
        return "";

    }

}
