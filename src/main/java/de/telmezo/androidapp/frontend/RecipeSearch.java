/*
 * Lets the user search the recipes. A tap on the search button calls search(), which shows a
 * progress dialog and hands the query to a SearchRecipesTask; the search field also gets a
 * SearchEditorActionListener. The result list starts empty and is backed by a RecipeListAdapter.
 * Tapping a row opens RecipeDetailView for that recipe, and thumbnails arrive through
 * onImageLoaded, which displays them and caches them in the adapter.
 */
package de.telmezo.androidapp.frontend;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.ContentObject;
import de.telmezo.androidapp.api.Recipe;

import java.util.ArrayList;

/**	Ansicht für die Rezeptsuche. Besteht aus einem Suchfeld und einer Anzeige der Ergebnisse.
 */
@SuppressWarnings({ "deprecation", "unchecked", "rawtypes"})

public class RecipeSearch extends BasicReicheltSoloActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ImageCallback {
	/**
	 * ListView der Suchergebnisse
	 */
	private ListView listView;
	/**
	 * Adapter zum Darstellen der Ergebnisse
	 */
	RecipeListAdapter adapter;
	/** Progress dialog shown while searching. */
	ProgressDialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without loaded data the method returns before any layout or listener is set.
		if(!app.isDataLoaded()){			
			return;
		}
		setContentView(R.layout.recipe_search);
		
		ImageButton recipeSearchImageButton = (ImageButton) findViewById(R.id.btn_recipe_search);
		recipeSearchImageButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.lv_recipe_listview);
		//Auf der Suchseite gibt es nur Suchergebnisse, daher sind diese beim Erstellen leer.
		adapter = new RecipeListAdapter(new ArrayList<Recipe>(), this, app.isHighResolution());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		EditText etSearch = (EditText) findViewById(R.id.et_search_string);
		etSearch.setOnEditorActionListener(new SearchEditorActionListener(this));
		Log.d("RecipeSearch", "created.");
		
	}
	/*
	 *  (non-Javadoc)
	 * @see 
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		search();
	}

	final void search() {
		EditText etSearch = (EditText) findViewById(R.id.et_search_string);
		String query = etSearch.getText().toString();
		// Blank or whitespace-only input stops here, so the keyboard, dialog and task are left
		// alone. A non-blank query is passed on untrimmed, so "  soup " reaches the task as it was
		// typed.
		if("".equals(query.trim())) {
			Log.d("RecipeSearch", "Not searching for empty query.");
			return;
		}
		hideKeyboard();
		// The dialog is indeterminate and not cancelable, so it stays until something calls
		// dismiss on it. It is kept in the package-visible progressDialog field.
		progressDialog = ProgressDialog.show(this, "Einen Moment bitte...", "Suche in Rezepten...", true, false);		
		
		SearchRecipesTask task = new SearchRecipesTask(this);
		task.execute(query);
	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)
				this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the activity's window supplies the token that hideSoftInputFromWindow needs;
		// the list view is used for that.
		inputMethodManager.hideSoftInputFromWindow(listView.getWindowToken(), 0);
	}
	/*
	 *  (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContentObject item = (ContentObject) parent.getAdapter().getItem(position);
		String stringId = item.getId();
		Log.d("RecipeSearch", "Command at onItemClick: " + stringId);
			  Intent recipeDetailViewIntent = new Intent(app, RecipeDetailView.class);
		// Unlike RecipeListView, no NO_HISTORY flag is set, so the detail view stays in the back
		// stack and Back returns to these results.
		recipeDetailViewIntent.putExtra(IntentExtra.EXTRA_RECIPE.toString(), stringId);
		startActivity(recipeDetailViewIntent);		
	}
	/*
	 *  (non-Javadoc)
	 * @see de.telmezo.androidapp.frontend.ImageCallback#onImageLoaded(de.telmezo.androidapp.frontend.ImageDisplayer)
	 */
	@Override
	public void onImageLoaded(ImageDisplayer runnable) {
		// The displayer is posted to the UI thread, while the thumbnail is cached at once on the
		// calling thread.
		runOnUiThread(runnable);
		adapter.cacheThumbnail(runnable.getCacheKey(), runnable.getBitmap());
	}
	
	
	@Override
	public void goHome(View v) {
		Intent returnIntent = new Intent(app, MainTabHost.class);		
		returnIntent.putExtra(getString(R.string.extras_set_selected), 2);
		// Unlike the list view, no slide animation follows the return to MainTabHost.
		returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(returnIntent);
	}
	
}
