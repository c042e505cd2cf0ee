package de.telmezo.androidapp.frontend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.JsonLoader;

/**
 * Controls the list view of all recipe categories.<br>
 * The categories are {@link #onLoaded() shown} once the recipes feed is
 * available; until then a progress dialog may be displayed.<br>
 * Category clicks are routed to the {@link RecipeListView}<br>
 * <p>
 * Displays a counter with the count of currently favorited recipes.
 * 
 */
public class RecipeCategoriesListView extends BasicReicheltActivity implements 
	OnKeyListener, OnItemClickListener {

	
	private ListView categoryList;
	private RecipeCategoryListAdapter categoryAdapter;
	ProgressDialog loadingDialog;
	
	/**
	 * Called while the activity runs for the 1st time.<br>
	 * Loads the recipes JSON feed and serves it to the UI. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is loaded or shown unless the application is ready.
		if(application.isDataLoaded()){
			JsonLoader.needsUpdate(
				application, "recipes.json", false,
				new RecipeCategoriesUpdateCallback(this)
			);
		}
	}

		
	
	@Override
	public void onLoaded() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		setContentView(R.layout.recipe_categories_list_view);

		categoryList = (ListView) findViewById(R.id.lv_recipe_categories);
		categoryAdapter = new RecipeCategoryListAdapter(
			application, application.getRecipeList().getCategoryNames(true), application.getFavorites().size());
		categoryList.setAdapter(categoryAdapter);
		categoryList.setOnItemClickListener(this);
		categoryList.setOnKeyListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//update favorites count
		if(categoryAdapter != null){
			// The favorites count may change in other screens, so it is refreshed on every resume;
			// the adapter is null until the feed has loaded.
			categoryAdapter.setFavoritesCount(application.getFavorites().size());
			categoryAdapter.notifyDataSetChanged();
		}
	}
	
	
/**
 * Route a click on a category or on the favorites entry to the
 * {@link de.telmezo.androidapp.frontend.RecipeListView RecipeListView}
 * Activity
 * 
 * @param parent
 *            ListView parent
 * @param view
 *            clicked view; its tag marks the favorites entry
 * @param position
 *            position as an index of the list view
 * @param id
 *            android internals, ignored.
 */
@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	Intent listActivity = new Intent(application, RecipeListView.class);
	
	// Every row must carry a tag; a null tag throws here. The favorites row is marked by its tag
	// and opens the favorites list instead of a category.
	if( !view.getTag().equals(IntentExtra.EXTRA_FAVORITES.toString())  ){
		String item = parent.getAdapter().getItem(position).toString();
		// Same label format as the offer categories: "Name (n)" becomes "Name".
		String category = item.substring(0, item.lastIndexOf("(") - 1);
		listActivity.putExtra(IntentExtra.EXTRA_CATEGORY.toString(),
				category);
		Log.d("RecipeCategoriesListView", "Will start RecipeListView to show recipe: " + category);
	}else{
		listActivity.putExtra(IntentExtra.EXTRA_FAVORITES.toString(), true);
		Log.d("RecipeCategoriesListView", "Will start RecipeListView to display favorites");
	}
	startActivity(listActivity);

}


	public void startRecipeSearch(View view){
		Intent searchActivity = new Intent(application, RecipeSearch.class);
		startActivity(searchActivity);
	}



@Override
public boolean onKey(View v, int keyCode, KeyEvent event) {
	boolean eventHandled = true;
	// Only the key release starts the search, so one press opens it once; other keys pass on
	// unhandled.
	if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
		Log.d("RecipeCategoriesListView", "view:" + v + " event:" + event);
		startRecipeSearch(v);
	}else{
		eventHandled = false;
	}
	return eventHandled;
}

}
