package de.telmezo.androidapp.frontend;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.ImageSize;
import de.telmezo.androidapp.api.Offer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A custom adapter for the offers list. Extends the default BaseAdpter.
 *
 */
public class OffersListAdapter extends BaseAdapter
{

	private ImageCallback listener;
	private ArrayList<Offer> offers;
	private Map<String, Bitmap> thumbnailCache;

	// the thumbnail size drops to THUMB when no high resolution is requested
	private ImageSize thumbnailSize = ImageSize.THUMB_HD;

	/**
	 * The caller's list is kept as is, not copied, so changes to it show up on the next getCount
	 * or getView.
	 */
	public OffersListAdapter(ArrayList<Offer> offers, ImageCallback listener,
	                         boolean thumbnailHighRes) {
		this.offers = offers;
		this.listener = listener;

		thumbnailCache = Collections.synchronizedMap(new HashMap<>());

		// Low resolution switches every thumbnail request of this adapter to the smaller THUMB
		// size.
		if (!thumbnailHighRes) thumbnailSize = ImageSize.THUMB;
	}

	@Override
	public int getCount() {
		return offers.size();
	}

	@Override
	public Object getItem(int position) {
		return getOffer(position);
	}

	public Offer getOffer(int position) {
		return offers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The list id is the offer id parsed as a decimal int, so every offer id must be numeric
		// and fit in an int or this throws NumberFormatException.
		return Integer.parseInt(offers.get(position).getId());
	}

	public void cacheThumbnail(String id, Bitmap thumb) {
		// A put alone would replace the entry; the remove first keeps exactly one bitmap per offer
		// id, and a later call always wins.
		if (thumbnailCache.containsKey(id)) thumbnailCache.remove(id);
		thumbnailCache.put(id, thumb);
		Log.d("OffersListAdapter", "Stored thumbnail in thumbnailList for reusage");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Try to reuse the view
		RelativeLayout row = (RelativeLayout) convertView;
		// Rows are recycled, so every view state set below must be set in both branches, or a
		// reused row keeps the previous offer's layout.
		if (row == null) {
			row = (RelativeLayout) RelativeLayout.inflate(parent.getContext(),
					R.layout.offer_list_row, null);
		}

		Offer offer = getOffer(position);

		Log.d("OffersListAdapter", "working with: " + offer.getName() + " "
				+ offer.getFormattedPrice() + " " + offer.getPrice() + " "
				+ offer.isSpecialOffer());

		// set the label in the layout
		TypefacedTextView tvTitle = (TypefacedTextView) row
				.findViewById(R.id.tv_offers_list_title);
		tvTitle.setText(offer.getName());

		// set the content in the basic price label
		TypefacedTextView tvDetails = (TypefacedTextView) row
				.findViewById(R.id.tv_offers_list_details);
		tvDetails.setText(offer.getBasicPrice());

		// display the special or normal price
		TextView tvPrice = (TextView) row.findViewById(R.id.tv_offers_list_price);

		FrameLayout specialPriceContainer = (FrameLayout) row.findViewById(R.id.fl_offers_list_price_special);
		// The title and basic price are anchored left of whichever price view is visible; the
		// anchor must be reset on each bind because recycled rows carry the old rule.
		if (offer.isSpecialOffer()) {
			TextView tvSpecialPrice = (TextView) row.findViewById(R.id.tv_offers_list_special_price);

			// hide normal price
			tvPrice.setVisibility(View.GONE);

			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)
					tvTitle.getLayoutParams();
			titleParams.addRule(RelativeLayout.LEFT_OF, R.id.fl_offers_list_price_special);
			tvTitle.setLayoutParams(titleParams);

			RelativeLayout.LayoutParams priceParams = (RelativeLayout.LayoutParams)
					tvDetails.getLayoutParams();
			priceParams.addRule(RelativeLayout.LEFT_OF, R.id.fl_offers_list_price_special);
			tvDetails.setLayoutParams(priceParams);

			// show and set special price
			specialPriceContainer.setVisibility(View.VISIBLE);
			tvSpecialPrice.setText(offer.getFormattedPrice());
		}
		else {
			// hide special price
			specialPriceContainer.setVisibility(View.GONE);

			// show and set normal price
			tvPrice.setText(offer.getFormattedPrice());
			tvPrice.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)
					tvTitle.getLayoutParams();
			titleParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_offers_list_price);
			tvTitle.setLayoutParams(titleParams);

			RelativeLayout.LayoutParams priceParams = (RelativeLayout.LayoutParams)
					tvDetails.getLayoutParams();
			priceParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_offers_list_price);
			tvDetails.setLayoutParams(priceParams);
		}

		final ImageView imageView = (ImageView) row.findViewById(R.id.iv_offers_thumbnail);

		// The view is tagged with the offer it shows, so a late load for a row's earlier offer is
		// not shown.
		imageView.setTag(offer.getId());
		// try to load the thumbnail from cache
		boolean thumbnailAvailable = thumbnailCache.containsKey(offer.getId());
		if (thumbnailAvailable) {
			imageView.setImageBitmap(thumbnailCache.get(offer.getId()));
		} else {
			imageView.setImageDrawable(null);
			// On a cache miss the loader is handed the offer id so the loaded bitmap can be cached
			// under the same key checked above.
			new ImageLoader(getOffer(position).getImageUrl(thumbnailSize), listener, imageView,
					offer.getId());
		}

		final ImageView btnAddToNotepad = (ImageView) row
				.findViewById(R.id.btn_add_to_notepad_from_list);
		// The button tag carries the offer id so its click handler can tell which offer was
		// tapped.
		btnAddToNotepad.setTag(offer.getId());

		// enlare touch area of the add to notepad img
		btnAddToNotepad.post(new TouchAreaExpander(this, imageView, btnAddToNotepad));

		// The row tag also holds the offer id, overwritten on each bind of a recycled row.
		row.setTag(offer.getId());

		return row;
	}

}
