/*
 * Indexes recipe JSON, either loaded from recipes.json or passed in already parsed, into category
 * labels in file order, recipe ids per category and recipes by id, then calls publish. Each
 * onResult call replaces all three collections, so queries see only the latest load. Before the
 * first result arrives, the collections are null. The preloaded constructor runs onResult
 * synchronously.
 */
package de.telmezo.androidapp.api;

import android.util.Log;

import de.telmezo.androidapp.application.ReicheltApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeList extends ValuePublisher implements Callback<JSONObject> {
	private HashMap<String, List<String>> categoryProducts;
	private HashMap<String, Recipe> recipesById;
	private ArrayList<String> categories;

	public RecipeList(Callback<Integer> callback, ReicheltApplication application) {
		super(callback);

		// With secure false no Authorization header is sent, and the result arrives later through
		// onResult.
		JsonLoader.loadJson("recipes.json", application, false, this);
	}

	public RecipeList(Callback<Integer> callback, JSONObject preloadedJson) {
		super(callback);

		onResult(preloadedJson);
	}

	public ArrayList<String> getCategoryNames(boolean addCount) {
		ArrayList<String> outputList = new ArrayList<String>();
		if (!addCount) {
			// Without counts the internal list itself is returned rather than a copy, so changes
			// made by the caller alter the index.
			outputList = categories;
		} else {
			for (String key : categories) {
				// Example: a label Soups holding 4 recipes becomes Soups (4).
				outputList.add(key + " (" + categoryProducts.get(key).size() + ")");
			}
		}
		return outputList;
	}

	public ArrayList<Recipe> getRecipesInCategory(String category) {
		ArrayList<Recipe> outputList = new ArrayList<Recipe>();
		// The category must be one of the loaded labels, or get returns null and the loop throws.
		for (String key : categoryProducts.get(category)) {
			outputList.add(recipesById.get(key));
		}
		return outputList;
	}

	public Recipe getRecipe(String id) {
		return recipesById.get(id);
	}

	public Recipe getRecipeAt(int position, String category) {
		Recipe rezept = null;
		try {
			String key = categoryProducts.get(category).get(position);
			rezept = recipesById.get(key);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		return rezept;
	}

	public ArrayList<Recipe> searchRecipes(String searchTerm) {
		ArrayList<Recipe> result = new ArrayList<Recipe>();

		for (String key : recipesById.keySet()) {
			Recipe rezept = recipesById.get(key);

			// This is a case-insensitive substring match on preparation or name, so an empty term
			// matches every recipe.
			if (rezept.getPreparation().toLowerCase().contains(searchTerm.toLowerCase())
					|| rezept.getName().toLowerCase().contains(searchTerm.toLowerCase())) {
				result.add(rezept);
			}
		}
		Log.d("RecipesList", "Number of results: " + result.size());
		return result;
	}

	// Parsing
	private void parseCategories(JSONObject data) {

		if (data == null) {
			Log.i("RecipesList", "Rezepte JSON ist null");
		} else {
			try {
				Log.i("RecipesList", data.toString());
				JSONArray kategorien = data.getJSONArray("categories");

				for (int i = 0; i < kategorien.length(); i++) {
					JSONObject aKat = kategorien.getJSONObject(i);

					String aName = aKat.getString("label");
					categories.add(aName);

					Log.v("RecipesList", aName);

					JSONArray products = aKat.getJSONArray("products");

					ArrayList<String> produkte = new ArrayList<String>();

					Log.v("RecipesList", "Number of elements in category: "
							+ products.length());
					for (int j = 0; j < products.length(); j++) {
						JSONObject jp = products.getJSONObject(j);

						Recipe p = new Recipe(jp, aName);
						produkte.add(p.getId());
						// An id that appears in two categories keeps the later Recipe in
						// recipesById, while both category lists hold the id.
						recipesById.put(p.getId(), p);
					}

					categoryProducts.put(aName, produkte);

				}
			} catch (JSONException e) {
				Log.e("RecipesList", e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void onResult(JSONObject data) {
		categoryProducts = new HashMap<String, List<String>>();
		recipesById = new HashMap<String, Recipe>();
		categories = new ArrayList<String>();

		// parse
		parseCategories(data);
		// publish is called even when the data was null or parsing failed, with whatever the
		// collections then hold.
		publish();
	}

	@Override
	protected int currentValue() {
		return 3;
	}
}
