/*
 * Shows the ingredients of the recipe named by the recipe extra as a table, with one inflated row
 * per ingredient. A row's id is the ingredient's index, which is how clicks, the context menu and
 * addToNotepad find the ingredient again. Tags 1 and 2 tell the notepad button and the row apart
 * in onClick. Enabled ingredients get a different text style and no notepad button, and only
 * ingredients that are not enabled get context-menu entries. selectedView makes sure only the last
 * clicked row stays selected.
 */
package de.telmezo.androidapp.frontend;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.FlaggedContentObject;
import de.telmezo.androidapp.api.Recipe;
import de.telmezo.androidapp.application.ReicheltApplication;
import de.telmezo.androidapp.database.ItemType;

import java.util.ArrayList;

/**
 * Controls the detail view of the ingredients of a recipe.
 * 
 */
public class RecipeDetailIngredients extends BasicReicheltActivity 
	implements OnLongClickListener, OnClickListener {
	
	private ReicheltApplication app;
	private TableLayout ingredientTable;
	private Recipe recipe;
	private ArrayList<FlaggedContentObject> ingredients;
	/**
	 * The row last marked selected by a click or long click, and null before the first one; it is
	 * deselected before another row takes its place.
	 */
	private View selectedView;

	/**
	 * Called while the activity runs for the 1st time.<br>
	 * Pulls the contents of the recipe from {@link de.telmezo.androidapp.application.ReicheltApplication ReicheltApplication} and inflates the
	 * resulting recipe-details into the layout
	 * supports long-clicks and other standard activity events.
	 */
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		Log.d("RecipeDetailIngredients", "onCreate called");

		app = (ReicheltApplication) this.getApplicationContext();
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(IntentExtra.EXTRA_RECIPE.toString())) {
				// recipe stays null when the extra is missing, yet onCreate goes on to read its
				// ingredients.
				recipe = app.getRecipeList().getRecipe(
						extras.getString(IntentExtra.EXTRA_RECIPE.toString()));
			}
		}
		this.setContentView(R.layout.recipe_tab_ingredients);
		ingredientTable = (TableLayout) this
				.findViewById(R.id.tl_recipe_tab_ingredients);

		RelativeLayout row = null;
		int position = 0;
		
		LayoutInflater inflater = LayoutInflater.from(app);
		// Kept in a field because the row ids, menu item ids and addToNotepad all index into this
		// same list.
		ingredients = recipe.getIngredients();
		for (FlaggedContentObject ingredient : ingredients) {
			row = (RelativeLayout) inflater.inflate(
					R.layout.recipe_tab_ingredients_row, null);
			TypefacedTextView label = (TypefacedTextView) row
					.findViewById(R.id.tv_recipes_ingredients_list);
			label.setText(ingredient.getName());
			ImageButton addToNotepadButton = (ImageButton) row.findViewById(R.id.btn_add_ingredient_tonotepad);
			addToNotepadButton.setOnClickListener(this);
			// Tag 1 marks the notepad button and tag 2 marks the row; onClick parses the tag's
			// text to tell which one was clicked.
			addToNotepadButton.setTag(1);
			
			// An enabled ingredient gets the label style and the application typeface, and its
			// notepad button is hidden.
			if (ingredient.isEnabled()) {
				label.setTextAppearance(this.getApplicationContext(),
						R.style.Text_RecipeIngredientsLabel);
				label.setTypeface(app.getTypeface());
				addToNotepadButton.setVisibility(ImageButton.GONE);
			} 
			
			// For example, the third ingredient's row gets id 2, which later indexes both
			// ingredients and ingredientTable.getChildAt, as long as the table holds only these
			// rows in this order.
			row.setId(position++);
			row.setTag(2);
			row.setOnClickListener(this);
			row.setOnLongClickListener(this);
			this.registerForContextMenu(row);
			ingredientTable.addView(row);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		Log.d("RecipeDetailIngredients", "Creating Context Menu for view: " + v.getId());
		FlaggedContentObject ingredient = ingredients.get(v.getId());

		if (!ingredient.isEnabled()) {
			menu.setHeaderTitle(ingredient.getName());
			// The menu item id repeats the row index, so onContextItemSelected can find the
			// ingredient and its row again without the menu info.
			menu.add(0, v.getId(), 0, R.string.menu_to_notepad);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d("RecipeDetailIngredients", "Menuitem-ID:" + item.getItemId());
		
		FlaggedContentObject ingredient = ingredients.get(item.getItemId());

		if (!ingredient.isEnabled()) {
			addToNotepad(item.getItemId());
			// Finding the row by child index works because rows were added to the table in list
			// order.
			RelativeLayout ingredientView = (RelativeLayout) ingredientTable
					.getChildAt(item.getItemId());

			ImageButton addToNotepadBtn = (ImageButton) ingredientView.findViewById(R.id.btn_add_ingredient_tonotepad);
			if (addToNotepadBtn != null) {
				addToNotepadBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_added_to_grocerylist_small));
			}

			// The row is deselected once the ingredient has been handled, undoing the highlight
			// from the long click.
			ingredientView.setSelected(false);
		}
		return true;
	}
	
	@Override
	public boolean onLongClick(View clickedItem) {
		if (selectedView != null) {
			selectedView.setSelected(false);
		}
		clickedItem.setSelected(true);
		selectedView = clickedItem;
		// Returning false leaves the long click unconsumed, so the context menu registered for the
		// row still opens after the row is highlighted.
		return false;
	}

	@Override
	public void onClick(View view) {

		if (Integer.parseInt(view.getTag().toString()) == 2) {
			if (selectedView != null) {
				selectedView.setSelected(false);
			}
			view.setSelected(true);
			selectedView = view;
		} else {
			// The button's direct parent has to be the row, because the row id is the ingredient
			// index passed on here.
			addToNotepad(((View) view.getParent()).getId());
			((ImageButton) view).setImageDrawable(getResources().getDrawable(
					R.drawable.ic_added_to_grocerylist_small));
		}
		
	}
	
	/**
	 * Adds an ingredient for the according view into the notepad.<br>
	 * while a list of ingredients is displayed, a notepad button allows to put
	 * the ingredient into the grocery list. This will happen here.
	 * 
	 * @param ingredientId index of the ingredient in the list, used as the
	 * id of its row view.
	 */
	private void addToNotepad(int ingredientId) {
		FlaggedContentObject ingredient = ingredients.get(ingredientId);
		// The ingredient's name serves as both name and id, with type RECIPE, so two ingredients
		// with the same name count as the same notepad entry.
		if (!app.getNotepad().contains(ingredient.getName(),ItemType.RECIPE, ingredient.getName())) {
			app.addToNotepad(ingredient.getName(), ItemType.RECIPE, ingredient.getName());
			Toast.makeText(app, ingredient.getName() + " zum Einkaufszettel hinzugefügt", 1000).show();
		} else{
			showMultipleItemsDialog(ingredient, ItemType.RECIPE, getString(R.string.dialog_add_multiple_ingredients_title));
		}
	}

	/**
	 * Left empty; this screen reads its recipe in onCreate instead of waiting for a load.
	 */
	@Override
	public void onLoaded() {
		
	}
}
