package de.telmezo.androidapp.application;

import android.location.Location;
import android.os.AsyncTask;

import de.telmezo.androidapp.api.DistanceMatrixConnector;
import de.telmezo.androidapp.frontend.JsonResponseListener;

import org.json.JSONObject;

/**
 * Fetches the distances from a location to all markets in the background and answers the
 * listener on the main thread under the key "GDMAPI".
 */
class DistanceRequestTask extends AsyncTask<Void, Void, JSONObject> {
	final ReicheltApplication application;
	final Location location;
	final JsonResponseListener listener;

	DistanceRequestTask(ReicheltApplication application, Location location, JsonResponseListener listener) {
		this.application = application;
		this.location = location;
		this.listener = listener;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// Runs on a worker thread and reads the market list there, so loadData must have built the
		// lists before execute.
		return DistanceMatrixConnector.fetchDistances(application.getMarketList().getMarkets(),
				location, application);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// Runs on the main thread. A null result is passed on as it is.
		listener.onResponse("GDMAPI", result);
	}
}
