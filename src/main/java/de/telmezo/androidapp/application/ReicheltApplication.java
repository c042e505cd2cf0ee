package de.telmezo.androidapp.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.Callback;
import de.telmezo.androidapp.api.ContentObject;
import de.telmezo.androidapp.api.DistanceMatrixCache;
import de.telmezo.androidapp.api.FilterSet;
import de.telmezo.androidapp.api.MarketList;
import de.telmezo.androidapp.api.NewsList;
import de.telmezo.androidapp.api.OfferList;
import de.telmezo.androidapp.api.Recipe;
import de.telmezo.androidapp.api.RecipeList;
import de.telmezo.androidapp.database.FavoritesDatabase;
import de.telmezo.androidapp.database.ItemType;
import de.telmezo.androidapp.database.NotepadDatabase;
import de.telmezo.androidapp.database.NotepadEntry;
import de.telmezo.androidapp.frontend.DialogCallback;
import de.telmezo.androidapp.frontend.JsonResponseListener;
import de.telmezo.androidapp.frontend.MainTabHost;
import de.telmezo.androidapp.frontend.SplashScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds the app's data: the four feeds, the notepad, the favourites, the markets filter, the
 * location and the distance cache.
 */
public class ReicheltApplication extends Application implements Callback<Integer>, LocationListener {
	private static final String TAG = ReicheltApplication.class.getSimpleName();

	/**
	 * Set only at the end of onCreate, after the notepad, favourites and fonts are loaded.
	 */
	private boolean initialized = false;

	private OfferList offerList;
	private MarketList marketList;
	private RecipeList recipeList;
	private NewsList newsList;

	/** Values published by the lists since loadData, and who waits for all four. */
	private final Set<Integer> publishedValues = new HashSet<Integer>();
	private Callback<Void> loadCallback;

	private final NotepadDatabase notepad = new NotepadDatabase();
	private final FavoritesDatabase favorites = new FavoritesDatabase();

	private Typeface trebuchetBold;
	private Typeface trebuchetRegular;
	private Typeface josschri;

	private Location location;
	/**
	 * Set by the first update and never cleared.
	 */
	private boolean locationFix = false;
	/** The location whose distances are applied to the markets. */
	private Location distancesLocation;
	private DialogCallback dialogCallback;
	private DistanceMatrixCache distanceMatrixCache;

	private Intent startupAction;

	@Override
	public void onCreate() {
		super.onCreate();
		notepad.load(getFilesDir());
		favorites.load(getFilesDir());
		trebuchetBold = loadFont(R.string.font_trebuchet_bold);
		trebuchetRegular = loadFont(R.string.font_trebuchet_regular);
		josschri = loadFont(R.string.font_josschri);
		initialized = true;
	}

	private Typeface loadFont(int nameId) {
		return Typeface.createFromAsset(getAssets(), "fonts/" + getString(nameId));
	}

	public boolean isInitialized() {
		return initialized;
	}

	// ---------------------------------------------------------------------------------------------
	// Feeds
	// ---------------------------------------------------------------------------------------------

	/**
	 * Loads the four feeds; the callback is called once, when each list has published its value.
	 */
	public void loadData(Callback<Void> callback) {
		// Cleared first so values from an earlier loadData don't count toward the four.
		publishedValues.clear();
		loadCallback = callback;
		marketList = new MarketList(this, this);
		offerList = new OfferList(this, this);
		recipeList = new RecipeList(this, this);
		newsList = new NewsList(this, this);
	}

	@Override
	public void onResult(Integer value) {
		// A set, so a list publishing the same value twice counts once. The four lists must
		// publish distinct values.
		publishedValues.add(value);
		Log.d(TAG, "loaded: " + publishedValues);
		if (publishedValues.size() == 4 && loadCallback != null) {
			// Cleared before the call, so a later publish or a reload started from the callback
			// can't fire it twice.
			Callback<Void> callback = loadCallback;
			loadCallback = null;
			callback.onResult(null);
		}
	}

	/**
	 * True when the four lists are loaded and at least one of them holds data.
	 */
	public boolean isDataLoaded() {
		// The size test comes first. The lists are read only after all four published, and by then
		// loadData has built them.
		return publishedValues.size() == 4 && (offerList.getCount() > 0
				|| !marketList.getMarkets().isEmpty()
				|| !recipeList.getCategoryNames(false).isEmpty()
				|| newsList.getCount() > 0);
	}

	public OfferList getOfferList() {
		return offerList;
	}

