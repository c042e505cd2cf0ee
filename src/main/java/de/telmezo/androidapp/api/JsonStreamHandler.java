/*
 * Bridges stream delivery to JSON parsing: a non-null stream is parsed by a JsonParseTask on the
 * shared executor, while a null stream reports null to the callback at once.
 */
package de.telmezo.androidapp.api;

import de.telmezo.androidapp.application.ReicheltApplication;

import java.io.InputStream;

final class JsonStreamHandler implements StreamCallback {
	final String resource;
	final ReicheltApplication application;
	final Callback callback;

	JsonStreamHandler(String resource, ReicheltApplication application, Callback callback) {
		this.resource = resource;
		this.application = application;
		this.callback = callback;
	}

	@Override
	public void onStream(InputStream stream) {
		if (stream != null) {
			new JsonParseTask(this, stream).executeOnExecutor(JsonLoader.executor);
		} else {
			callback.onResult(null);
		}
	}
}
