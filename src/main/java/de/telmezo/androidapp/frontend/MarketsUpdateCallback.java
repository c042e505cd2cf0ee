package de.telmezo.androidapp.frontend;

import android.app.ProgressDialog;

import de.telmezo.androidapp.api.Callback;
import de.telmezo.androidapp.application.JsonDownloader;

class MarketsUpdateCallback implements Callback<Boolean> {

	final MarketsListView listView;

	MarketsUpdateCallback(MarketsListView marketsListView) {
		this.listView = marketsListView;
	}

	/**
	 * Starts the download of the markets file when the timestamp check is
	 * finished.
	 * 
	 * @param updateNeeded
	 *            True, if an update is needed.
	 */
	@Override
	public void onResult(Boolean updateNeeded) {
		// An update shows a progress dialog and downloads markets.json; the list view receives the
		// result. Otherwise the list is built from the existing data.
		if (updateNeeded) {
			listView.progressDialog = new ProgressDialog(listView.parentContext);

			listView.progressDialog.setTitle("Aktualisierung");
			listView.progressDialog.setMessage("Bitte warten Sie einen Moment, die Filialdaten werden aktualisiert.");
			listView.progressDialog.show();
			new JsonDownloader(BasicReicheltActivity.app, listView).download("markets.json");
		} else {
			listView.buildUi();
		}
	}

}
