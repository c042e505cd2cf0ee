/*
 * Dialog button handler that calls removeFromFavorites on the detail view it was built with; the
 * dialog and button arguments are ignored.
 */
package de.telmezo.androidapp.frontend;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final RecipeDetailView detailView;

    RetryClickListener(RecipeDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The confirmation removes the recipe from the favorites.
        detailView.removeFromFavorites();
    }

}
