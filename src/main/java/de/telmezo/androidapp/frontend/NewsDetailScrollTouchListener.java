package de.telmezo.androidapp.frontend;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

class NewsDetailScrollTouchListener implements View.OnTouchListener {
	final NewsDetailView newsDetailView;
	final ScrollView scrollView;

	NewsDetailScrollTouchListener(NewsDetailView newsDetailView, ScrollView scrollView) {
		this.newsDetailView = newsDetailView;
		this.scrollView = scrollView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Versuche auf Gesture zu achten.
		if (!newsDetailView.gestureDetector.onTouchEvent(event)) {
			// Ist keine Gesture, führe das normale onTouch-Event des ScrollViews aus.
			scrollView.onTouchEvent(event);
		}
		return false;
	}
}
