/*
 * Builds one recipe from JSON with a category supplied by the caller. Text fields are read
 * leniently with optString and trimmed, and the ingredients array becomes a list of
 * FlaggedContentObject entries. getImageUrl builds the image path from the inherited id and the
 * requested size.
 */
package de.telmezo.androidapp.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recipe extends ImageContentObject {

    private ArrayList<FlaggedContentObject> ingredients;
    private String preparation;
    private String date;
    private String detailHeadline;
    private String subHeadline;
    private String time;
    private String level;
    private final String category;

    /**
     * A missing text field is read as empty; a JSON error in the ingredients ends parsing
     * silently, leaving the ingredient list possibly partial.
     */
    public Recipe(JSONObject json, String category) {
        super(json);
        this.category = category;
        // Created before parsing, so getIngredients returns a list even when the array is missing
        // and parsing stops.
        ingredients = new ArrayList<FlaggedContentObject>();
        try {
            preparation = json.optString("preparation").replaceAll("", "")
                    .trim();
            date = json.optString("date");
            detailHeadline = json.optString("detailHeadline").replaceAll("", "")
                    .trim();
            subHeadline = json.optString("subHeadline").replaceAll("", "")
                    .trim();
            time = json.optString("time");
            level = json.optString("level");

            // A missing or non-array ingredients key throws here and leaves the list empty.
            JSONArray ingredientsArray = json.getJSONArray("ingredients");
            for (int i = 0; i < ingredientsArray.length(); i++) {
                FlaggedContentObject ingredient;
                // ingredients come either as objects with a label (flagged) or as plain strings
                JSONObject obj = ingredientsArray.optJSONObject(i);
                if (obj != null) {
                    // For example, [{"label":"Salt"}, "Flour"] gives Salt flagged and Flour
                    // unflagged. An object without a label throws and ends the loop, keeping the
                    // ingredients added so far.
                    ingredient = new FlaggedContentObject(obj.getString("label")
                            .replaceAll("", "").trim(), true);
                } else {
                    ingredient = new FlaggedContentObject(ingredientsArray
                            .getString(i).replaceAll("", "").trim(), false);
                }
                ingredients.add(ingredient);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Uses the same scheme as the other content types, under recipe_images/: id, underscore,
     * lowercase size, .jpg.
     */
    public String getImageUrl(ImageSize size) {
        return JsonLoader.baseUrl(false) + "recipe_images/" + getImageId()
                + "_" + size.toString().toLowerCase() + ".jpg";
    }

    public String getPreparation() {
        return preparation;
    }


    public String getSubHeadline() {
        return subHeadline;
    }

    public ArrayList<FlaggedContentObject> getIngredients() {
        return ingredients;
    }

    public String getCategory() {
        return category;
    }

}
