package de.telmezo.androidapp.api;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import de.telmezo.androidapp.application.PreferenceHelper;
import de.telmezo.androidapp.application.ReicheltApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class JsonLoader {
	public static final String logTag = JsonLoader.class.getSimpleName();
	/**
	 * Set on the main thread just before a stream is handed on (by CacheCheckCallback for the
	 * cache, by ApiFetchTask for a download); each JsonParseTask takes it when it is created.
	 */
	static boolean readFromCache = false;
	/**
	 * One shared single thread, so ETag checks, downloads and parsing run one after another.
	 */
	static ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void shutdownExecutor() {
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	public static void loadJson(final String file, final ReicheltApplication application, final boolean secure,
			final Callback<JSONObject> listener) {
		loadJsonVersion(file, application, secure, API_VERSION, listener);
	}

	public static void loadJsonVersion(final String file, final ReicheltApplication application, final boolean secure,
			final String version, final Callback<JSONObject> callback) {

		Log.d(logTag, "getJSON for: " + file);

		try {
			// Any failure while starting the check is reported to the callback as null.
			fetchFromApi(application, file, secure, version, new JsonStreamHandler(file, application, callback));
		} catch (IOException e) {
			Log.e(logTag, "getJSON", e);
			callback.onResult(null);
		}

	}

	static void writeCache(String filename, JSONObject data, Context context) {
		// Slashes become underscores so nested resource paths map to one flat file name, for
		// example "a/b.json" to "cacheV2_a_b.json"; needsUpdateForVersion and CacheCheckCallback
		// must use the same naming.
		if (filename.contains("/")) {
			filename = filename.replaceAll("/", "_");
		}

		File cacheFile = new File(context.getCacheDir(), "cacheV2_" + filename);
		FileWriter fw = null;
		try {
			fw = new FileWriter(cacheFile);
			fw.write(data.toString());
			Log.d(logTag, "writing " + filename + " to cache.");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// If the FileWriter could not be created, fw is null here and the resulting
				// exception is caught and printed.
				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static final String API_VERSION = "v1";

	private static String buildUrl(final String file, final boolean secure, final String version) {
		StringBuffer sb = new StringBuffer();
		sb.append(baseUrlForVersion(secure, version));
		sb.append(file);
		return sb.toString();
	}

	public static String baseUrl(boolean secure) {
		return baseUrlForVersion(secure, API_VERSION);
	}

	/**
	 * The secure flag does not change the URL; it only decides whether credentials are sent.
	 */
	public static String baseUrlForVersion(boolean secure, String version) {
		StringBuffer sb = new StringBuffer();
		sb.append(System.getProperty("api.base.url", "https://api.store.example/mobile"));
		sb.append("/");
		sb.append(version);
		sb.append("/");
		return sb.toString();
	}

	/**
	 * Contacts the API at file and passes the input stream to the callback,
	 * served from the cache if no update is necessary.
	 * 
	 * @param file
	 *            The file name to be loaded
	 * @throws IOException
	 */
	private static void fetchFromApi(ReicheltApplication application, final String file, final boolean secure,
			final String version, final StreamCallback callback) throws IOException {

		// check if update is necessary. Serves cache data if not
		try {
			needsUpdateForVersion(application, file, secure, version,
					new CacheCheckCallback(file, secure, version, application, callback));

		} catch (Exception e) {
			throw new IOException("Error connecting to API:" + e.getLocalizedMessage());
		}
		Log.d(logTag, "Flag readFromCache is set to: " + readFromCache);
	}

	/**
	 * 
	 * @param file
	 *            supposed to the file.json
	 * 
	 * @return An open connection to the API, or null on error
	 */
	static URLConnection openConnection(final String file, final String etag, final boolean secure,
			final String version) {
		URLConnection connection = null;
		String urlString = buildUrl(file, secure, version);
		Log.d(logTag, "Connecting to: " + urlString);

		URL server = null;
		try {
			server = new URL(urlString);

			// Turns off HTTP keep-alive for the whole process, not just this connection.
			System.setProperty("http.keepAlive", "false");
			connection = server.openConnection();
			// Connect and read timeouts are 3 seconds each.
			connection.setConnectTimeout(3 * 1000);
			connection.setReadTimeout(3 * 1000);
			if (secure) {
				Log.d(logTag, "Adding user credentials");
				// Build credentials for authorizing the connection to the data
				final String authUsername = "api";
				final String authPassword = "API_PASSWORD";
				final String authString = authUsername + ":" + authPassword;
				final byte[] authEncBytes = Base64.encode(authString.getBytes(), Base64.NO_WRAP);
				final String base64 = "Basic " + new String(authEncBytes);
				connection.setRequestProperty("Authorization", base64);
			}
			Log.d(logTag, "Read-Timeout: " + connection.getReadTimeout());
			Log.d(logTag, "Connect-Timeout: " + connection.getConnectTimeout());
			if (etag != null) {
				connection.addRequestProperty("If-None-Match", etag);
			} else {
				Log.d(logTag, "No Etag for Products or was null");
			}
			// ApiFetchTask always wraps the response in a GZIPInputStream, so the server is
			// expected to answer gzip-compressed.
			connection.addRequestProperty("Accept-encoding", "gzip");

			Log.d(logTag, "Successfully connected to target. Continue requesting status for eTag: " + etag);

		} catch (MalformedURLException e) {
			Log.e(logTag, "Could not generate URL to connect to data", e);
			connection = null;
		} catch (IOException e) {
			Log.e(logTag, "Could not read file from Shop-API at " + urlString, e);
			connection = null;
		}
		return connection;
	}

	public static void needsUpdate(ReicheltApplication application, String file, boolean secure,
			Callback<Boolean> callback) {
		needsUpdateForVersion(application, file, secure, API_VERSION, callback);
	}

	/**
	 * Checks if cache is outdated without making a network request, by using an
	 * expiration time saved in the preferences.
	 * 
	 * Makes a second validation via an ETag request after the expiration time
	 * is reached.
	 * 
	 * @param application
	 *            current application context
	 * @param file
	 *            the file to be loaded
	 * @param secure
	 *            whether the call carries the API credentials or not
	 * @param callback
	 *            which is called with a boolean value
	 *            <ul>
	 *            <li>if true: cache needs update, start fetching procedure from
	 *            Web-API</li>
	 *            <li>if false: no update necessary, use cache</li>
	 *            </ul>
	 */
	public static void needsUpdateForVersion(final ReicheltApplication application, String file, boolean secure,
			String version, final Callback<Boolean> callback) {

		// Order of checks: no cache file forces an update; "product" resources are then always
		// served from cache; without network the cache is used; otherwise the stored expiry, and
		// after it the ETag, decides.
		final String filename = file.contains("/") ? file.replaceAll("/", "_") : file;
		File cache = new File(application.getCacheDir(), "cacheV2_" + filename);

		if (!cache.exists()) {
			// no cache file yet, always needs update
			Log.d(logTag, "No cache file, data always needs update, or error message in UI.");
			callback.onResult(true);
		}
		else if (file.startsWith("product")) {
			callback.onResult(false);
		} else {
			if (!application.isNetworkAvailable()) {
				Log.d(logTag, "Network is not available, no update possible.");
				callback.onResult(false);
			} else {
				SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
				String dateString = PreferenceHelper.getString(application, "json_expiration" + file,
						"Sun, 13 Nov 2011 17:01:28 GMT");
				Log.d(logTag, "Retrieved expiration date from Preferences: " + dateString);
				Date expirationDate;
				try {
					expirationDate = format.parse(dateString);
				} catch (ParseException e) {
					// set cache expiration time to now - 1sec and force refresh
					// from API
					expirationDate = new Date(System.currentTimeMillis() - 1000);
					Log.e(logTag, "Error parsing validator date. Setting cache expiration to currentTime", e);
				}

				// Only an expiry strictly in the future skips the network.
				if (expirationDate.getTime() > System.currentTimeMillis()) {
					Log.d(logTag, "Shortcut to cache: Last request within expiration time");
					callback.onResult(false);
				} else {
					// An empty stored ETag is still sent as If-None-Match, because only null skips
					// the header.
					String etag = PreferenceHelper.getString(application, "json_etag_" + file, "");
					Log.d(logTag, "local data needs check with API: Retrieved etag from Preferences: " + etag);

					// Follow up via HTTP request to get status
					new EtagCheckTask(file, etag, secure, version, application, callback)//
							.executeOnExecutor(executor);
				}
			}

		}
	}
}
