package de.telmezo.androidapp.frontend;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.Recipe;
import de.telmezo.androidapp.application.ReicheltApplication;

/**
 * Controls the detail view of the preparation instructions for a recipe.
 * 
 */
public class RecipeDetailPreparation extends BasicReicheltActivity {

	private Recipe recipe;
	private ReicheltApplication app;

	/**
	 * Called while the activity runs for the 1st time.<br>
	 * Pulls the contents of the recipe from
	 * {@link de.telmezo.androidapp.application.ReicheltApplication
	 * ReicheltApplication} and shows the contents of the recipe.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("RecipeDetailPreparation", "onCreate called");

		app = (ReicheltApplication) this.getApplicationContext();
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(IntentExtra.EXTRA_RECIPE.toString())) {
				recipe = app.getRecipeList().getRecipe(
						extras.getString(IntentExtra.EXTRA_RECIPE.toString()));
			}
		}
		this.setContentView(R.layout.recipe_tab_prepartion);
		TextView t = (TextView) this.findViewById(R.id.tv_detail_preparation);
		// Subheadline and preparation are joined without a separator and shown as HTML; a missing
		// recipe throws here.
		Log.v("RecipeDetailPreparation",recipe.getSubHeadline()+recipe.getPreparation());
		t.setText(Html.fromHtml(recipe.getSubHeadline()+recipe.getPreparation()));

	}
	
	@Override
	public void onLoaded() {
		
	}

}
