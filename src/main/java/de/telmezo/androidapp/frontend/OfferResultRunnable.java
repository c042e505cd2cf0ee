package de.telmezo.androidapp.frontend;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.telmezo.androidapp.R;

class OfferResultRunnable implements Runnable {
	final OfferCategoriesListView view;
	final ImageDisplayer loader;

	OfferResultRunnable(OfferCategoriesListView view, ImageDisplayer loader) {
		this.view = view;
		this.loader = loader;
	}

	@Override
	public void run() {
		View iv = loader.getImageView();

		// No image view means there is nothing to update.
		if (iv != null) {
			FrameLayout fl = (FrameLayout) iv.getParent();
			// The image view's parent must be a FrameLayout that holds the progress bar.
			View pb = fl.findViewById(R.id.pb_detail_image);
			pb.setVisibility(View.GONE);

			// A loaded bitmap is shown and cached. A reclaimed one sends the source URL and cache
			// key to a new ImageLoader; an image that never decoded is not loaded again.
			if (loader.getBitmap() != null) {
				loader.run();

				view.categoryAdapter.cacheBitmap(loader.getCacheKey(),
						loader.getBitmap());

			} else if (loader.isDecoded()) {
				new ImageLoader(loader.getSourceUrl(), view, (ImageView) iv,
						loader.getCacheKey());
			}
		}
	}
}
