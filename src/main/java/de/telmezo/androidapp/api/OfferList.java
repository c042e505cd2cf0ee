/*
 * Loads the offers feed and indexes it by category and by product id, alongside a list of
 * highlighted product ids and the overall start and end dates. onResult, reached by both
 * constructors, swaps in empty collections, parses the feed into them and then publishes to the
 * callback. Category lookups go through categoryProductIds to get ids in feed order, then through
 * offersById to get the Offer objects.
 */
package de.telmezo.androidapp.api;

import android.util.Log;

import de.telmezo.androidapp.application.ReicheltApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferList extends ValuePublisher implements Callback<JSONObject> {

    HashMap<String, ArrayList<String>> categoryProductIds;
    ArrayList<String> categories;
    ArrayList<String> productHeroes;

    HashMap<String, Offer> offersById;

    private String startDate;
    private String endDate;

    public OfferList(Callback<Integer> callback, ReicheltApplication application) {
        super(callback);
        JsonLoader.loadJson("offers.json", application, false, this);
    }

    public OfferList(Callback<Integer> callback, JSONObject json) {
        super(callback);
        onResult(json);
    }

    /**
     * With counts, each label gets its product count appended, so a category with three products
     * reads "Label (3)". Without counts, the internal list itself is returned, so changes to it
     * alter this object.
     */
    public ArrayList<String> getCategoryLabels(boolean withCount) {
        ArrayList<String> result = new ArrayList<String>();

        if (withCount) {
            for (String c : categories) {
                c += " (" + categoryProductIds.get(c).size() + ")";
                result.add(c);
            }
        } else {
            result = categories;
        }
        return result;
    }

    /**
     * category must be one of the parsed labels; the ids are resolved in feed order.
     */
    public ArrayList<Offer> getProductsForCategory(String category) {
        ArrayList<Offer> result = new ArrayList<Offer>();
        for (String productId : categoryProductIds.get(category)) {
            result.add(offersById.get(productId));
        }
        return result;
    }

    public Offer getOffer(String id) {
        return offersById.get(id);
    }

    /**
     * An unknown category makes the lookup throw NullPointerException, which is caught here and
     * gives null.
     */
    public Offer getProduct(int position, String category) {

        try {
            return offersById.get(categoryProductIds.get(category).get(position));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses heroes, then dates, then categories; a JSON error stops there, so heroes can be
     * present while categories are missing or partial. A repeated product id keeps the later Offer
     * in offersById, while each category list still holds the id.
     */
    private void parseOffers(JSONObject json) {
        if (json != null) {
            try {
                // Hero entries are ids only; getHeroes resolves them against offersById after the
                // categories are parsed.
                JSONArray herosArray = json.getJSONArray("productHeros");
                for (int i = 0; i < herosArray.length(); i++) {
                    productHeroes.add(herosArray.getString(i));
                }

                startDate = json.getString("startDate");
                endDate = json.getString("endDate");

                JSONArray categoriesArray = json.getJSONArray("categories");

                for (int c = 0; c < categoriesArray.length(); c++) {
                    JSONObject offerObject = categoriesArray.getJSONObject(c);
                    String category = offerObject.getString("label");
                    categories.add(category);
                    Log.v("OffersList", category);
                    JSONArray products = offerObject.getJSONArray("products");
                    ArrayList<String> productIDs = new ArrayList<String>();
                    for (int p = 0; p < products.length(); p++) {
                        JSONObject product = products.getJSONObject(p);
                        Offer newOffer = new Offer(product, category);
                        productIDs.add(newOffer.getId());
                        offersById.put(newOffer.getId(), newOffer);
                    }
                    categoryProductIds.put(category, productIDs);
                }

                Log.v("OffersList", categoriesArray.toString() + "\n" + getPeriodLabel());

            } catch (JSONException e) {
                Log.e("OffersList", e.getLocalizedMessage());
            }

        }
    }

    /**
     * A missing or unparseable date shows as the text null, since formatDate returns null and
     * string concatenation prints it.
     */
    public String getPeriodLabel() {
        return "Aktuelle Angebote vom " + formatDate(startDate) + " bis "
                + formatDate(endDate);
    }

    public ArrayList<Offer> getHeroes() {
        ArrayList<Offer> result = new ArrayList<Offer>();
        // A hero id with no matching product adds a null entry to the result.
        for (String heroId : productHeroes) {
            result.add(offersById.get(heroId));
        }
        return result;
    }

    public HashMap<String, Offer> getOffersById() {
        return offersById;
    }

    public String getStartDateLabel() {
        return formatDate(startDate);
    }

    public String getEndDateLabel() {
        return formatDate(endDate);
    }

    public int getCount() {
        return offersById.size();
    }

    /**
     * Returns null when the date is missing or does not parse.
     */
    private String formatDate(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outSdf = new SimpleDateFormat("dd.MM.");

        Date parsed;
        String str = null;

        try {
            // The first ten characters are read as year-month-day and written as day.month., the
            // same scheme as Offer.getValidityPeriod.
            parsed = sdf.parse(dateString.substring(0, 10));

            str = outSdf.format(parsed);

        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        return str;
    }

    @Override
    public void onResult(JSONObject data) {
        categoryProductIds = new HashMap<String, ArrayList<String>>();
        categories = new ArrayList<String>();
        productHeroes = new ArrayList<String>();
        offersById = new HashMap<String, Offer>();

        parseOffers(data);

        publish();
    }

    @Override
    protected int currentValue() {
        return 2;
    }
}
