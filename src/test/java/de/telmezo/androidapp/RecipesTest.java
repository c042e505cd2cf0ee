/*
 * Drives the recipes tab under Robolectric: the UI tests start the app through StandIn.startApp,
 * switch the host to tab index 2 and walk from the category list into RecipeListView and
 * RecipeDetailView, checking headers, row texts, intent extras, toasts and dialogs. Navigation is
 * checked in two steps: a tap or click records a started intent, and open pops that intent, checks
 * its target class and builds the activity from it, so each open must follow one recorded start.
 * Lists fill in the background, so the helpers keep idling the main looper until the expected row
 * count shows. The later tests call the application directly after loaded() to check search,
 * favourites across a restart and the arrow limits.
 */
package de.telmezo.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import de.telmezo.androidapp.api.Recipe;
import de.telmezo.androidapp.api.RecipeList;
import de.telmezo.androidapp.application.ReicheltApplication;
import de.telmezo.androidapp.database.ItemType;
import de.telmezo.androidapp.database.NotepadDatabase;
import de.telmezo.androidapp.frontend.ImageDisplayer;
import de.telmezo.androidapp.frontend.IntentExtra;
import de.telmezo.androidapp.frontend.MainTabHost;
import de.telmezo.androidapp.frontend.RecipeCategoriesListView;
import de.telmezo.androidapp.frontend.RecipeDetailIngredients;
import de.telmezo.androidapp.frontend.RecipeDetailPreparation;
import de.telmezo.androidapp.frontend.RecipeDetailView;
import de.telmezo.androidapp.frontend.RecipeListView;
import de.telmezo.androidapp.frontend.RecipeSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The recipes tab: categories and favourites, the list, the detail with its tabs, the search.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

	/**
	 * Pops the next intent the application recorded as started; it returns null when nothing was
	 * started since the last pop, which arrowsStopAtTheEndsOfTheCategory relies on.
	 */
	private static Intent started() {
		return shadowOf(StandIn.app()).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> cls) {
		Intent intent = started();
		// Fails unless the popped intent targets cls; a call with no start pending gets a null
		// intent and fails here.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the returned activity already shows its views.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** All texts under a view, joined by "|". */
	private static String texts(View view) {
		// A TextView gives its own text. Any other view gives its children's texts in order, so
		// rows "Apfelstrudel" and "Mousse au Chocolat" give "Apfelstrudel|Mousse au Chocolat".
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		List<String> parts = new ArrayList<String>();
		// The instanceof test in the loop condition makes a plain View with no text end the loop
		// at once and yield "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String part = texts(((ViewGroup) view).getChildAt(i));
			// Empty parts are dropped, so empty text views add no stray "|" separators.
			if (!part.isEmpty()) {
				parts.add(part);
			}
		}
		return String.join("|", parts);
	}

	private static String header(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_header)).getText().toString();
	}

	private static ListView list(Activity activity, int id, int rows) {
		ListView list = activity.findViewById(id);
		// getChildCount counts the row views the ListView has built, not the adapter items, and
		// the rows appear only after the adapter is filled in the background.
		StandIn.waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	private static void tap(ListView list, int position) {
		// Passes the row view, its position and the adapter's id, the same arguments the item
		// click listener gets from a real touch.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** Long-presses the view and picks the context menu's item of that title. */
	private static void menu(View view, String title) {
		// Fails if no listener handled the long press; the context menu then shows as the latest
		// AlertDialog, whose items are matched by their exact text.
		assertTrue(view.performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItem(i).toString().equals(title)) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(title + " not in the menu");
	}

	/** Starts the app and opens the recipes tab, whose list loads after its update check. */
	private static ListView categories() {
		MainTabHost host = StandIn.startApp();
		// Tab index 2 is the recipes tab, and getCurrentActivity returns the activity embedded in
		// that tab.
		host.getTabHost().setCurrentTab(2);
		RecipeCategoriesListView categories = (RecipeCategoriesListView) host.getCurrentActivity();
		// The list view only exists after the update check, so this first wait is for the view
		// itself and the wait in list is for its three rows.
		StandIn.waitFor(() -> categories.findViewById(R.id.lv_recipe_categories) != null);
		// Three rows: the favourites row and two categories.
		return list(categories, R.id.lv_recipe_categories, 3);
	}

	private static RecipeListView category(int row) {
		// Row 0 is the favourites, row 1 Hauptgerichte and row 2 Desserts, as the first test
		// asserts.
		tap(categories(), row);
		return open(RecipeListView.class);
	}

	/** Opens the first main course, Kartoffelgratin, from its category's list. */
	private static RecipeDetailView gratin() {
		// Waits for the three main courses, then taps row 0, Kartoffelgratin.
		tap(list(category(1), R.id.lv_recipe_listview, 3), 0);
		return open(RecipeDetailView.class);
	}

	private static Recipe recipe(String id) {
		// Reads the application's loaded list, so data must be loaded first; 504 and 505 are
		// Apfelstrudel and Mousse au Chocolat, as the first test shows.
		return StandIn.app().getRecipeList().getRecipe(id);
	}

	@Test
	public void categoriesOpenTheirRecipesAndTheFavourites() {
		ListView list = categories();
		// The favourites row has no count while it is empty; each category shows its recipe count
		// in brackets.
		assertEquals("Meine Favoriten|Hauptgerichte (3)|Desserts (2)", texts(list));

		tap(list, 0);
		RecipeListView empty = open(RecipeListView.class);
		assertEquals("Meine Favoriten", header(empty));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_recipe_favorites_helptext).getVisibility());

		tap(list, 2);
		RecipeListView desserts = open(RecipeListView.class);
		assertEquals("Desserts", header(desserts));
		ListView recipes = list(desserts, R.id.lv_recipe_listview, 2);
		assertEquals("Apfelstrudel|Mousse au Chocolat", texts(recipes));
		// Tapping row 0 starts the detail with extra "504"; started() pops it, so the next check
		// sees only the menu's start.
		tap(recipes, 0);
		assertEquals("504", started().getStringExtra(IntentExtra.EXTRA_RECIPE.toString()));
		menu(recipes.getChildAt(1), "Rezept anzeigen");
		assertEquals("505", started().getStringExtra(IntentExtra.EXTRA_RECIPE.toString()));
		menu(recipes.getChildAt(1), "Zu den Favoriten hinzufügen");
		// The toast is the only visible sign that the add worked before the category list is
		// refreshed.
		assertEquals("Mousse au Chocolat wurde den Favoriten hinzugefügt", ShadowToast.getTextOfLatestToast());

		((RecipeCategoriesListView) list.getContext()).onResume();
		// After the onResume called by hand, the favourites row shows the new count "(1)".
		assertEquals("Meine Favoriten (1)", texts(list.getChildAt(0)));
		tap(list, 0);
		RecipeListView favourites = open(RecipeListView.class);
		ListView favouriteRows = list(favourites, R.id.lv_recipe_listview, 1);
		menu(favouriteRows.getChildAt(0), "Aus den Favoriten entfernen");
		// Removing through the context menu changes the application at once, while the row goes
		// only when the list is refreshed, hence the wait after the check.
		assertFalse(StandIn.app().isFavorite(recipe("505")));
		StandIn.waitFor(() -> favouriteRows.getChildCount() == 0);

		// a row bound to another recipe keeps that recipe's thumbnail when the earlier load comes late
		ImageView thumbnail = recipes.getChildAt(0).findViewById(R.id.iv_recipes_thumbnail);
		// getView with child 0 as convertView rebinds that row to position 1, Mousse au Chocolat
		// (505); the drawable it shows afterwards is kept for comparison.
		recipes.getAdapter().getView(1, recipes.getChildAt(0), recipes);
		Drawable shown = thumbnail.getDrawable();
		// Runs the displayer directly on the test thread with a 1x1 bitmap for 504, the row's
		// former recipe, as a load finishing late.
		new ImageDisplayer(thumbnail, Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565), "504", "").run();
		assertSame(shown, thumbnail.getDrawable());
	}

	@Test
	public void detailShowsTheRecipeAndPagesThroughItsCategory() {
		RecipeDetailView detail = gratin();
		// The header counts the recipe's place in its category: first of three.
		assertEquals("1 von 3", header(detail));
		assertEquals("Kartoffelgratin", ((TextView) detail.findViewById(R.id.tv_recipe_detail_title)).getText());
		assertEquals("Zutaten|Zubereitung", texts(detail.getTabHost().getTabWidget()));
		assertTrue(detail.getCurrentActivity() instanceof RecipeDetailIngredients);
		// The hidden progress bar marks the end of the detail image load, before the favourite
		// button is used.
		StandIn.waitFor(() -> detail.findViewById(R.id.pb_detail_image).getVisibility() == View.GONE);

		View favourite = detail.findViewById(R.id.iv_btn_add_to_favorites);
		favourite.performClick();
		assertTrue(StandIn.app().isFavorite(recipe("501")));
		// A second click on an existing favourite only asks for confirmation; the positive button
		// removes it, and the wait covers a removal that completes later.
		favourite.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Favorit entfernen", shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> !StandIn.app().isFavorite(recipe("501")));

		// The arrow starts the next recipe of the same category, Spaghetti Bolognese at 2 of 3.
		StandIn.clickText(detail.getWindow().getDecorView(), "▶");
		RecipeDetailView next = open(RecipeDetailView.class);
		assertEquals("2 von 3", header(next));
		assertEquals("Spaghetti Bolognese", ((TextView) next.findViewById(R.id.tv_recipe_detail_title)).getText());
		// Direction -1 swipes from x 360 to 160, which moves forward to 3 of 3; direction 1 on the
		// last moves back to 2.
		fling(next, -1);
		RecipeDetailView last = open(RecipeDetailView.class);
		assertEquals("3 von 3", header(last));
		fling(last, 1);
		assertEquals("2 von 3", header(open(RecipeDetailView.class)));

		// "Start" on the second detail returns to MainTabHost, which opens with tab 2 selected.
		StandIn.clickText(next.getWindow().getDecorView(), "Start");
		assertEquals(2, open(MainTabHost.class).getTabHost().getCurrentTab());
	}

	@Test
	public void ingredientsGoOnTheNotepadAndPreparationShowsTheText() {
		RecipeDetailView detail = gratin();
		RecipeDetailIngredients ingredients = (RecipeDetailIngredients) detail.getCurrentActivity();
		TableLayout table = ingredients.findViewById(R.id.tl_recipe_tab_ingredients);
		assertEquals("1 kg festkochende Kartoffeln|200 ml Sahne|100 ml Milch|100 g Emmentaler, gerieben"
				+ "|Salz, Pfeffer|Butter für die Form", texts(table));
		// The first ingredient row hides its notepad button while the second shows it.
		View objectButton = table.getChildAt(0).findViewById(R.id.btn_add_ingredient_tonotepad);
		assertEquals(View.GONE, objectButton.getVisibility());
		View button = table.getChildAt(1).findViewById(R.id.btn_add_ingredient_tonotepad);
		assertEquals(View.VISIBLE, button.getVisibility());

		NotepadDatabase notepad = StandIn.app().getNotepad();
		// A first click adds the ingredient with count 1; the notepad keys it by text,
		// ItemType.RECIPE and the text again.
		button.performClick();
		assertEquals(1, notepad.getCount("200 ml Sahne", ItemType.RECIPE, "200 ml Sahne"));
		button.performClick();
		// A second click on the same ingredient asks instead of adding; "+" raises the quantity
		// and the positive button stores 2, which may be written later, hence the wait.
		AlertDialog quantity = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Die Zutat steht schon auf dem Einkaufszettel", shadowOf(quantity).getTitle());
		StandIn.clickText(quantity.getWindow().getDecorView(), "+");
		quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> notepad.getCount("200 ml Sahne", ItemType.RECIPE, "200 ml Sahne") == 2);
		// The row's context menu adds the ingredient too, here "100 ml Milch".
		menu(table.getChildAt(2), "Auf den Einkaufszettel");
		assertTrue(notepad.contains("100 ml Milch", ItemType.RECIPE, "100 ml Milch"));

		// Clicking the second tab makes RecipeDetailPreparation the current activity.
		detail.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		RecipeDetailPreparation preparation = (RecipeDetailPreparation) detail.getCurrentActivity();
		String text = texts(preparation.findViewById(R.id.tv_detail_preparation));
		// The text is the assertion message, so a failure prints the preparation shown.
		assertTrue(text, text.startsWith("Cremig und goldbraun überbacken"));
		assertTrue(text, text.contains("frisch geriebener Muskatnuss"));
	}

	/** Starts the app and opens the search from the recipes tab's header. */
	private static RecipeSearch openSearch() {
		MainTabHost host = StandIn.startApp();
		host.getTabHost().setCurrentTab(2);
		// The search button sits in the host's header, shown while tab 2 is selected.
		host.findViewById(R.id.btn_recipe_search).performClick();
		return open(RecipeSearch.class);
	}

	@Test
	public void searchListsTheMatchingRecipes() {
		RecipeSearch search = openSearch();
		EditText query = search.findViewById(R.id.et_search_string);
		View button = search.findViewById(R.id.btn_recipe_search);
		TextView result = search.findViewById(R.id.tv_search_result_header);

		// With a blank query no dialog may appear and the result header must stay hidden;
		// waitFor(() -> true) only idles the looper once so posted work has run.
		int dialogs = ShadowDialog.getShownDialogs().size();
		query.setText("  ");
		button.performClick();
		StandIn.waitFor(() -> true);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(View.GONE, result.getVisibility());
		// Matching ignores case and reaches the preparation text: "MUSKAT" finds only
		// Kartoffelgratin, whose preparation mentions Muskatnuss.
		query.setText("MUSKAT");
		button.performClick();
		StandIn.waitFor(() -> result.getVisibility() == View.VISIBLE);
		assertEquals("1 Ergebnis", result.getText().toString());
		ListView recipes = list(search, R.id.lv_recipe_listview, 1);
		assertEquals("Kartoffelgratin", texts(recipes));

		query.setText("Zucker");
		// The keyboard's search action runs the same search as the button.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> result.getText().toString().equals("2 Ergebnisse"));
		tap(list(search, R.id.lv_recipe_listview, 2), 0);
		String id = open(RecipeDetailView.class).getIntent().getStringExtra(IntentExtra.EXTRA_RECIPE.toString());
		// The two results come in no fixed order, so either dessert id is accepted.
		assertTrue(id, Arrays.asList("504", "505").contains(id));
	}

	@Test
	public void arrowsAfterBackGoOnFromTheShownResult() {
		RecipeSearch search = openSearch();
		((EditText) search.findViewById(R.id.et_search_string)).setText("Zucker");
		search.findViewById(R.id.btn_recipe_search).performClick();
		ListView results = list(search, R.id.lv_recipe_listview, 2);
		// Finds which row holds Apfelstrudel, since the result order is not fixed.
		int strudel = texts(results).startsWith("Apfelstrudel") ? 0 : 1;
		tap(results, strudel);
		View first = open(RecipeDetailView.class).getWindow().getDecorView();
		StandIn.clickText(first, "▶");
		open(RecipeDetailView.class);
		// Back shows the result again, and its arrow goes on from there
		StandIn.clickText(first, "▶");
		// The header counts within the two search results.
		assertEquals("2 von 2", header(open(RecipeDetailView.class)));

		// 1 - strudel picks the other row, 0 becoming 1 and 1 becoming 0.
		tap(results, 1 - strudel);
		View second = open(RecipeDetailView.class).getWindow().getDecorView();
		StandIn.clickText(second, "◀");
		open(RecipeDetailView.class);
		StandIn.clickText(second, "◀");
		assertEquals("1 von 2", header(open(RecipeDetailView.class)));
	}

	/**
	 * StandIn.start points the app at the test server and resets its data; load then blocks until
	 * loadData has called back.
	 */
	private static void loaded() {
		StandIn.start();
		StandIn.load(StandIn.app());
	}

	@Test
	public void searchMatchesTheNameIgnoringCase() throws Exception {
		loaded();
		RecipeList recipes = StandIn.app().getRecipeList();
		// Results are lists of Recipe compared with equals; a term that matches nothing gives an
		// empty list.
		assertEquals(Arrays.asList(recipe("505")), recipes.searchRecipes("MOUSSE"));
		assertTrue(recipes.searchRecipes("Sushi").isEmpty());
		// a recipe without preparation text is still found by its name
		RecipeList soups = new RecipeList(value -> { }, new JSONObject(
				"{categories:[{label:'Suppen', products:[{id:'509', name:'Kürbissuppe', ingredients:['1 Kürbis']}]}]}"));
		// This RecipeList is built straight from JSON with a callback that does nothing;
		// lower-case "suppe" matches inside "Kürbissuppe".
		assertEquals("509", soups.searchRecipes("suppe").get(0).getId());
	}

	@Test
	public void favouritesAreKeptAcrossARestart() {
		loaded();
		ReicheltApplication app = StandIn.app();
		app.addFavorite(recipe("501"));
		app.addFavorite(recipe("505"));
		// 505 is added and then removed, so only 501 must survive the restart.
		app.removeFavorite(recipe("505"));

		// The new application shares the old base context, so it can only know the favourites by
		// reading back what the old one stored.
		ReicheltApplication restarted = StandIn.restart();
		assertTrue(restarted.isFavorite(recipe("501")));
		assertFalse(restarted.isFavorite(recipe("505")));
	}

	@Test
	public void aQuoteInARecipeNameKeepsTheFavourites() throws Exception {
		loaded();
		// The name holds escaped double quotes, Kürbissuppe "Hokkaido"; stored next to 501,
		// neither may be lost on reading back.
		Recipe soup = new Recipe(new JSONObject("{\"id\":\"509\",\"name\":\"Kürbissuppe \\\"Hokkaido\\\"\"}"), "Suppen");
		StandIn.app().addFavorite(soup);
		StandIn.app().addFavorite(recipe("501"));

		ReicheltApplication restarted = StandIn.restart();
		assertTrue(restarted.isFavorite(soup));
		assertTrue(restarted.isFavorite(recipe("501")));
	}

	@Test
	public void arrowsStopAtTheEndsOfTheCategory() {
		loaded();
		// detail builds the activity from its own intent, so no start is pending; ◀ on 501 and ▶
		// on 503, the ends of the category, must start nothing.
		StandIn.clickText(detail("501").getWindow().getDecorView(), "◀");
		assertNull(started());
		StandIn.clickText(detail("503").getWindow().getDecorView(), "▶");
		assertNull(started());
	}

	private static RecipeDetailView detail(String id) {
		// Opens a detail from a bare id extra, without going through the lists.
		Intent intent = new Intent(StandIn.app(), RecipeDetailView.class);
		intent.putExtra(IntentExtra.EXTRA_RECIPE.toString(), id);
		return Robolectric.buildActivity(RecipeDetailView.class, intent).setup().get();
	}

	/** Swipes over the recipe image, to the right (1) or to the left (-1). */
	private static void fling(RecipeDetailView detail, int direction) {
		View view = detail.findViewById(R.id.iv_recipe_image);
		// Moves 200 pixels along y 300 from x 360, ending at 160 for -1 or 560 for 1;
		// StandIn.swipe spreads the moves over 40 ms.
		StandIn.swipe(view, 360, 360 + direction * 200, 300);
	}
}
