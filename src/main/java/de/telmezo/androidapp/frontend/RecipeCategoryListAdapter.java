package de.telmezo.androidapp.frontend;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.telmezo.androidapp.R;

import java.util.ArrayList;

/**
 * Custom list adapter for the category view.
 *
 */
public class RecipeCategoryListAdapter extends BaseAdapter {

	/**
	 * Keeps an array of all category names.
	 */
	private ArrayList<String> categories;

	private ArrayList<View> views;

	private Context context;

	private int favoritesCount;

	/**
	 * Keep a reference to the favorites TextView for updating later.
	 */
	private TextView favoritesView;

	public RecipeCategoryListAdapter(Context context, ArrayList<String> recipeCategories,
	                                 int favoritesCount) {
		this.context = context;
		this.categories = recipeCategories;
		this.views = new ArrayList<>();
		this.favoritesCount = favoritesCount;
		Log.d("RecipeCategoryListAdapter", "created.");
	}

	/**
	 * Only redraws the favorites row, not the list; it needs getView to have run for row 0 first,
	 * since favoritesView is null until then.
	 */
	public void setFavoritesCount(int count) {
		if (favoritesCount == count) return;
		favoritesCount = count;
		favoritesView.setText(getCategoryName(0));
	}

	@Override
	public int getCount() {
		// One extra row for favorites ahead of all categories.
		return categories.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return getCategoryName(position);
	}

	/**
	 * Returns the name of the category at the given position in the list.
	 *
	 * Note: the position is off by one, since the favorites entry takes the
	 * first row; its title carries the favorites count when there are any.
	 */
	public String getCategoryName(int position) {
		// Row 0 reads "title (n)" when n > 0, e.g. 3 favorites gives "title (3)"; with 0 it is the
		// bare title.
		if (position == 0) {
			StringBuilder b = new StringBuilder(context.getString(R.string.title_my_favorites));
			if (favoritesCount > 0) {
				b.append(" (");
				b.append(favoritesCount);
				b.append(")");
			}
			return b.toString();
		} else {
			// Category rows are shifted by one, so position 1 maps to index 0.
			return categories.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout row = (RelativeLayout) convertView;
		if (row == null) {
			row = (RelativeLayout) RelativeLayout.inflate(context,
					R.layout.recipe_category_list_row, null);
		}
		// Default tag for category rows; row 0 overrides it below, and a recycled row 0 gets this
		// tag back when reused for a category.
		row.setTag("r_category");
		TextView category = (TextView) row.findViewById(R.id.tv_recipe_category);
		category.setText(getCategoryName(position));
		if (position == 0) {
			// Remembered so setFavoritesCount can update the text in place.
			favoritesView = category;
			row.setTag(IntentExtra.EXTRA_FAVORITES.toString());
			ImageView star = ((ImageView) row.findViewById(R.id.recipe_star));
			star.setVisibility(View.VISIBLE);
		} else {
			ImageView star = ((ImageView) row.findViewById(R.id.recipe_star));
			star.setVisibility(View.GONE);
		}
		return row;
	}

}
