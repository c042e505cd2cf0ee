package de.telmezo.androidapp.frontend;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final RecipeDetailView detailView;

    RetryClickListener(RecipeDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Retrying repeats the removal from favorites.
        detailView.removeFromFavorites();
    }

}
