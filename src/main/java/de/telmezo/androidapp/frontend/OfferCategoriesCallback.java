/*
 * Either starts an offers.json download behind a progress dialog, with the list view as the
 * receiver, or calls the view's onLoaded directly when nothing has to be loaded. The dialog is
 * stored on the view as loadingDialog.
 */
package de.telmezo.androidapp.frontend;

import android.app.ProgressDialog;

import de.telmezo.androidapp.api.Callback;
import de.telmezo.androidapp.application.JsonDownloader;

class OfferCategoriesCallback implements Callback<Boolean> {
	final OfferCategoriesListView view;

	OfferCategoriesCallback(OfferCategoriesListView view) {
		this.view = view;
	}
	
	@Override
	public void onResult(Boolean haveToLoad) {
		if (haveToLoad) {
			view.loadingDialog = new ProgressDialog(view);
			view.loadingDialog.setTitle("Aktualisierung");
			view.loadingDialog.setMessage("Bitte warten Sie einen Moment, die Angebotsliste wird aktualisiert.");
			view.loadingDialog.show();
			(new JsonDownloader(BasicReicheltActivity.application, view)).download("offers.json");
		} else {
			view.onLoaded();
		}
	}

}
