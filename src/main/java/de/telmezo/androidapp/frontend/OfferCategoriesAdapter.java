/*
 * Builds a category list with three fixed rows in front of the categories: a "Bestseller" header,
 * a horizontal gallery of top offers, and a "Kategorien" header. Each view is built once per
 * position and kept in a cache keyed by position, so convertView is ignored and later calls return
 * the same view object. The gallery row creates the GalleryAdapter that cacheBitmap and
 * OfferItemClickListener use, so those work only after position 1 has been built.
 */
package de.telmezo.androidapp.frontend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.application.ReicheltApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class OfferCategoriesAdapter extends BaseAdapter {
	
	Activity activity;
	GalleryAdapter topOffersAdapter;
	private ListView listView;
	private ImageCallback imageCallback;
	private ArrayList<String> categories;
	private HashMap<Integer, View> viewCache;

	@Override
	public Object getItem(int position){
		return getCategoryName(position);
	}
	
	public OfferCategoriesAdapter(Activity activity, ListView listView,
			ArrayList<String> categories, ImageCallback imageCallback) {

		this.activity = activity;
		this.listView = listView;
		this.categories = categories;
		this.imageCallback = imageCallback;
		
		this.viewCache = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return categories.size() + 3; // offset for two headers and the offers gallery
	}

	public String getCategoryName(int position) {
		// Position 0 returns an empty string; from position 3 on, position - 3 indexes the
		// categories, so position 4 returns the second category.
		return (position==0) ? "" : categories.get(position - 3);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void cacheBitmap(String hash, Bitmap bitmap) {
		this.topOffersAdapter.cacheBitmap(hash, bitmap);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Integer key = new Integer(position);
		
		if (!viewCache.containsKey(key)){
			Log.d("OffersListAdapter", "ViewCache (" + viewCache.size() + ") ist kleiner als Position: " + position);
			View v;
			
		if (position==0){ // Headline Topangebote
			v = LinearLayout.inflate(parent.getContext(), R.layout.category_list_header_rows, null);
			TextView tvOfferHeadline = (TextView) v.findViewById(R.id.tv_header_offers_category);
			tvOfferHeadline.setText("Bestseller");
			tvOfferHeadline.setBackgroundColor(parent.getResources().getColor(R.color.red));
			
			
		} else if (position==1) { // eine Galerie mit den Topofferns
			v = LinearLayout.inflate(parent.getContext(), R.layout.gallery_in_list, null);
			HorizontalListView galleryView = (HorizontalListView) v.findViewById(R.id.gl_top_offers);
			
			// A new GalleryAdapter replaces topOffersAdapter whenever this row is built, which
			// with the cache happens once per adapter.
			topOffersAdapter = new GalleryAdapter( (ReicheltApplication) parent.getContext().getApplicationContext(), imageCallback);
			
			galleryView.setAdapter(topOffersAdapter);
			
			galleryView.setOnItemClickListener(new OfferItemClickListener(this, parent));
			
			// With more than one offer, the gallery starts on its second item.
			if (topOffersAdapter.getCount() > 1){
				galleryView.setSelection(1);
			}
			
		} else if (position==2){ // Headline Angebote-Kategorie
			v = LinearLayout.inflate(parent.getContext(), R.layout.category_list_header_rows, null);
			TextView tvOfferHeadline = (TextView) v.findViewById(R.id.tv_header_offers_category);
			tvOfferHeadline.setText("Kategorien");
	
		} else { // Kategorien
			v = RelativeLayout.inflate(parent.getContext(), R.layout.category_list_row, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_offers_category);
			tv.setText(this.categories.get(position - 3));
			
			// Only category rows carry the "isCommand" tag, which sets them apart from the header
			// and gallery rows.
			v.setTag("isCommand");
		}
		
		viewCache.put(key, v);
		}
		
		return viewCache.get(key);
	}

}