	public MarketList getMarketList() {
		return marketList;
	}

	public RecipeList getRecipeList() {
		return recipeList;
	}

	public NewsList getNewsRepository() {
		return newsList;
	}

	/**
	 * A downloaded feed goes to its list by file name; "GDMAPI" carries the driving distances.
	 * A failed download (null) keeps what the list holds.
	 */
	public void onResponse(String key, JSONObject json) {
		if (json == null) {
			return;
		}
		if ("GDMAPI".equals(key)) {
			// Only distances the market list took mark the location as applied and end the wait
			// with onCancel.
			if (marketList.updateDistances(json)) {
				// shouldTryGoogle compares against this object by identity.
				distancesLocation = location;
				if (dialogCallback != null) {
					dialogCallback.onCancel();
				}
			}
		} else if ("markets.json".equals(key)) {
			marketList.onResult(json);
		} else if ("offers.json".equals(key)) {
			offerList.onResult(json);
		} else if ("recipes.json".equals(key)) {
			recipeList.onResult(json);
		} else if ("news.json".equals(key)) {
			newsList.onResult(json);
		}
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null with no network. A network that is present but not
		// connected also counts as unavailable.
		return info != null && info.isConnected();
	}

	// ---------------------------------------------------------------------------------------------
	// Notepad
	// ---------------------------------------------------------------------------------------------

	public NotepadDatabase getNotepad() {
		return notepad;
	}

	public void addToNotepad(String name, ItemType type, String... id) {
		notepad.add(name, type, id);
		// Every change is written to the files directory at once.
		notepad.save(getFilesDir());
	}

	/**
	 * Sets the count of the entry, adding it when it is not there.
	 */
	public void addToNotepad(String name, ItemType type, String id, int quantity) {
		notepad.setCount(name, type, id, quantity);
		notepad.save(getFilesDir());
	}

	public void removeFromNotepad(NotepadEntry entry) {
		notepad.remove(entry);
		notepad.save(getFilesDir());
	}

	public void clearNotepad() {
		notepad.clear();
		notepad.save(getFilesDir());
	}

	public void deleteDoneItems() {
		notepad.removeCompleted();
		notepad.save(getFilesDir());
	}

	// ---------------------------------------------------------------------------------------------
	// Favorites
	// ---------------------------------------------------------------------------------------------

	/**
	 * The favourite recipes that the recipe list holds.
	 */
	public ArrayList<Recipe> getFavorites() {
		ArrayList<Recipe> result = new ArrayList<Recipe>();
		for (ContentObject favorite : favorites.getAll()) {
			// Before loadData there is no recipe list. Favourites missing from the current feed
			// are left out here but stay stored.
			Recipe recipe = recipeList == null ? null : recipeList.getRecipe(favorite.getId());
			if (recipe != null) {
				result.add(recipe);
			}
		}
		return result;
	}

	public boolean addFavorite(Recipe recipe) {
		boolean added = favorites.add(recipe);
		// Saved even when nothing was added.
		favorites.save(getFilesDir());
		return added;
	}

	public boolean removeFavorite(Recipe recipe) {
		boolean removed = favorites.remove(recipe);
		favorites.save(getFilesDir());
		return removed;
	}

	public boolean isFavorite(Recipe recipe) {
		return favorites.contains(recipe);
	}

	// ---------------------------------------------------------------------------------------------
	// Markets filter
	// ---------------------------------------------------------------------------------------------

