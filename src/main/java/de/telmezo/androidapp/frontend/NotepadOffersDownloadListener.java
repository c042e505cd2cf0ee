/*
 * Receives the offers download started by OffersLoadCallback, hides that callback's notepad
 * progress dialog, then hands the timestamp and JSON to the notepad.
 */
package de.telmezo.androidapp.frontend;

import org.json.JSONObject;

class NotepadOffersDownloadListener implements JsonResponseListener {
	final OffersLoadCallback parent;

	NotepadOffersDownloadListener(OffersLoadCallback parent) {
		this.parent = parent;
	}
	
	@Override
	public void onResponse(final String serverTimestamp, final JSONObject data) {
		parent.notepad.progressDialog.hide();
		parent.notepad.onResponse(serverTimestamp, data);
	}
}
