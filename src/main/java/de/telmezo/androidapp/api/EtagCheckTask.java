/*
 * Asks the API in the background whether the cached copy of a resource is still current, sending
 * the stored ETag as If-None-Match. It reports true when a fresh body must be fetched. It also
 * stores the response's Expires header, so that needsUpdateForVersion can skip the network until
 * that time. The Boolean reaches the callback on the main thread, normally a CacheCheckCallback.
 */
package de.telmezo.androidapp.api;

import android.os.AsyncTask;
import android.util.Log;

import de.telmezo.androidapp.application.PreferenceHelper;
import de.telmezo.androidapp.application.ReicheltApplication;

import java.io.IOException;
import java.net.HttpURLConnection;

final class EtagCheckTask extends AsyncTask<Void, Void, Boolean> {
	final String resource;
	final String etag;
	final boolean secure;
	final String version;
	final ReicheltApplication application;

	final Callback callback;

	EtagCheckTask(String resource, String etag, boolean secure, String version, ReicheltApplication application,
			Callback callback) {
		this.resource = resource;
		this.etag = etag;
		this.secure = secure;
		this.version = version;
		this.application = application;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... values) {

		Boolean result;
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) JsonLoader.openConnection(resource, etag, secure, version);
			if (connection == null) {
				// no connection: the cache is used, as on a network error
				return false;
			}

			// returns HTTP_NOT_MODIFIED = 304 if versions match
			int response = connection.getResponseCode();
			String expirationField = connection.getHeaderField("Expires");
			// The key is json_expiration plus resource, with no underscore, which is the key
			// needsUpdateForVersion parses; getHeaderField returns null when the header is absent.
			PreferenceHelper.putString(application, "json_expiration" + resource, expirationField);
			Log.d(JsonLoader.logTag, "localDataNeedsUpdate: Client: Response: " + response + "| Expiration: "
					+ expirationField);
			connection.disconnect();

			// Only 200 means changed data; 304 Not Modified and any other code, such as 404 or
			// 500, keep the cache.
			result = (response == HttpURLConnection.HTTP_OK);

		} catch (IOException e) {
			// in case of error, return false
			Log.e(JsonLoader.logTag, "localDataNeedsUpdate: Unable to retrieve API status", e);
			result = false;
			connection.disconnect();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		deliver(result);
	}

	protected void deliver(Boolean result) {
		callback.onResult(result);
	}
}
