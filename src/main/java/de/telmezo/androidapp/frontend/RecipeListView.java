/*
 * Shows a list of recipes, either the user's favorites or all recipes of one category, and lets
 * the user open a recipe or change its favorite state. onCreate picks the list from the intent
 * extras, builds a RecipeListAdapter over it and registers item clicks, key presses and a context
 * menu. The context menu handlers later read that same list and the favoritesMode flag set in
 * onCreate. Taps and the show entry both go through openRecipe to RecipeDetailView. Loaded
 * thumbnails come back through onImageLoaded, which displays them and stores them in the adapter's
 * cache.
 */
package de.telmezo.androidapp.frontend;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.ContentObject;
import de.telmezo.androidapp.api.Recipe;
import de.telmezo.androidapp.api.RecipeList;

import java.util.ArrayList;

/**
 * Listenansicht fuer Rezepte. Bietet ein Array von Rezeptvorschaubildern an.
 */
public class RecipeListView extends BasicReicheltSoloActivity implements
        View.OnKeyListener, AdapterView.OnItemClickListener, ImageCallback {
    /**
     * ListView der Ansicht
     */
    private ListView listView;
    /**
     * Liste der anzuzeigenden Rezepte
     */
    private ArrayList<Recipe> recipes;
    /**
     * Adapter fuer das ListView
     */
    private RecipeListAdapter adapter;
    /**
     * Liste der Rezepte, die aus dieser Ansicht angezeigt werden sollen.
     */
    private RecipeList recipeList;
    /**
     * Favoriten-Modus
     */
    private boolean favoritesMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("RecipeListView", "onCreate called");

        // When the app data is not loaded, onCreate returns before setContentView, so no layout,
        // adapter or listener is set up.
        if (!app.isDataLoaded()) {
            return;
        }

        recipeList = app.getRecipeList();
        recipes = new ArrayList<>();
        String header = "";

        Bundle extras = getIntent().getExtras();

        // The favorites extra wins when both extras are present. With neither extra, or no extras
        // at all, both the list and the header stay empty, which leads to the help text below.
        if (extras != null
                && (extras.containsKey(IntentExtra.EXTRA_CATEGORY.toString()) || extras
                .containsKey(IntentExtra.EXTRA_FAVORITES.toString()))) {
            if (extras.containsKey(IntentExtra.EXTRA_FAVORITES.toString())) {
                recipes = app.getFavorites();
                header = getString(R.string.title_my_favorites);
                favoritesMode = true;
            } else {
                header = extras.getString(IntentExtra.EXTRA_CATEGORY.toString());
                // The category name serves both as the header text and as the lookup key.
                recipes = recipeList.getRecipesInCategory(header);
            }
        }

        setContentView(R.layout.recipe_list_view);

        TextView mTvHeader = (TextView) findViewById(R.id.tv_header);
        mTvHeader.setText(header);

        listView = (ListView) findViewById(R.id.lv_recipe_listview);
        // An empty list shows the favorites help text and hides the list instead, and in that case
        // no adapter, listeners or context menu are set up.
        if (recipes.size() > 0) {
            adapter = new RecipeListAdapter(recipes, this,
                    app.isHighResolution());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnKeyListener(this);
            registerForContextMenu(listView);
        } else {
            findViewById(R.id.tv_recipe_favorites_helptext).setVisibility(
                    View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The context menu is registered only for listView, so menuInfo carries the adapter
        // position of the row that was long-pressed.
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Recipe recipe = adapter.getRecipe(adapterInfo.position);

        menu.setHeaderTitle(recipe.getName());
        // Both entries carry the recipe's numeric id; onContextItemSelected tells them apart by
        // title.
        menu.add(0, recipe.getNumericId(), 0, R.string.menu_show_recipe);
        // The second entry has order 1, so it appears after the show entry. Its label depends on
        // favoritesMode: remove in the favorites list, add in a category list.
        menu.add(0, recipe.getNumericId(), 1, favoritesMode
                ? R.string.menu_remove_from_favorites : R.string.menu_add_to_favorites);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d("RecipeListView", "Menuitem-ID:" + item.getItemId());
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        Log.d("RecipeListView", "Position in der Liste" + info.position);

        // Ansehen von Rezepten
        if (item.getTitle().equals(getString(R.string.menu_show_recipe))) {
            // The item id was set to the recipe's numeric id in onCreateContextMenu, so it is
            // turned into a string here and passed on as the recipe id.
            openRecipe(String.valueOf(item.getItemId()));
            return true;
        }
        // Favoritenliste
        if (favoritesMode) {
            // info.position indexes recipes, the list handed to the adapter in onCreate. The
            // adapter row is removed only when removeFavorite succeeds; otherwise false leaves the
            // selection unhandled.
            Recipe recipe = recipes.get(info.position);
            if (app.removeFavorite(recipe)) {
                adapter.removeRecipe(info.position);
                adapter.notifyDataSetChanged();
                Toast.makeText(app,
                        recipe.getName() + " aus den Favoriten entfernt", 1000)
                        .show();
                return true;
            }
            return false;
        }
        // Katalog
        Recipe recipe = recipes.get(info.position);
        Toast toast;
        // In a category list the recipe is added unless it is already a favorite, in which case
        // only a notice is shown. Either way the selection counts as handled.
        if (!app.isFavorite(recipe)) {
            app.addFavorite(recipe);
            toast = Toast.makeText(app,
                    recipe.getName() + " wurde den Favoriten hinzugefügt", 1000);
        } else {
            toast = Toast.makeText(app,
                    recipe.getName() + " ist bereits in den Favoriten", 1000);
        }
        toast.show();
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The cast requires the adapter to return ContentObject items; only their string id is
        // used to open the recipe.
        ContentObject item = (ContentObject) parent.getAdapter()
                .getItem(position);
        String stringId = item.getId();
        Log.d("RecipeListView", "Command at onItemClick: " + stringId);
        openRecipe(stringId);

    }

    /**
     * Startet die Detailansicht fuer das Rezept mit der angegebenen ID.
     *
     * @param recipeId ID des Rezeptes
     */
    private void openRecipe(String recipeId) {
        Intent recipeDetailViewIntent = new Intent(app, RecipeDetailView.class);
        recipeDetailViewIntent
                .putExtra(IntentExtra.EXTRA_RECIPE.toString(), recipeId);
        // FLAG_ACTIVITY_NO_HISTORY keeps the detail activity out of the back stack once the user
        // leaves it.
        recipeDetailViewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(recipeDetailViewIntent);
    }

    @Override
    public void onImageLoaded(ImageDisplayer imageDisplayer) {
        // The displayer is posted to the UI thread, while the thumbnail is cached right away on
        // the calling thread, so caching does not wait for the view update.
        runOnUiThread(imageDisplayer);
        adapter.cacheThumbnail(imageDisplayer.getCacheKey(),
                imageDisplayer.getBitmap());
    }

    @Override
    public void goHome(View v) {
        Intent returnIntent = new Intent(app, MainTabHost.class);
        // The value 2 goes to MainTabHost under the extras_set_selected key.
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing MainTabHost
        // instead of starting a second one.
        returnIntent.putExtra(getString(R.string.extras_set_selected), 2);
        returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(returnIntent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public void startRecipeSearch(View v) {
        Intent recipeSearchIntent = new Intent(app, RecipeSearch.class);
        startActivity(recipeSearchIntent);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.View.OnKeyListener#onKey(android.view.View, int,
     * android.view.KeyEvent)
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacting on ACTION_UP starts the search once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
            this.startRecipeSearch(v);
            return true;
        }
        // Any other key or action returns false, so the list keeps its normal key handling.
        return false;
    }
}
