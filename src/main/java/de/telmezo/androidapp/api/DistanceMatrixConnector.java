/*
 * Gets a driving distance matrix from the user's location to a set of markets, either from a
 * cached JSON file near that location or from the distance matrix web API. fetchDistances copies
 * the markets into the shared destinations list and builds the request URL from it.
 * openInputStream then picks cache or network and records the choice in fromCache. Only network
 * answers with status OK are written to a cache file, and the location is then passed to the
 * application for registering. Because destinations and fromCache are static, overlapping calls
 * would share and overwrite them.
 */
package de.telmezo.androidapp.api;

import android.location.Location;
import android.util.Log;

import de.telmezo.androidapp.application.ReicheltApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static state is shared by all calls: destinations is refilled on each fetch, and fromCache
 * is set by the last stream opened.
 */
public class DistanceMatrixConnector {

    private static boolean fromCache = false;
	private static ArrayList<Market> destinations = new ArrayList<Market>();
    private static final int DRIVING = 0;

    /**
     * Returns null when the location is null, when reading fails, when the text is not valid JSON,
     * or when a network answer lacks status OK. A cached file is returned without a status check.
     */
    public static JSONObject fetchDistances(HashMap<String, Market> markets,
			Location location, ReicheltApplication app) {
		JSONObject data = null;
		Log.v("GoogleDistanceMatrixAPIConnector", "getJSON()");
		if (null == location) {
			Log.e("GoogleDistanceMatrixAPIConnector",
					"No origin location given. Returning");
			return data;
		}

		// Cleared first so the URL lists only this call's markets, in the map's iteration order.
		destinations.clear();
		for (Market m : markets.values()) {
			destinations.add(m);
		}
		final String urlString = buildRequestUrl(DRIVING, location);

        app.getDistanceMatrixCache();

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					openInputStream(app, urlString, location), "UTF-8"))) {
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			try {
				data = new JSONObject(sb.toString());
				// fromCache was set while the reader was being opened above, so here it tells
				// where the current text came from.
				if(!fromCache){
					String srcStatus = data.getString("status");

					if(0 != srcStatus.compareTo("OK")){
						data = null;
						Log.w("GoogleDistanceMatrixAPIConnector", "WARN: GDM Status: "+srcStatus);
					} else {
						writeCache(data, app, location);
					}
				}
			} catch (JSONException e) {
				data = null;
				Log.e("GoogleDistanceMatrixAPIConnector",
						e.getLocalizedMessage());
			}
		} catch (IOException e) {
			Log.e("GoogleDistanceMatrixAPIConnector", e.getLocalizedMessage());
		}

		return data;
	}

	/**
	 * Builds, for example,
	 * "<base>?origins=51.1,13.8&destinations=51.0,13.7|51.2,13.9|&mode=driving&language=de-DE&sensor=false".
	 * The base can be overridden by the distancematrix.url system property. Every destination, the
	 * last one included, is followed by a pipe.
	 */
	private static String buildRequestUrl(int drivingMode, Location location) {
		Log.d("GoogleDistanceMatrixAPIConnector", "getRequestUrlString():");
		StringBuilder s = new StringBuilder();
		s.append(System.getProperty("distancematrix.url", "https://maps.googleapis.com/maps/api/distancematrix/json")).append("?");

		s.append("origins=");
		s.append(location.getLatitude() + ",");
		s.append(location.getLongitude() + "&");

		s.append("destinations=");
		for (Market destination : destinations) {
			s.append(destination.getLat() + ",");
			s.append(destination.getLng() + "|");
		}

		s.append("&");
		s.append("mode=");
		switch (drivingMode) {
		// DRIVING maps to "driving"; unknown modes leave "mode=" empty.
		case DRIVING:
			s.append("driving&");
			break;
		case 1:
			s.append("walking&");
			break;
		case 2:
			s.append("cycling&");
			break;

		default:
			break;
		}
		s.append("language=de-DE&");
		s.append("sensor=false");

		Log.d("GoogleDistanceMatrixAPIConnector",
				"getRequestUrlString(): URL: " + s.toString());

		return s.toString();
	}

	/**
	 * Uses the cache's own buildFileName, so the file can be found again under the name stored for
	 * the location.
	 */
	private static void writeCache(JSONObject data, ReicheltApplication app, Location location) {
		DistanceMatrixCache cacheConfig = app.getDistanceMatrixCache();
		String searchLat = String.valueOf(location.getLatitude());
		String searchLong = String.valueOf(location.getLongitude());
		File cacheFile = new File(app.getCacheDir(), cacheConfig.buildFileName(searchLat, searchLong));
		FileWriter fw = null;
		// An exception while opening the writer skips the write, and one while writing skips
		// registering the location. In either case the finally block closes the writer if it was
		// created.
		try {
			fw = new FileWriter(cacheFile);
			try {
				fw.write(data.toString());
				fw.flush();
				// The location is registered only once its file is written.
				app.addCachedLocation(location);
				Log.d("GoogleDistanceMatrixAPIConnector", "======================> writing "+cacheFile.getName()+" to cache.");
			} catch (IOException e) {
				e.printStackTrace();
			}
 		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The cache branch relies on isCacheAvailable having found an existing file within 50 m, so
	 * findCachedFile returns a name here. Any exception from either branch is turned into an
	 * IOException that carries the original message.
	 */
	private static InputStream openInputStream(ReicheltApplication app,
			String urlString, Location loc) throws IOException {
		Log.d("GoogleDistanceMatrixAPIConnector", "openInputStream()");
		InputStream inputStream;
		DistanceMatrixCache cacheConfig = app.getDistanceMatrixCache();

		try {
			if (!isCacheAvailable(app, loc)) {
				// check if data is available
				Log.d("GoogleDistanceMatrixAPIConnector",
						"No data available. Trying to read data from API");
				fromCache = false;
				// openConnection returns null on a URL error; the NullPointerException is caught
				// below and thrown again as an IOException.
				inputStream = openConnection(urlString, null).getInputStream();
			} else {
				String exactCachefile = cacheConfig.findCachedFile(loc, 0);
				Log.d("GoogleDistanceMatrixAPIConnector",
						"<=================== Use the data from cache: "
								+ exactCachefile);

				fromCache = true;
				File f = new File(app.getCacheDir(), exactCachefile);
				Log.d("GoogleDistanceMatrixAPIConnector",
						"Cachefile: " + f.getPath());
				inputStream = new FileInputStream(f);
			}
		} catch (Exception e) {
			throw new IOException("Error connecting to API:"
					+ e.getLocalizedMessage());
		}
		return inputStream;
	}

	/**
	 * Only creates the connection and sets a header; the request is sent when the caller asks for
	 * its input stream.
	 */
	private static HttpURLConnection openConnection(String urlString,
			String userAgent) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Connect", "Keep-Alive");
            Log.d("GoogleDistanceMatrixAPIConnector",
                    "Successfully connected to target.");
        } catch (MalformedURLException mex) {
            Log.e("GoogleDistanceMatrixAPIConnector",
                    "Could not generate URL to connect to data");
        } catch (IOException ioEx) {
            Log.e("GoogleDistanceMatrixAPIConnector",
                    "Could not read file from Google-API at " + urlString);
        }

        return connection;
	}

    // checks whether a cache file near the given location is available
    public static boolean isCacheAvailable(ReicheltApplication app, Location inQuestion) {
        // True only when the cache has locations, the location is non-null, a stored location lies
        // within the default 50 m, and its file still exists in the cache directory.
        boolean isAvailableForLocation = false;

        Log.d("GoogleDistanceMatrixAPIConnector",
                "isValidDataForLocationAvailable()");

        DistanceMatrixCache cacheConfig = app.getDistanceMatrixCache();

        if (!cacheConfig.hasLocations()) {
            Log.d("GoogleDistanceMatrixAPIConnector",
                    "isValidDataForLocationAvailable(): no cached data at all, please load");
        } else {
            if (null == inQuestion) {
                Log.d("GoogleDistanceMatrixAPIConnector",
                        "isValidDataForLocationAvailable(): inQuestion is NULL -> false. Please check the originating call of this function");
            } else {
                String cachedFileName = cacheConfig.findCachedFile(inQuestion, 0);

                if (null != cachedFileName && new File(app.getCacheDir(), cachedFileName).exists()) {
                    Log.d("GoogleDistanceMatrixAPIConnector",
                            "Cache file available: " + cachedFileName);
                    isAvailableForLocation = true;
                }
            }
        }
        return isAvailableForLocation;
    }
}
