/*
 * Touch handler that passes each event to the detail view's gesture detector and reports the event
 * as consumed exactly when the detector does.
 */
package de.telmezo.androidapp.frontend;

import android.view.MotionEvent;
import android.view.View;

class DetailTouchListener implements View.OnTouchListener {

    final RecipeDetailView detailView;

    DetailTouchListener(RecipeDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detailView.gestureDetector.onTouchEvent(event);
    }
}
