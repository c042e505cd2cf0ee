/*
 * Lists the offers of the one category named by the category extra, taken from the shared
 * OfferList and shown through OffersListAdapter. A tap or the context menu's show item opens
 * OfferDetailView with category, position and offer id. The context menu's notepad item runs
 * addToNotepad with the row's notepad button, and the offer is read from that button's tag.
 * Thumbnails reported through onImageLoaded are shown on the UI thread and cached in the adapter.
 */
package de.telmezo.androidapp.frontend;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.Offer;
import de.telmezo.androidapp.api.OfferList;
import de.telmezo.androidapp.application.ReicheltApplication;
import de.telmezo.androidapp.database.ItemType;

import java.util.ArrayList;

/**
 * Controls the list view of offers for a given category.
 * 
 * 
 */
public class OffersListView extends BasicReicheltSoloActivity 
		implements OnItemClickListener,ImageCallback{

	private OfferList repository;
	private OffersListAdapter offerAdapter;
	private String category;
	private ListView offersList;

	/**
	 * Called while the activity runs for the 1st time.<br>
	 * Pulls the offers of the given category from {@link ReicheltApplication}
	 * and shows them in the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(application.isDataLoaded()){
			Log.d("OffersListView", "onCreate called");
			ArrayList<Offer> offerArray;
			application = (ReicheltApplication) getApplicationContext();
			repository = application.getOfferList();
		
			// Starts as an empty list, so without a category extra the adapter still gets a list
			// and shows no rows.
			offerArray = new ArrayList<Offer>();
			
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey(IntentExtra.EXTRA_CATEGORY.toString())) {
					category = extras.getString(IntentExtra.EXTRA_CATEGORY
							.toString());
					offerArray = repository.getProductsForCategory(category);
				} 
			}
			
			setContentView(R.layout.offer_list_view);
			
			TextView htitle = (TextView) this.findViewById(R.id.tv_header);
			htitle.setText(category);
			
			
			TextView validityLabel = (TextView) this.findViewById(R.id.tv_offer_list_validity_header);
			// Builds the header as "<offers_validity> <start> <until> <end>" from the repository's
			// date labels and string resources.
			validityLabel.setText(getString(R.string.offers_validity) + " " + repository.getStartDateLabel() + " " +
					getString(R.string.until) + " " + repository.getEndDateLabel());

			offersList = (ListView) this.findViewById(R.id.lv_offers_listview);
			
			offerAdapter = new OffersListAdapter(offerArray, this,
					application.isHighResolution());
			offersList.setAdapter(offerAdapter);
			offersList.setOnItemClickListener(this);
			// Long presses on the list now reach onCreateContextMenu, which is why the menu info
			// there can be cast to AdapterContextMenuInfo.
			registerForContextMenu(offersList);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterContextMenuInfo) menuInfo;
		Offer offer = offerAdapter.getOffer(adapterInfo.position);
		Log.d("OffersListView", "Adding: " + offer.getName());

		menu.setHeaderTitle(offer.getName());
		// Both items carry the offer's numeric id as their item id and differ only by order and
		// title, so onContextItemSelected tells them apart by comparing the title.
		menu.add(0, offer.getNumericId(), 0, R.string.menu_show_offer);
		menu.add(0, offer.getNumericId(), 1, R.string.menu_to_notepad);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d("OffersListView", "Menuitem-ID:" + item.getItemId());
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		Log.d("OffersListView", info.targetView.toString());
		
		// The title is compared with the string resource text; any other item is treated as the
		// show item.
		if (item.getTitle().equals(getString(R.string.menu_to_notepad))) {
			ImageView addToNotepadBtn = (ImageView) info.targetView
					.findViewById(R.id.btn_add_to_notepad_from_list);
			// Rows whose layout has no notepad button are ignored by the notepad item.
			if (addToNotepadBtn != null) {
				addToNotepad(addToNotepadBtn);
			}
		} else {
			// The numeric item id is turned back into text and looked up in the repository, and
			// that offer's id is passed on together with the row's position.
			String offerId = repository.getOffer(String.valueOf(item.getItemId())).getId();
			openOfferDetail(offerId,info.position);
		}
		return true;
	}
	
	public void addToNotepad(View view) {
		// The button's tag holds the key the offer is looked up by in the repository.
		Offer offer = repository.getOffer(view.getTag().toString());
		ImageView addToNotepad = (ImageView) view;
		// The notepad entry is matched by name, type OFFER and offer id, the same check
		// OfferDetailView makes.
		if (!application.getNotepad().contains(offer.getName(),ItemType.OFFER, offer.getId())) {
			application.addToNotepad(offer.getName(), ItemType.OFFER, offer.getId());
			Toast.makeText(application, offer.getName() + " zum Einkaufszettel hinzugefügt", 1000).show();
		} else{
			showMultipleItemsDialog(offer, ItemType.OFFER, getString(R.string.dialog_add_multiple_offers_title));
		}
		// The icon is switched to the added state whether the offer was new or already listed.
		addToNotepad.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_added_to_grocerylist_small));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v("OffersListView","onConfigurationChanged: " + newConfig.toString());
		offersList.invalidate();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is resolved through the repository's list for the category, which
		// relies on the adapter showing the same list in the same order.
		String offerId = repository.getProduct(position, category).getId();
		
		Log.v("OffersListView", "Command at onItemClick: " + offerId);
		openOfferDetail(offerId, position);
	}
	
	public void openOfferDetail(String offerId, int position){
		Intent detailActivity = new Intent(application, OfferDetailView.class);
		detailActivity.putExtra(IntentExtra.EXTRA_CATEGORY.toString(),
				category);
		detailActivity.putExtra(IntentExtra.EXTRA_POSITION.toString(),
				position);
		detailActivity.putExtra(IntentExtra.EXTRA_PRODUCT.toString(),
				offerId);
		// The detail page is not kept in the history once left; OfferDetailView itself recomputes
		// category and position from the offer id.
		detailActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(detailActivity);
	}

	@Override
	public void onImageLoaded(ImageDisplayer imageDisplay) {
		// The displayer is run as a Runnable on the UI thread, while the bitmap is cached under
		// its key right away on the calling thread.
		runOnUiThread(imageDisplay);
		offerAdapter.cacheThumbnail(imageDisplay.getCacheKey(), imageDisplay.getBitmap() );
	}
	
}
