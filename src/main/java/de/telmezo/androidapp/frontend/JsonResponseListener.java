package de.telmezo.androidapp.frontend;

import org.json.JSONObject;

public interface JsonResponseListener {

	/**
	 * Gets called with a loaded JSONObject.
	 *
	 * @param key      the requested key.
	 * @param response the JSONObject loaded.
	 */
	public void onResponse(String key, JSONObject response);

}
