package de.telmezo.androidapp.frontend;

import android.view.MotionEvent;
import android.view.View;

class NewsDetailTouchListener implements View.OnTouchListener {
	final NewsDetailView newsDetailView;

	NewsDetailTouchListener(NewsDetailView newsDetailView) {
		this.newsDetailView = newsDetailView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Versuche auf Gesture zu achten.
		boolean isGesture = newsDetailView.gestureDetector.onTouchEvent(event);
		if (!isGesture) {
			// Ist keine Gesture, führe das normale onTouch-Event des Inhalts aus.
			newsDetailView.contentView.onTouchEvent(event);
		}
		// Handled here, so the framework does not hand the event to the text a second time.
		return true;
	}
}
