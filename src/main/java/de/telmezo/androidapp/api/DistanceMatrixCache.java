/*
 * Keeps a list of origin locations whose distance results are cached, each mapped to a cache file
 * name built from its latitude and longitude. The constructor reads locations from a
 * "lat,lng|lat,lng" string and toString writes the same form back, so the list can be saved and
 * restored. addCacheFile appends a location and drops the oldest once there are more than 20.
 * findCachedFile returns the file name of the nearest stored location within a radius.
 */
package de.telmezo.androidapp.api;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class DistanceMatrixCache {

	// location list holds an arbitrary number of locations which correspond to
	// an arbitrary number of cache files
    // the most recent location is at the end of the list!
	ArrayList<Location> locations;

	// map which links locations to filenames
	HashMap<Location, String> fileNames;

    /**
     * Each token must hold a comma-separated pair. A token without a comma throws
     * NoSuchElementException, and a non-number throws NumberFormatException, so one bad entry
     * stops the whole load. The context only supplies the cache directory; just the file name is
     * kept.
     */
    public DistanceMatrixCache(String gdmCacheConfig,
			Context context) {

        StringTokenizer st = new StringTokenizer(gdmCacheConfig, "|");
		locations = new ArrayList<Location>();
		fileNames = new HashMap<Location, String>();

		// Load in all the data of the gdmCacheConfig at once
		while (st.hasMoreTokens()) {
			String oneEntry = st.nextToken();
			StringTokenizer latLongPair = new StringTokenizer(oneEntry, ",");
			String lat = latLongPair.nextToken();
			String lng = latLongPair.nextToken();

			Log.d("GDMCacheConfig", "Lat: " + lat + " Long: " + lng);

			Location loc = new Location("");
			loc.setLatitude(Double.parseDouble(lat));
			loc.setLongitude(Double.parseDouble(lng));

			String fileName = buildFileName(lat, lng);

			Log.d("GDMCacheConfig", "Filename: " + fileName);

			File f = new File(context.getCacheDir(), fileName);

            registerLocation(f, loc);
		}
	}

	/*
	 * Gibt alle Orte als ein String zurueck (lat,lng durch "|" getrennt)
	 */
	@Override
	public String toString() {
		StringBuilder configStringBuilder = new StringBuilder();
		for(Location l : locations){
			configStringBuilder.append(l.getLatitude());
			configStringBuilder.append(",");
			configStringBuilder.append(l.getLongitude());
			configStringBuilder.append("|");

			Log.d("GDMCacheConfig", "Added location " + l);
		}
		String configString = "";
		if (configStringBuilder.length() > 0) {
			// Drops the trailing separator, so two locations give "52.5,13.4|48.1,11.6". An empty
			// list gives an empty string.
			Log.d("GDMCacheConfig", "toString(): " + configStringBuilder.substring(0,configStringBuilder.length() - 1));
			configString = configStringBuilder.substring(0,configStringBuilder.length() - 1);
		}
		return configString;
	}

	public void addCacheFile(Location location, File cacheDir){
		// add raw data
		String searchLat = String.valueOf(location.getLatitude());
		String searchLong = String.valueOf(location.getLongitude());
		String fileName = buildFileName(searchLat, searchLong);

		File f = new File(cacheDir, fileName);

		Log.d("GDMCacheConfig", "Adding: " + f.getAbsolutePath());

        registerLocation(f, location);

		// Ensure to always just hold up to 20 locations
		if(20 < locations.size()){
            // The new location is already at the end, so index 0 is the oldest. Only one entry is
            // removed per call, and its file is deleted from cacheDir.
            Location oldestLocation = locations.remove(0);
            String fileNameToDelete = this.fileNames.get(oldestLocation);
            File deleteFile = new File(cacheDir, fileNameToDelete);
            Log.d("GDMCacheConfig", "Deleting file: " + deleteFile.getAbsolutePath());
            deleteFile.delete();
		}
	}

	/**
	 * Replaces each dot with an underscore and joins the parts, so "52.5" and "13.4" give
	 * "52_513_4.json". The connector builds the same name when it writes the file.
	 */
	public String buildFileName(String latString, String lngString) {
		latString = latString.replace(".", "_");
		lngString = lngString.replace(".", "_");
		return latString + lngString + ".json";
	}

	public String findCachedFile(Location searchedLocation, int maxDistanceMeters) {
		// 0 means: use the default of 50
		if (0 == maxDistanceMeters) {
			maxDistanceMeters = 50;
		}

		// Only locations closer than this starting value can become the nearest neighbour; on a
		// tie the earlier, older location is kept.
		int nearestDistance = 53*1000*1000;
        Location nearestNeighbour = null;

        for(Location candidateLocation : locations){
            // distanceTo gives metres as a float, and the cast truncates it, so 49.9 m counts as
            // 49.
            int distance = (int) candidateLocation.distanceTo(searchedLocation);
            Log.d("GDMCacheConfig", "Distance to this location: "+distance);
            if(distance < nearestDistance){
                nearestDistance = distance;
                nearestNeighbour = candidateLocation;
            }
		}
		// The limit is strict: with the default of 50, a location 49 m away matches and one 50 m
		// away does not. An empty list returns null.
		return (nearestDistance < maxDistanceMeters && null != nearestNeighbour) ? fileNames.get(nearestNeighbour) : null;
	}

    public boolean hasLocations(){
        return 0 < locations.size();
    }

    /**
     * Appends to the end, which keeps the list oldest-first for the trimming in addCacheFile.
     */
    private void registerLocation(File cachefile, Location location){
        locations.add(location);
        fileNames.put(location, cachefile.getName());

        Log.d("GDMCacheConfig", "Added to cache files and available locations: " + cachefile.getName());
    }
}
