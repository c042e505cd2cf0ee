package de.telmezo.androidapp.frontend;

import android.app.ProgressDialog;

import de.telmezo.androidapp.api.Callback;
import de.telmezo.androidapp.application.JsonDownloader;

class MarketsMapCallback implements Callback<Boolean> {

	final MarketsMapView mapView;

	MarketsMapCallback(MarketsMapView marketMapView) {
		this.mapView = marketMapView;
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
		// An update shows a progress dialog and downloads markets.json; otherwise the location
		// permission check runs next.
		if (updateNeeded) {
			mapView.progressDialog = new ProgressDialog(mapView.parentContext);

			mapView.progressDialog.setTitle("Aktualisierung");
			mapView.progressDialog.setMessage("Bitte warten Sie einen Moment, die Filialdaten werden aktualisiert.");
			mapView.progressDialog.show();
			new JsonDownloader(mapView.app, mapView).download("markets.json");
		} else {
			mapView.checkLocationPermission();
		}
	}

}
