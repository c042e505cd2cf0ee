package de.telmezo.androidapp.frontend;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.ImageSize;
import de.telmezo.androidapp.api.Recipe;
import de.telmezo.androidapp.api.RecipeList;

/**
 * Detailansicht für ein Rezept. Hier wird die Überschrift, das Bild und die Tabs angezeigt
 */
public class RecipeDetailView extends BasicReicheltTabActivity implements View.OnClickListener, ImageCallback {
	/**
	 * Gibt an, welche Bildgröße geladen werden soll
	 */
	private ImageSize imageSize = ImageSize.FULL_HD;
	/**
	 * Position im Array des aktuellen Rezeptes
	 */
	private int position;
	/**
	 * Das aktuelle Rezept.
	 */
	private Recipe recipe;
	/**
	 * Liste, auf die sich das Rezept bezieht
	 */
	private RecipeList recipeList;
	/**
	 * Anzahl der Rezepte in dieser Liste
	 */
	private int recipeCount;
	/**
	 * Aktuelle Kategorie, aus der das Rezept aufgerufen wurde.
	 */
	private String category;
	/**
	 * GestureDetector zum Erkennen von Swipe-Gesten
	 */
	GestureDetector gestureDetector;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!app.isDataLoaded()) {
			return;
		}

		// Every later step reads recipeList, so it is fetched only after the data check has
		// passed.
		recipeList = app.getRecipeList();

		// Devices that are not high resolution load ImageSize.FULL instead of the FULL_HD default.
		if (!app.isHighResolution()) {
			imageSize = ImageSize.FULL;
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			position = extras.getInt(IntentExtra.EXTRA_POSITION.toString());
			category = extras.getString(IntentExtra.EXTRA_CATEGORY.toString());
			// A recipe id wins over position and category: the category is taken from the recipe
			// itself and the position is recomputed as its index in that category, so both sent
			// values are overwritten.
			if (extras.containsKey(IntentExtra.EXTRA_RECIPE.toString())) {
				recipe = recipeList.getRecipe(extras
						.getString(IntentExtra.EXTRA_RECIPE.toString()));
				category = recipe.getCategory();
				// indexOf returns -1 when the recipe is not in its category list, which would make
				// the header read "0 of n".
				position = this.recipeList.getRecipesInCategory(category).indexOf(recipe);
			} else if (extras.containsKey(IntentExtra.EXTRA_POSITION
					.toString())
					&& extras
							.containsKey(IntentExtra.EXTRA_CATEGORY.toString())) {
				recipe = recipeList.getRecipeAt(position, category);
			}

		}
		// The count follows this.category, so it must be computed after category has been settled
		// from the extras.
		recipeCount = recipeList.getRecipesInCategory(this.category).size();
		setContentView(R.layout.recipe_detail_view);

		// Swipe gestures on the detail view are recognised here and handed to
		// DetailViewGestureListener.
		gestureDetector = new GestureDetector(
				app,
				new DetailViewGestureListener(this));
		ScrollView scrollView = (ScrollView) findViewById(R.id.sv_recipes);
		scrollView.setOnTouchListener(new DetailScrollTouchListener(this, scrollView));

		ImageView addToFavorites = (ImageView) findViewById(R.id.iv_btn_add_to_favorites);
		if (app.isFavorite(recipe)) {
			addToFavorites.setImageDrawable(getResources().getDrawable(R.drawable.ic_del_from_favorites));
		}
		addToFavorites.setOnClickListener(this);

		// The header shows a one-based position, e.g. position 0 of 12 reads "1 of 12".
		TextView mTvHeader = (TextView) findViewById(R.id.tv_header);
		mTvHeader.setText(
				(position + 1) + " " + getString(R.string.of) + " "
						+ recipeCount);

		ImageView imageView = (ImageView) this.findViewById(R.id.iv_recipe_image);
		// The recipe id goes along with the URL, and onImageLoaded is called back on this activity
		// when the image is ready.
		new ImageLoader(recipe.getImageUrl(imageSize), this, imageView, recipe.getId());
		imageView.setOnTouchListener(new DetailTouchListener(this));

		TextView mTvRecipeDetailTitle = (TextView) findViewById(R.id.tv_recipe_detail_title);
		mTvRecipeDetailTitle.setText(recipe.getName());

		// Blocking focus for descendants keeps the tab contents from taking focus inside the tab
		// host.
		getTabHost().setDescendantFocusability(
				ViewGroup.FOCUS_BLOCK_DESCENDANTS
		);
		getTabHost().setLayoutAnimation(null);
		// The value 1 selects the left tab background; any other value selects the right one.
		addTab(
				"ingredients",
				getString(R.string.ingredients),
				1,
				new Intent(
						app,
						RecipeDetailIngredients.class
				)
		);
		addTab(
				"preparation",
				getString(R.string.preparation),
				0,
				new Intent(
						app,
						RecipeDetailPreparation.class
				)
		);
		// Scrolling to the top is posted so that it runs after layout; an immediate call could be
		// undone once the tabs have been inflated.
		scrollView = (ScrollView) findViewById(R.id.sv_recipes);
		scrollView.post(new ScrollToTopRunnable(this, scrollView));
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_recipes_main_content);
		layout.scrollTo(0, 0);

	}

	@Override
	public void onImageLoaded(ImageDisplayer imageDisplayer) {
		// The loader may call back from a background thread, so hiding the progress indicator is
		// moved onto the UI thread.
		runOnUiThread(new HideImageProgressRunnable(this, imageDisplayer));
	}


	/**
	 * Fügt ein Tab in dieser Ansicht hinzu
	 * @param tag Tag des Tabs
	 * @param header Text, der im Tab angezeigt werden soll
	 * @param background 1 für den linken Tab-Hintergrund, sonst der rechte
	 * @param intent Intent, über den das Tab platziert wird.
	 */
	private void addTab(String tag, String header, int background, Intent intent) {
		View tabIndicator = createTabView(header, background);
		// Every tab activity receives the recipe id, so addTab must not be called before recipe is
		// set.
		intent.putExtra(IntentExtra.EXTRA_RECIPE.toString(), recipe.getId());
		getTabHost().addTab(getTabHost()
				.newTabSpec(tag)
				.setIndicator(tabIndicator)
				.setContent(intent));
	}

	/**
	 * Erzeugt einen View, der als Tab geeignet ist aus Header und Hintergrund
	 * @param header Header, der im Tab stehen soll
	 * @param background 1 für den linken Tab-Hintergrund, sonst der rechte
	 * @return View, der sich als Tab eignet.
	 */
	private View createTabView(String header, int background) {
		View tab;
		if (background == 1) {
			tab = LayoutInflater.from(app).inflate(R.layout.recipe_tab_background_left, null);
		} else {
			tab = LayoutInflater.from(app).inflate(R.layout.recipe_tab_background_right, null);
		}
		TextView tv = (TextView) tab.findViewById(R.id.tv_tab_label);
		tv.setText(header);
		return tab;
	}
	/**
	 * Kehrt auf die Startseite zurück.
	 * @param v Das View, das das Drücken angezeigt bekommen soll.
	 */
	public void goHome(View v) {
		Intent mainMenuIntent = new Intent(app, MainTabHost.class);
		// The value 2 is sent to MainTabHost under the selected-tab key; CLEAR_TOP returns to its
		// existing instance.
		mainMenuIntent.putExtra(getString(R.string.extras_set_selected), 2);
		mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainMenuIntent);
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}
	/**
	 * Startet die Rezept-Suchansicht
	 * @param v Das VIew, das das Drücken angezeigt bekommen soll.
	 */
	public void startRecipeSearch(View v) {
		Log.d("RecipeDetailView", "Starting recipe search...");
		Intent recipeSearchIntent = new Intent(app, RecipeSearch.class);
		startActivity(recipeSearchIntent);
	}

	/**
	 * The icon and the toast change only when removeFavorite reports success.
	 */
	public void removeFromFavorites() {
		ImageView addToFavorites = (ImageView) findViewById(R.id.iv_btn_add_to_favorites);
		if (app.removeFavorite(recipe)) {
			addToFavorites.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_to_favorites));
			Toast.makeText(app, recipe.getName() + " aus den Favoriten entfernt", 1000).show();
		}
	}
	/**
	 * Fügt das aktuelle Rezept den Favoriten hinzu.
	 */
	public void addToFavorites() {
		Toast toast;
		// addFavorite returns false when the recipe is already a favourite; in that case the icon
		// stays as it is.
		if (app.addFavorite(recipe)) {
			ImageView addToFavorites = (ImageView) findViewById(R.id.iv_btn_add_to_favorites);
			TransitionDrawable transitionDrawable = (TransitionDrawable) getResources().getDrawable(R.drawable.ic_added_to_favorites_transition);
			addToFavorites.setImageDrawable(transitionDrawable);
			// The transition drawable is animated over 4000 ms.
			transitionDrawable.startTransition(4000);
			toast = Toast.makeText(app, "Zu den Favoriten hinzugefügt", 1000);
		} else {
			toast = Toast.makeText(app, "Das Rezept ist bereits auf der Favoritenliste", 1000);
		}
		toast.show();
	}

	/**
	 * Ruft das nächste Rezept innerhalb der Kategorie auf
	 */
	@Override
	public void goNext(View v) {
		// Positions run from 0 to recipeCount-1, so on the last recipe nothing happens.
		if (this.position + 1 < this.recipeCount) {
			Intent recipeDetailViewIntent = new Intent(this, RecipeDetailView.class);
			recipeDetailViewIntent
					.putExtra(
							IntentExtra.EXTRA_POSITION.toString(),
							this.position + 1);
			recipeDetailViewIntent
					.putExtra(
							IntentExtra.EXTRA_CATEGORY.toString(),
							category);
			// NO_HISTORY keeps paging from piling up detail screens on the back stack.
			recipeDetailViewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(recipeDetailViewIntent);
			overridePendingTransition(R.anim.slide_from_right,
					R.anim.slide_to_left);
		}

	}

	/**
	 * Ruft das vorherige Rezept innerhalb der Kategorie auf
	 */
	@Override
	public void goPrevious(View v) {
		// On the first recipe (position 0) nothing happens.
		if (this.position > 0) {
			Intent recipeDetailViewIntent = new Intent(this, RecipeDetailView.class);
			recipeDetailViewIntent
					.putExtra(
							IntentExtra.EXTRA_POSITION.toString(),
							this.position - 1);
			recipeDetailViewIntent
					.putExtra(
							IntentExtra.EXTRA_CATEGORY.toString(),
							category);
			recipeDetailViewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(recipeDetailViewIntent);
			overridePendingTransition(R.anim.slide_from_left,
					R.anim.slide_to_right);
		}

	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Tapping the favourites button asks for confirmation before removing, but adds at once.
		if (app.isFavorite(recipe)) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Favorit entfernen");
			alert.setMessage("Wollen Sie das Rezept wirklich aus Ihren Favoriten entfernen?");

			alert.setPositiveButton(
					"Ja",
					new RetryClickListener(this)
			);

			alert.setNegativeButton(
					"Nein",
					new DismissClickListener(this)
			);

			alert.show();
		} else {
			addToFavorites();
		}

	}
}
