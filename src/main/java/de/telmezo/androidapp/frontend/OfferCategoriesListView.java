package de.telmezo.androidapp.frontend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.JsonLoader;

/**
 * Controls the list view of all offer categories.<br>
 * The categories are {@link #onLoaded() shown} once the offers feed is
 * available; until then a progress dialog may be displayed.<br>
 * Category clicks are routed to the {@link OffersListView}
 * <p>
 * 
 */
public class OfferCategoriesListView extends BasicReicheltActivity 
	implements OnItemClickListener, ImageCallback{

	
	private ListView categoryList;
	OfferCategoriesAdapter categoryAdapter;
	ProgressDialog loadingDialog;
	
	/**
	 * Called while the activity runs for the 1st time.<br>
	 * Loads the offers JSON feed and serves it to the UI. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feed is requested without checking application.isReady(), unlike the recipe
		// categories; the callback is expected to end in onLoaded() once the data is there.
		JsonLoader.needsUpdate(
			application, "offers.json", false,
			new OfferCategoriesCallback(this)
		);
	}

		
	

	/**
	 * Route a click on a category to the
	 * {@link de.telmezo.androidapp.frontend.OffersListView OffersListView}
	 * Activity
	 * 
	 * @param parent
	 *            ListView parent
	 * @param view
	 *            clicked view; only views tagged as command are handled
	 * @param position
	 *            position as an index of the list view
	 * @param id
	 *            android internals, ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows tagged "isCommand" open a category; other rows are ignored.
		if( view.getTag() != null && view.getTag().toString().equals("isCommand")){
			
			String item = parent.getAdapter().getItem(position).toString();
			// Labels end in a count in brackets, e.g. "Obst (12)" yields "Obst": the cut drops the
			// bracket and the space before it. A label without "(" makes lastIndexOf return -1 and
			// substring throw.
			String category = item.substring(0, item.lastIndexOf("(") - 1);
			Log.v("OfferCategoriesListView", "Command at onItemClick: " + category);
			Intent listActivity = new Intent(application, OffersListView.class);
			listActivity.putExtra(IntentExtra.EXTRA_CATEGORY.toString(),
					category);
			startActivity(listActivity);
		}

	}

	@Override
	public void onImageLoaded(ImageDisplayer imageDisplay) {
		// Image callbacks may arrive off the UI thread, so the display work is posted to it.
		runOnUiThread(new OfferResultRunnable(this, imageDisplay));
		
	}


	@Override
	public void onLoaded() {
		// The dialog is dismissed before the layout is swapped so it does not stay over the new
		// content.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		setContentView(R.layout.offer_category_list_view);

		categoryList = (ListView) findViewById(R.id.lv_offer_categories);
		// The adapter is built only here, so the list exists only after the feed has loaded.
		categoryAdapter = new OfferCategoriesAdapter(this,
			categoryList, application.getOfferList().getCategoryLabels(true), this);
		categoryList.setAdapter(categoryAdapter);
		categoryList.setOnItemClickListener(this);
	}
}
