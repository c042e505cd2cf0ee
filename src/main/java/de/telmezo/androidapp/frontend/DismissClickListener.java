/*
 * Dialog button handler with an empty click method, so the button takes no action of its own for
 * the recipe detail view.
 */
package de.telmezo.androidapp.frontend;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final RecipeDetailView detailView;

    DismissClickListener(RecipeDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }

}
