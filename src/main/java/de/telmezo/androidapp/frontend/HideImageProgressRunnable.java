/*
 * Runnable that first hides the detail view's image progress bar and then runs the image
 * displayer, so the bar is gone before the image is shown.
 */
package de.telmezo.androidapp.frontend;

import android.view.View;

import de.telmezo.androidapp.R;

class HideImageProgressRunnable implements Runnable {

    final RecipeDetailView detailView;
    final ImageDisplayer onFinished;

    HideImageProgressRunnable(RecipeDetailView detailView, ImageDisplayer onFinished) {
        this.detailView = detailView;
        this.onFinished = onFinished;
    }

    public void run() {
        // hide progress bar
        detailView.findViewById(R.id.pb_detail_image).setVisibility(View.GONE);

        // actually show the image
        onFinished.run();
    }
}
