/*
 * Completes a news image load. The gallery progress bar is hidden only when the loaded view is the
 * gallery image view, and then the displayer runs for every image.
 */
package de.telmezo.androidapp.frontend;

import android.view.View;

import de.telmezo.androidapp.R;

class NewsImageLoadRunnable implements Runnable {
	final NewsDetailView newsDetailView;
	final ImageDisplayer imageDisplayer;

	NewsImageLoadRunnable(
			NewsDetailView newsDetailView,
			ImageDisplayer imageDisplayer
	) {
		this.newsDetailView = newsDetailView;
		this.imageDisplayer = imageDisplayer;
	}

	@Override
	public void run() {
		if (imageDisplayer.getImageView().getId() == R.id.iv_gallery_news) {
			newsDetailView.findViewById(R.id.pb_news_galery_image).setVisibility(View.GONE);
		}
		imageDisplayer.run();
	}
}
