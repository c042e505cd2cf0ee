/*
 * When offers must be loaded, shows a progress dialog on the notepad and downloads offers.json
 * through a NotepadOffersDownloadListener, which hides that dialog later, so the dialog must be
 * stored before the download starts. With nothing to load, it does nothing.
 */
package de.telmezo.androidapp.frontend;

import android.app.ProgressDialog;

import de.telmezo.androidapp.api.Callback;
import de.telmezo.androidapp.application.JsonDownloader;

class OffersLoadCallback implements Callback<Boolean> {
	final Notepad notepad;

	OffersLoadCallback(Notepad notepad) {
		this.notepad = notepad;
	}

	@Override
	public void onResult(Boolean haveToLoad) {
		if (haveToLoad) {			
			notepad.progressDialog = new ProgressDialog(notepad);
			notepad.progressDialog.setTitle("Aktualisierung");
			notepad.progressDialog.setMessage("Bitte warten Sie einen Moment, wir laden die aktuellen Angebote");		
			notepad.progressDialog.show();
			(new JsonDownloader(BasicReicheltActivity.application, new NotepadOffersDownloadListener(this))).download("offers.json");
		}
	}

}
