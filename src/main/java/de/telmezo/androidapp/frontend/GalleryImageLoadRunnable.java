/*
 * Runs when a gallery image load has finished. It hides the progress bar next to the image, then
 * either shows and stores the displayer's bitmap or, when there is no bitmap but the displayer
 * reports decoded, starts a new ImageLoader with the same URL, view and cache key.
 */
package de.telmezo.androidapp.frontend;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.telmezo.androidapp.R;

class GalleryImageLoadRunnable implements Runnable {
	final NewsGalleryDetailView newsGalleryDetailView;
	final ImageDisplayer imageDisplayer;

	GalleryImageLoadRunnable(
			NewsGalleryDetailView newsGalleryDetailView,
			ImageDisplayer imageDisplayer
	) {
		this.newsGalleryDetailView = newsGalleryDetailView;
		this.imageDisplayer = imageDisplayer;
	}

	@Override
	public void run() {
		View view = imageDisplayer.getImageView();
		// Without an image view there is nothing to update, so the runnable does nothing.
		if (view != null) {
			((FrameLayout) view.getParent())
					.findViewById(R.id.pb_detail_image).setVisibility(View.GONE);
			// A reclaimed bitmap starts a new load; an image that never decoded is not loaded again.
			if (imageDisplayer.getBitmap() != null) {
				imageDisplayer.run();
				// The bitmap is stored in the activity under the same cache key that ImageLoader
				// was given.
				newsGalleryDetailView.storeBitmap(
						imageDisplayer.getCacheKey(),
						imageDisplayer.getBitmap()
				);
			} else if (imageDisplayer.isDecoded()) {
				// Bild fehlt noch: erneut laden
				new ImageLoader(
						imageDisplayer.getSourceUrl(),
						newsGalleryDetailView,
						(ImageView) view,
						imageDisplayer.getCacheKey()
				);
			}
		}
	}
}
