/*
 * Runnable that widens the add button's touch area to the thumbnail image's bounds by installing a
 * TouchDelegate on the button's parent.
 */
package de.telmezo.androidapp.frontend;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.widget.FrameLayout;
import android.widget.ImageView;

class TouchAreaExpander implements Runnable {

    final OffersListAdapter adapter;
    final ImageView imageView;
    final ImageView addButton;

    TouchAreaExpander(OffersListAdapter adapter, ImageView imageView, ImageView addButton) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.addButton = addButton;
    }

    /**
     * OffersListAdapter posts this to the button so it runs after layout, when getHitRect reports
     * real bounds. The rect is in the image's parent's coordinates, so it lines up only when both
     * views share that parent, which must be a FrameLayout or the cast fails.
     */
    public void run() {
        // calculate a Rect representing the area to be touch sensitive
        Rect touchAreaRect = new Rect();
        imageView.getHitRect(touchAreaRect);

        TouchDelegate touchDelegate = new TouchDelegate(touchAreaRect, addButton);
        ((FrameLayout) addButton.getParent()).setTouchDelegate(touchDelegate);
    }

}
