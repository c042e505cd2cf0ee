/*
 * Forwards touches to the detail view's gesture detector; its return value tells Android whether
 * the touch was consumed.
 */
package de.telmezo.androidapp.frontend;

import android.view.MotionEvent;
import android.view.View;

class OfferDetailTouchListener implements View.OnTouchListener {
	final OfferDetailView view;
	
	OfferDetailTouchListener(OfferDetailView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return view.gestureDetector.onTouchEvent(event);
		
	}

}
