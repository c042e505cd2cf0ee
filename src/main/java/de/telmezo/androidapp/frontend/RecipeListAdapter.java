/*
 * List adapter that shows recipes as rows with a title and a thumbnail, reusing recycled rows.
 * Thumbnails come from an in-memory map keyed by recipe id; on a miss, getView clears the image
 * and starts an ImageLoader with the shared ImageCallback, and cacheThumbnail is where loaded
 * bitmaps are stored. setRecipes swaps the whole list and makes the list redraw.
 */
package de.telmezo.androidapp.frontend;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.ImageSize;
import de.telmezo.androidapp.api.Recipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A custom adapter for the recipe list. Extends the default BaseAdapter.
 */
public class RecipeListAdapter extends BaseAdapter
{

	private ImageCallback listener;
	private ArrayList<Recipe> recipes;
	/**
	 * Wrapped with Collections.synchronizedMap, so each single call locks the map; entries are
	 * only replaced, never evicted here.
	 */
	private Map<String, Bitmap> thumbnailCache;

	// the thumbnail size drops to THUMB when no high resolution is requested
	private ImageSize thumbnailSize = ImageSize.THUMB_HD;

	public RecipeListAdapter(ArrayList<Recipe> recipes, ImageCallback listener,
			boolean thumbnailHighRes) {
		this.recipes = recipes;
		this.thumbnailCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		this.listener = listener;

		if (!thumbnailHighRes) thumbnailSize = ImageSize.THUMB;

		Log.d("RecipeListAdapter", "Elements in List: " + this.recipes.size());
	}

	/**
	 * Replaces the list reference rather than its contents, then notifies observers so the
	 * attached list asks for its rows again.
	 */
	public void setRecipes(ArrayList<Recipe> recipes) {
		this.recipes = recipes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.recipes.size();
	}

	@Override
	public Object getItem(int position) {
		return getRecipe(position);
	}

	public Recipe getRecipe(int position) {
		return this.recipes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are strings that must parse as int: "42" gives 42, and a non-numeric id throws
		// NumberFormatException.
		return Integer.parseInt(recipes.get(position).getId());
	}

	/**
	 * Changes the list without calling notifyDataSetChanged, so the caller has to notify for the
	 * list to redraw.
	 */
	public void removeRecipe(int position) {
		this.recipes.remove(position);
	}

	/**
	 * Stores a bitmap under a recipe id, so later getView calls for that id show it straight from
	 * the map without a new load.
	 */
	public void cacheThumbnail(String id, Bitmap thumb) {
		if (thumbnailCache.containsKey(id)) thumbnailCache.remove(id);
		thumbnailCache.put(id, thumb);
		Log.d("RecipeListAdapter", "Stored thumbnail in thumbnailList for reusage");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("RecipeListAdapter", "GetView: " + position + " convertView: " + convertView);

		RelativeLayout row = (RelativeLayout) convertView;
		Recipe recipe = this.recipes.get(position);

		// Try to reuse the view
		if (row == null) {
			row = (RelativeLayout) RelativeLayout.inflate(parent.getContext(),
					R.layout.recipe_list_row, null);
			Log.v("RecipeListAdapter", "Inflated new recipe_list_row.xml");
		} else {
			Log.v("RecipeListAdapter", "Reusing RelativeLayout given in convertView");
		}

		TypefacedTextView title =
				(TypefacedTextView) row.findViewById(R.id.tv_recipe_list_title);
		title.setText(recipe.getName());

		final ImageView imageView =
				(ImageView) row.findViewById(R.id.iv_recipes_thumbnail);

		// The view is tagged with the recipe it shows, so a late load for a row's earlier recipe is
		// not shown.
		imageView.setTag(recipe.getId());
		// try to load the thumbnail from cache

		boolean thumbnailAvailable = thumbnailCache.containsKey(recipe.getId());
		if (thumbnailAvailable) {
			imageView.setImageBitmap(thumbnailCache.get(recipe.getId()));
		} else {
			// Clearing the image stops a recycled row from showing the previous recipe's thumbnail
			// while the new load runs; the loader gets the recipe id that matches the tag set
			// above.
			imageView.setImageDrawable(null);
			new ImageLoader(getRecipe(position).getImageUrl(thumbnailSize), listener, imageView,
					recipe.getId());
		}

		return row;
	}

}