	/**
	 * The filter saved last, or null before the first save.
	 */
	public FilterSet getFilterSet() {
		File file = new File(getFilesDir(), "FilterSet");
		// There is no file until saveFilterSet has run once.
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return (FilterSet) in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException e) {
			Log.e(TAG, "getFilterSet", e);
			return null;
		}
	}

	public void saveFilterSet(FilterSet filterSet) {
		try {
			// Overwrites the previous filter. A failed write is only logged.
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(new File(getFilesDir(), "FilterSet")));
			try {
				out.writeObject(filterSet);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "saveFilterSet", e);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Location and distances
	// ---------------------------------------------------------------------------------------------

	private LocationManager locationManager() {
		return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	public void startLocationUpdates() {
		LocationManager lm = locationManager();
		// Each provider is tried on its own, so one that is off or not permitted doesn't stop the
		// other.
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				if (lm.isProviderEnabled(provider)) {
					// Updates come at most every 10000 ms and after at least 10 m of movement.
					lm.requestLocationUpdates(provider, 10000, 10, this);
				}
			} catch (SecurityException | IllegalArgumentException e) {
				Log.w(TAG, "no location updates from " + provider + ": " + e.getMessage());
			}
		}
	}

	public void stopLocationUpdates() {
		// Removes this listener from every provider.
		locationManager().removeUpdates(this);
	}

	public boolean isLocationEnabled() {
		LocationManager lm = locationManager();
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * True once a location update has arrived.
	 */
	public boolean hasLocationFix() {
		return locationFix;
	}

	/**
	 * The last location from the updates, else the system's last known one; may be null.
	 */
	public Location getLastKnownLocation() {
		if (location != null) {
			return location;
		}
		try {
			LocationManager lm = locationManager();
			// GPS first. The network provider is asked only when GPS has no last location.
			Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return last != null ? last : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		// Overwrites the value requestGoogleLocation pinned.
		location = newLocation;
		locationFix = true;
		if (dialogCallback != null) {
			dialogCallback.onConfirm();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * The markets list or map: onConfirm when a new location arrives, onCancel when new distances
	 * were applied.
	 */
	public void setDialogCallback(DialogCallback callback) {
		this.dialogCallback = callback;
	}

	/**
	 * True when a location is known whose distances are not applied yet.
	 */
	public boolean shouldTryGoogle() {
		Location current = getLastKnownLocation();
		// Identity, not equality: a new Location object counts as not applied even at the same
		// place.
		return current != null && current != distancesLocation;
	}

	/**
	 * Fetches the driving distances to all markets off the main thread; the listener gets them on
	 * the main thread under the key "GDMAPI".
	 */
	public void requestGoogleLocation(JsonResponseListener listener) {
		// Pins the location sent with the request so distancesLocation can later be the same
		// object.
		location = getLastKnownLocation();
		// AsyncTask must be executed on the main thread, and each task only once.
		new DistanceRequestTask(this, location, listener).execute();
	}

	public DistanceMatrixCache getDistanceMatrixCache() {
		if (distanceMatrixCache == null) {
			// Built once from the config that addCachedLocation saves.
			distanceMatrixCache = new DistanceMatrixCache(
					PreferenceHelper.getString(this, "gdm_cache_config", ""), this);
		}
		return distanceMatrixCache;
	}

	public void addCachedLocation(Location cachedLocation) {
		DistanceMatrixCache cache = getDistanceMatrixCache();
		cache.addCacheFile(cachedLocation, getCacheDir());
		// Saved after each added file so the next start rebuilds the same cache.
		PreferenceHelper.putString(this, "gdm_cache_config", cache.toString());
	}

	// ---------------------------------------------------------------------------------------------
	// Start
	// ---------------------------------------------------------------------------------------------

	/**
	 * Sends a screen opened without loaded data through the splash screen; MainTabHost opens it
	 * again once the data is there.
	 */
	public void startFromSplash(Activity activity) {
		// The main screen's own intent is not kept, so it is never opened a second time.
		if (!(activity instanceof MainTabHost)) {
			startupAction = activity.getIntent();
		}
		activity.startActivity(new Intent(activity, SplashScreen.class));
		// Finished so Back doesn't return to a screen without data.
		activity.finish();
	}

	public boolean isStartupActionPending() {
		return startupAction != null;
	}

	public void runStartupAction(MainTabHost tabHost) {
		// Cleared before starting so the action runs once. Call only when isStartupActionPending
		// is true.
		Intent action = startupAction;
		startupAction = null;
		tabHost.startActivity(action);
	}

	// ---------------------------------------------------------------------------------------------
	// Assets, screen and fonts
	// ---------------------------------------------------------------------------------------------

	/**
	 * The asset's text, or "" when it can't be read.
	 */
	public String readAsset(String name) {
		try {
			InputStream in = getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever the platform default is.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "readAsset " + name, e);
			return "";
		}
	}

	/**
	 * True on screens at least 720 pixels wide, which get the HD images.
	 */
	public boolean isHighResolution() {
		// Width in the current orientation, so a device turned sideways may count as high
		// resolution.
		return getResources().getDisplayMetrics().widthPixels >= 720;
	}

	/**
	 * The same face as getTrebuchetBold.
	 */
	public Typeface getTypeface() {
		return trebuchetBold;
	}

	public Typeface getTrebuchetBold() {
		return trebuchetBold;
	}

	public Typeface getTrebuchetRegular() {
		return trebuchetRegular;
	}

	public Typeface getJosschri() {
		return josschri;
	}
}
