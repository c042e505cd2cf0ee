/*
 * Decides, from a Boolean result, whether the news screen must fetch news.json first or can build
 * its UI at once. When loading, it stores a progress dialog on the view and passes the view to
 * JsonDownloader as the receiver of the download.
 */
package de.telmezo.androidapp.frontend;

import android.app.ProgressDialog;

import de.telmezo.androidapp.api.Callback;
import de.telmezo.androidapp.application.JsonDownloader;

class NewsLoadCallback implements Callback<Boolean> {
	final NewsListView view;

	NewsLoadCallback(NewsListView view) {
		this.view = view;
	}
	
	@Override
	public void onResult(Boolean haveToLoad) {
		if (haveToLoad) {
			view.progressDialog = new ProgressDialog(view);
			view.progressDialog.setTitle("Aktualisierung");
			view.progressDialog.setMessage("Bitte warten Sie einen Moment, die Daten werden aktualisiert.");
			view.progressDialog.show();
			(new JsonDownloader(BasicReicheltActivity.application, view))
					.download("news.json");
		} else {
			view.createActivityUI();
		}
	}
}
