/*
 * Hides the detail screen's image progress bar, then runs the image displayer so the loaded
 * picture takes its place.
 */
package de.telmezo.androidapp.frontend;

import android.view.View;

import de.telmezo.androidapp.R;

class OfferDetailRunnable implements Runnable {
	final OfferDetailView view;
	final ImageDisplayer loader;
	
	OfferDetailRunnable(OfferDetailView view, ImageDisplayer loader) {
		this.view = view;
		this.loader = loader;
	}
	
	@Override
	public void run() {
		View pb = view.findViewById(R.id.pb_detail_image);
		pb.setVisibility(View.GONE);

		loader.run();
	}

}
