package de.telmezo.androidapp.frontend;

import android.view.View;

/**
 * Interface to handle and forward gesture events
 * Implemented by activities that wish to have gesture controls, e.g.
 * OfferDetailView
 *
 */
public interface OnGestureSupporter{

	/**
	 * Called when a forward swipe is detected.
	 */
	public void goNext(View view);
	
	/**
	 * Called when a backward swipe is detected.
	 */
	public void goPrevious(View view);
	
}
