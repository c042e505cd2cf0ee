/*
 * Handles the result of a recipe data version check: with a newer version it shows a progress
 * dialog stored on the view and downloads recipes.json, with the view as the downloader's
 * listener; otherwise it tells the view at once that loading is done.
 */
package de.telmezo.androidapp.frontend;

import android.app.ProgressDialog;

import de.telmezo.androidapp.api.Callback;
import de.telmezo.androidapp.application.JsonDownloader;

class RecipeCategoriesUpdateCallback implements Callback<Boolean> {

    final RecipeCategoriesListView view;

    RecipeCategoriesUpdateCallback(RecipeCategoriesListView view) {
        this.view = view;
    }

    @Override
    public void onResult(Boolean hasNewVersion) {
        // hasNewVersion is unboxed here, so a null result throws a NullPointerException.
        if (hasNewVersion) {
            // show that the download is running
            view.loadingDialog = new ProgressDialog(view);
            view.loadingDialog.setTitle("Aktualisierung");
            view.loadingDialog.setMessage(
                    "Bitte warten Sie einen Moment, die Rezeptliste wird aktualisiert.");
            view.loadingDialog.show();

            // download new data
            new JsonDownloader(BasicReicheltActivity.app, view).download("recipes.json");
        } else {
            view.onLoaded();
        }
    }
}
