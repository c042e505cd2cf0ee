/*
 * Wraps the answer of a product lookup, where every key is optional and missing ones keep the
 * empty or false defaults. Top-level fields and a nested error object with code and message are
 * read in order, and a mistyped value stops parsing at that point.
 */
package de.telmezo.androidapp.api;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {

    private String title = "", sourceLabel = "", sourceUrl = "", ean = "";

    private String errorCode = "", errorMessage = "";

    /**
     * Stays false unless the response carries a true success value.
     */
    private boolean success = false;

    public ProductInfo(JSONObject json) {
        try {

            Log.d("ProductInfo", "CTOR: \n" + json.toString(1));

            if (json.has("ean")) {
                ean = json.getString("ean");
            }

            if (json.has("title")) {
                title = json.getString("title");
            }

            if (json.has("sourceLabel")) {
                sourceLabel = json.getString("sourceLabel");
            }

            if (json.has("sourceURL")) {
                sourceUrl = json.getString("sourceURL");
            }

            if (json.has("success")) {
                success = json.getBoolean("success");
            }

            // error must be an object when present; any other value throws and ends parsing here.
            if (json.has("error")) {

                JSONObject errorJson = json.getJSONObject("error");

                if (errorJson.has("code")) {
                    errorCode = errorJson.getString("code");
                }

                if (errorJson.has("message")) {
                    errorMessage = errorJson.getString("message");
                }

            }

        } catch (JSONException e) {
            Log.e("ProductInfo", "Error: " + e.getMessage());
        }
    }

    public String getTitle() {
        return title;
    }

    public String getEan() {
        return ean;
    }

    /**
     * Returns the label wrapped in red font markup as a Spanned built by Html.fromHtml, ready for
     * direct display.
     */
    public Spanned getSourceLabelHtml() {

        return Html.fromHtml("<font color=\"red\"> " + sourceLabel + " </a>");
    }

    public String getSourceLabel() {
        return sourceLabel;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
