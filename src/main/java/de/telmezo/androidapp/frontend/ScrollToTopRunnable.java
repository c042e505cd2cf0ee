/*
 * Runnable that scrolls the given ScrollView back to its top-left corner, x 0 and y 0, each time
 * it runs.
 */
package de.telmezo.androidapp.frontend;

import android.widget.ScrollView;

class ScrollToTopRunnable implements Runnable {

    final RecipeDetailView detailView;
    final ScrollView scrollView;

    ScrollToTopRunnable(RecipeDetailView detailView, ScrollView scrollView) {
        this.detailView = detailView;
        this.scrollView = scrollView;
    }

    public void run() {
        scrollView.scrollTo(0, 0);
    }
}
