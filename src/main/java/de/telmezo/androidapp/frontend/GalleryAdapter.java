package de.telmezo.androidapp.frontend;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.ImageSize;
import de.telmezo.androidapp.api.Offer;
import de.telmezo.androidapp.application.ReicheltApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryAdapter extends BaseAdapter {

	private ArrayList<Offer> items;
	/**
	 * HD teasers are used unless the application reports no HD support.
	 */
	private ImageSize teaserSize = ImageSize.TEASER_HD;

	// <ImageId, SBH>
	private HashMap<String, SoftBitmapHolder> cachedBitmaps;

	private ImageCallback listener;

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	/**
	 * Instantiates this GalleryAdapter with the offers of the application.
	 * The ImageCallback is given as argument too
	 * 
	 * @param app
	 * @param listener
	 */
	public GalleryAdapter(ReicheltApplication app, ImageCallback listener) {
		// Holds the offer list of the data manager, so the count follows that list.
		this.items = app.getOfferList().getHeroes();
		this.listener = listener;

		// Use a hashmap with soft-linked bitmaps to store the images
		// So softly used old images will be garbage collected and
		// can be reloaded if needed, but bitmaps are used directely
		// from ram here to make the gallery faster.
		cachedBitmaps = new HashMap<String, SoftBitmapHolder>();

		if (!app.isHighResolution()) {
			teaserSize = ImageSize.TEASER;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * returns the Offer at the given position
	 * 
	 * @param position
	 * @return
	 */
	public Offer getEntry(int position) {
		return items.get(position);
	}

	/**
	 * returns the Offer ID
	 */
	@Override
	public long getItemId(int position) {
		// Offer ids must be numeric strings; any other id makes parseInt throw a
		// NumberFormatException.
		return Integer.parseInt(items.get(position).getId());
	}

	/**
	 * Stores the given Bitmap in the map of SoftBitmapHolders with the given
	 * Key
	 * 
	 * @param key
	 * @param bitmap
	 */
	public void cacheBitmap(String key, Bitmap bitmap) {
		// A key that is already cached is replaced, so there is at most one holder per key.
		if (cachedBitmaps.containsKey(key)) {
			cachedBitmaps.remove(key);
		}
		cachedBitmaps.put(key, new SoftBitmapHolder(bitmap));
	}

	/**
	 * creates a new or reuses an old View for a given position in listview
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout view;

		// A new row is built when no view is given for reuse or its tag differs from the current
		// item's id; otherwise the given view is returned unchanged.
		if (convertView == null || !items.get(position).getId().equals(convertView.getTag())) {
			Log.v("GalleryAdapter", "Creating new gallery images for position " + position);
			// If the View-to-reuse is null, inflate the XML
			// A new view has to be created
			LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = (FrameLayout) layoutInflater.inflate(R.layout.imageview_gallery_in_list,
					parent, false);

			ImageView imageView = (ImageView) view.findViewById(R.id.iv_gallery_in_list);
			// The tag is compared in the reuse check above.
			view.setTag(getEntry(position).getId());

			// If the Hashmap of cachedBitmaps already contains this image, the
			// downloading is skipped and the stored Soft-BitmapHolder is used,
			// but the View itself has to be recreated
			if (cachedBitmaps.containsKey(getEntry(position).getId())) {

				Log.d("GalleryAdapter", "Trying to reuse the image for this position directly from Hashmap Storage");
				// Store the bitmapHolder to support returning already
				// downloaded pictures
				if (cachedBitmaps.get(getEntry(position).getId()).getBitmap() != null) {
					imageView.setImageBitmap(cachedBitmaps.get(getEntry(position).getId()).getBitmap());
				}


			} else {
				// The Image is not cached in the map - therefore it has to be
				// recreated
				// from Filesystem or net
				Log.d("GalleryAdapter", "Recreating from cache or web");

				Offer o = items.get(position);
				// The loader starts its own thread on construction and reports to the listener,
				// with the offer id as cache key.
				new ImageLoader(o.getImageUrl(teaserSize), listener, imageView, o.getId());

			}
		} else {
			// The convertView can be reused, because the tags were the same
			view = (FrameLayout) convertView;
		}
		return view;
	}

}
