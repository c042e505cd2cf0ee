/*
 * Opens OfferDetailView for a tapped top offer, passing the gallery adapter's item id for that
 * position as a string extra.
 */
package de.telmezo.androidapp.frontend;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

class OfferItemClickListener implements AdapterView.OnItemClickListener {
	final OfferCategoriesAdapter adapter;
	final ViewGroup group;
	
	OfferItemClickListener(OfferCategoriesAdapter adapter, ViewGroup group) {
		this.adapter = adapter;
		this.group = group;
	}

	@Override
	public void onItemClick(AdapterView<?> view, View row, int position, long id) {
		// Bild-Details-View aufrufen
		Intent i = new Intent(group.getContext(), OfferDetailView.class);
		// FLAG_ACTIVITY_NO_HISTORY drops the detail screen from the back stack once the user
		// leaves it.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.putExtra(IntentExtra.EXTRA_PRODUCT.toString(), String.valueOf(adapter.topOffersAdapter.getItemId(position)));
		adapter.activity.startActivity(i);
	}

}
