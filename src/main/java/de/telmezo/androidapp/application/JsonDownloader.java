package de.telmezo.androidapp.application;

import de.telmezo.androidapp.api.Callback;
import de.telmezo.androidapp.api.JsonLoader;
import de.telmezo.androidapp.frontend.JsonResponseListener;

import org.json.JSONObject;

/**
 * Downloads one feed through JsonLoader and answers the listener with the file name as key.
 */
public class JsonDownloader implements Callback<JSONObject> {
	private final ReicheltApplication application;
	private final JsonResponseListener listener;
	/**
	 * Kept for onResult, so a downloader answers under the file of its latest download.
	 */
	private String file;

	public JsonDownloader(ReicheltApplication application, JsonResponseListener listener) {
		this.application = application;
		this.listener = listener;
	}

	/**
	 * Callers download after a check said the feed changed; the stored expiry is dropped so the
	 * loader asks the API instead of serving the cache. markets.json is version v2.
	 */
	public void download(String file) {
		this.file = file;
		// A null value removes the key (see PreferenceHelper.putString).
		PreferenceHelper.putString(application, "json_expiration" + file, null);
		// Every other feed uses the loader's default API version.
		String version = "markets.json".equals(file) ? "v2" : JsonLoader.API_VERSION;
		JsonLoader.loadJsonVersion(file, application, false, version, this);
	}

	@Override
	public void onResult(JSONObject json) {
		listener.onResponse(file, json);
	}
}
