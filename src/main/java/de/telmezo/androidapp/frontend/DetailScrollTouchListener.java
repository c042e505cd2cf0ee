/*
 * Touch handler that gives the detail view's gesture detector each event first and hands the event
 * to the ScrollView only when the detector did not consume it.
 */
package de.telmezo.androidapp.frontend;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

class DetailScrollTouchListener implements View.OnTouchListener {

    final RecipeDetailView detailView;
    final ScrollView scrollView;

    DetailScrollTouchListener(RecipeDetailView detailView, ScrollView scrollView) {
        this.detailView = detailView;
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // the gesture detector gets the event first
        if (!detailView.gestureDetector.onTouchEvent(event)) {

                // forward the event manually to the ScrollView
                scrollView.onTouchEvent(event);
        }

        // Returning true claims every event, so scrolling happens only through the manual
        // forwarding above.
        return true;
    }
}
