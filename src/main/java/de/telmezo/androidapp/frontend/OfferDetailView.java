/*
 * Shows one offer as a detail page. The offer is named either by an offer id or by a category and
 * position passed as intent extras. onCreate looks the offer up in the shared offer list and fills
 * in the header counter, image, texts, prices and disclaimer. It also wires a gesture detector and
 * the scroll view's touch listener to this activity. goNext and goPrevious step through the
 * category by starting a new instance with the neighbouring position. onClick puts the shown offer
 * on the notepad, and onImageLoaded posts the loaded image back to the UI thread.
 */
package de.telmezo.androidapp.frontend;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.ImageSize;
import de.telmezo.androidapp.api.Offer;
import de.telmezo.androidapp.api.OfferList;
import de.telmezo.androidapp.database.ItemType;

/**
 * Controls the detail view of a product offer.
 * 
 */
public class OfferDetailView extends BasicReicheltSoloActivity implements OnClickListener, OnGestureSupporter,
		ImageCallback {

	private OfferList repository;
	private String category;
	private Offer product;
	/**
	 * FULL_HD is the default size; onCreate lowers it to FULL when the application does not report
	 * a high resolution.
	 */
	private ImageSize imageSize = ImageSize.FULL_HD;
	/**
	 * Zero-based index of the offer within its category's product list; the header shows it
	 * one-based, and goNext/goPrevious move it by one.
	 */
	private int position;
	/**
	 * Size of the category's product list, the upper bound that goNext checks the next position
	 * against.
	 */
	private int offerCount;
	GestureDetector gestureDetector;

	/**
	 * Called while the activity runs for the 1st time.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without loaded data nothing is set up, so there is no layout, product stays null and
		// gestureDetector stays null, which onTouchEvent allows for.
		if (application.isDataLoaded()) {
			repository = application.getOfferList();
			if (!application.isHighResolution()) {
				this.imageSize = ImageSize.FULL;
			}
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				position = extras.getInt(IntentExtra.EXTRA_POSITION.toString());
				category = extras.getString(IntentExtra.EXTRA_CATEGORY.toString());

				// A product id wins over the other extras: category and position are worked out
				// again from the offer itself, so a position sent along with the id is replaced;
				// indexOf gives -1 if the offer is not in that category's list.
				if (extras.containsKey(IntentExtra.EXTRA_PRODUCT.toString())) {
					product = repository
						.getOffer(extras.getString(IntentExtra.EXTRA_PRODUCT.toString()));
					category = product.getCategory();
					position = repository.getProductsForCategory(category).indexOf(
						product);
				}
				else if (extras.containsKey(IntentExtra.EXTRA_POSITION.toString())
						&& extras.containsKey(IntentExtra.EXTRA_CATEGORY.toString())) {
					// Taken only when there is no product id, which is how goNext and goPrevious
					// start the next instance.
					product = repository.getProduct(position, category);
				}
				else {
					// no valid extras
					product = null;
					Log.e("OfferDetailVIew",
						"Could not start activity due to missing data");
				}
			}
			// product is still null when there are no extras or the keys are missing, and then the
			// activity shows no layout.
			if (product != null) {
				offerCount = repository.getProductsForCategory(category).size();
				setContentView(R.layout.offer_detail_view);
				gestureDetector = new GestureDetector(application, new DetailViewGestureListener(this));
				
				ScrollView detailScrollView = (ScrollView) this.findViewById(R.id.sv_offerview);
				OnTouchListener gestureListener = new OfferDetailTouchListener(this);
				detailScrollView.setOnTouchListener(gestureListener);
				
				TextView head = (TextView) this.findViewById(R.id.tv_header);
				// 1+position is added as an int before the string is joined on, so position 0 in a
				// list of 12 gives "1 <of> 12".
				head.setText( 1+position + " "+ getString(R.string.of) + " " + offerCount);

				ImageView productImage = (ImageView) this
						.findViewById(R.id.iv_product_image);
				// The loader is created for its effect and not kept; it is given the image URL for
				// the chosen size, this activity, the target ImageView and the offer id.
				new ImageLoader(
						product.getImageUrl(imageSize), this, productImage,
						product.getId());

				TextView productName = (TextView) this
						.findViewById(R.id.tv_product_title);
				productName.setText(product.getName());
				
				
				TextView productDescription =  (TextView) this
						.findViewById(R.id.tv_product_description);
				productDescription.setText(product.getDescription() + " " + product.getBasicPrice());

				
				// TextView for "Gültig ab..."
				TextView productValidity = (TextView) this
						.findViewById(R.id.tv_product_valid_from);
				productValidity.setText(Html.fromHtml( getString(R.string.offer_valid_from)  + "<br />" + product.getValidityPeriod()));
				
								
				
				TextView productPrice = (TextView) this
						.findViewById(R.id.tv_product_price);
				
				// A special offer hides the normal price view and shows its price in the framed
				// special price view instead.
				if(product.isSpecialOffer()){
					FrameLayout specialPriceHolder = (FrameLayout) this
							.findViewById(R.id.fl_product_price_special);
					TextView productPriceSpecial = (TextView) this
							.findViewById(R.id.tv_product_price_special);
					productPrice.setVisibility(View.GONE);
					specialPriceHolder.setVisibility(View.VISIBLE);
					productPriceSpecial.setText(product.getFormattedPrice());
				}
				else{
					productPrice.setText(product.getFormattedPrice());
				}
				
				
				TextView oldPriceTag = (TextView) this.findViewById(R.id.tv_product_price_old);
				FrameLayout oldPriceHolder = (FrameLayout) 
					this.findViewById(R.id.fl_offer_price_old);
				// An empty old-price string hides the whole old-price frame; otherwise the old
				// price is shown and the normal price text is set to 18sp.
				if( product.getPriceOld().length() > 0){
					oldPriceTag.setText(product.getFormattedOldPrice());
					productPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				}else{
					oldPriceHolder.setVisibility(View.GONE);
				}
				
				// disclaimer text from the assets, as html
				TextView availabilityInfo = (TextView) this
						.findViewById(R.id.tv_product_availability);
				availabilityInfo.setText(Html.fromHtml(application.readAsset("offer_disclaimer.html")));
				
				

			}
		}
	}

	@Override
	public void onClick(View view) {
		addToNotepad();
	}

	@Override
	public void onImageLoaded(ImageDisplayer imageDisplay) {
		runOnUiThread(new OfferDetailRunnable(this, imageDisplay));
	}

	/**
	 * The notepad entry is matched by name, type OFFER and offer id. A new entry is added with a
	 * toast, and an existing one opens the multiple-items dialog. In both cases the button image
	 * is then animated.
	 */
	private void addToNotepad() {
		if (!application.getNotepad().contains(product.getName(),
				ItemType.OFFER, product.getId())) {
			application.addToNotepad(product.getName(), ItemType.OFFER,
					product.getId());
			// The toast is shown only for a new entry; one on the notepad already gets the dialog.
			Toast.makeText(application, product.getName() + " zum Einkaufszettel hinzugefügt", 1000).show();
		} else{
			showMultipleItemsDialog(product, ItemType.OFFER, getString(R.string.dialog_add_multiple_offers_title));
		}
		
		ImageView addToCart = (ImageView) findViewById(R.id.iv_btn_add_to_notepad);
		// A new TransitionDrawable is set on every call, so each click replays the 4000 ms
		// transition from its first layer.
		TransitionDrawable transition = (TransitionDrawable) getResources().getDrawable( R.drawable.ic_added_to_notepad_transition );
		addToCart.setImageDrawable(transition);
		transition.startTransition(4000);
	}

	@Override
	public void goNext(View view) {
		// With offerCount 5, position 3 starts position 4, while position 4 does nothing because 5
		// < 5 fails; ++position also moves this instance's own field.
		if (position + 1 < offerCount) {
			Intent detailActivity = new Intent(this,
					OfferDetailView.class);
			detailActivity.putExtra(IntentExtra.EXTRA_POSITION.toString(),
					++position);
			detailActivity.putExtra(IntentExtra.EXTRA_CATEGORY.toString(),
					category);
			// The new instance is not kept in the activity history once the user leaves it, so
			// swiping does not pile up detail pages behind each other.
			detailActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(detailActivity);
			overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
		}
	}

	@Override
	public void goPrevious(View view) {
		// At position 0 there is no previous offer and the call does nothing; otherwise --position
		// is sent and also stored here.
		if (position > 0) {
			Intent detailActivity = new Intent(this,
					OfferDetailView.class);
			detailActivity.putExtra(IntentExtra.EXTRA_POSITION.toString(),
					--position);
			detailActivity.putExtra(IntentExtra.EXTRA_CATEGORY.toString(),
					category);
			detailActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(detailActivity);
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d("OfferDetailVIew", "onDestroy"); 
		super.onDestroy();
	}
	@Override
	public void onPause() {
		Log.d("OfferDetailVIew", "onPause");
		super.onPause();
	}
	@Override
    public boolean onTouchEvent(MotionEvent me) {
		Log.d("OfferDetailVIew", "onTouchEvent.");
        // The gesture detector must see every touch to recognise swipes; the event is still passed
        // on to the superclass. Without an offer there is no detector.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(me);
        }
        return super.onTouchEvent(me);
	}
}
