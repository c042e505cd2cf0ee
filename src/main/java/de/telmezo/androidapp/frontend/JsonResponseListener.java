package de.telmezo.androidapp.frontend;

import org.json.JSONObject;

public interface JsonResponseListener {

	/**
	 * Gets called with a loaded JSONObject.
	 *
	 * @param hash     the requested hash.
	 * @param response the JSONObject loaded.
	 */
	public void onResponse(String hash, JSONObject response);

}
