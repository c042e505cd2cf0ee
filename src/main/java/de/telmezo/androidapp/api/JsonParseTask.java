/*
 * Reads a stream fully as UTF-8 text on the shared executor, parses it as one JSONObject and hands
 * it to the handler's callback on the main thread. Data that came from the network is written to
 * the cache under the handler's resource name, while cached data is not rewritten. A parse failure
 * yields null.
 */
package de.telmezo.androidapp.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class JsonParseTask extends AsyncTask<Void, Void, JSONObject> {
	final JsonStreamHandler handler;
	final InputStream stream;
	/**
	 * The value is copied when the task is created, so another request that flips the static flag
	 * before this task runs does not change whether this result is cached.
	 */
	final boolean fromCache = JsonLoader.readFromCache;

	JsonParseTask(JsonStreamHandler handler, InputStream stream) {
		this.handler = handler;
		this.stream = stream;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject result = null;
		BufferedReader bin;
		try {
			bin = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		String line = null;
		StringBuilder content = new StringBuilder();
		try (bin) {
			while ((line = bin.readLine()) != null) {
				Log.v(JsonLoader.logTag, line);
				// readLine strips line breaks, which JSON does not need between tokens.
				content.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			result = new JSONObject(content.toString());
			// only store data from network to cache
			if (!fromCache) {
				Log.d(JsonLoader.logTag, "Did not read content from cache, so store now");
				JsonLoader.writeCache(handler.resource, result, handler.application);
			}
		} catch (JSONException e) {
			Log.e(JsonLoader.logTag, "getJSON", e);
			result = null;
		}

		return result;
	}

	protected void onPostExecute(JSONObject result) {
		deliver(result);
	};

	protected void deliver(JSONObject result) {
		handler.callback.onResult(result);
	}

}
