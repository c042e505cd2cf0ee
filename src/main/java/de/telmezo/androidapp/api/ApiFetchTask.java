/*
 * Downloads a resource from the API on the shared single-thread executor and hands the
 * gzip-decoded response stream to the request's StreamCallback on the main thread.
 * CacheCheckCallback starts it once the cache is judged stale and passes itself as the request,
 * which supplies resource, secure flag, version and application. Before returning, it stores the
 * response ETag in preferences so that a later EtagCheckTask can send it as If-None-Match.
 */
package de.telmezo.androidapp.api;

import android.os.AsyncTask;
import android.util.Log;

import de.telmezo.androidapp.application.PreferenceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

class ApiFetchTask extends AsyncTask<Void, Void, InputStream> {
	final CacheCheckCallback request;
	
	ApiFetchTask (CacheCheckCallback request) { this.request = request; }
    
	@Override
	protected InputStream doInBackground(Void... values) {
	    InputStream stream = null;
		
		/* if local data is not up-to-date, request new data from API and return input. */
		
		URLConnection connection = JsonLoader.openConnection(request.resource, null, request.secure, request.version);
		if (connection == null) {
			return null;
		}
		
		try {
			Log.d(JsonLoader.logTag, "Response-Code: "
					+ ((HttpURLConnection) connection).getResponseCode());
			// The request asked for gzip encoding, so the body is read through a GZIPInputStream;
			// an IOException leaves the stream null, and that null is passed on.
			stream = new GZIPInputStream(connection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (!request.resource.startsWith("products")) {
			Log.d(JsonLoader.logTag, "No Etag for Products");
			// The key json_etag_ plus resource matches the one needsUpdateForVersion reads, and
			// resources starting with products get no stored ETag.
			PreferenceHelper.putString(request.application, "json_etag_" + request.resource, connection.getHeaderField("ETag"));
		}
		Log.d(JsonLoader.logTag, "InputStream established");

		return stream;
		
	}
	
    protected void onPostExecute(InputStream stream) {
        // The flag is cleared right before delivery, so the JsonParseTask that the handler creates
        // treats this data as fresh and writes it to the cache.
        JsonLoader.readFromCache = false;
        deliver(stream);
    };
    
    protected void deliver(InputStream stream) {
        request.callback.onStream(stream);
    }
}
