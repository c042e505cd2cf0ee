/*
 * Sends touches on a gallery view first to the activity's shared gestureDetector, and passes any
 * event it does not recognize on to the surrounding FrameLayout.
 */
package de.telmezo.androidapp.frontend;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class GalleryTouchListener implements View.OnTouchListener {
	final NewsGalleryDetailView newsGalleryDetailView;
	final FrameLayout layout;

	GalleryTouchListener(NewsGalleryDetailView newsGalleryDetailView, FrameLayout layout) {
		this.newsGalleryDetailView = newsGalleryDetailView;
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Keine Geste erkannt: Ereignis an das Layout weitergeben.
		if (!newsGalleryDetailView.gestureDetector.onTouchEvent(event)) {
			layout.onTouchEvent(event);
		}
		// Returning true consumes every event, so the touched view's own touch handling never
		// receives it.
		return true;
	}
}
