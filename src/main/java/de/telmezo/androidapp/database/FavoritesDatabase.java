package de.telmezo.androidapp.database;

import android.util.Log;

import de.telmezo.androidapp.api.ContentObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database to store favorites into.
 *
 */
public class FavoritesDatabase {

	/**
	 * Keyed by getId(), so two objects with the same id count as one favorite.
	 */
	private HashMap<String, ContentObject> items = new HashMap<String, ContentObject>();

	/**
	 * Gets all items.
	 * 
	 * @return all items contained. Never null.
	 */
	public ArrayList<ContentObject> getAll() {
		// A fresh list each call; changing it leaves the database untouched. Order follows the
		// HashMap, not insertion.
		ArrayList<ContentObject> list = new ArrayList<ContentObject>();
		list.addAll(this.items.values());
		return list;
	}

	/**
	 * Adds an item to the database. Items will only get added once.
	 * 
	 * @param n
	 *            the item to add.
	 * @return whether the object got added or not.
	 */
	public boolean add(ContentObject n) {
		// A second add with an existing id keeps the first object and returns false.
		boolean addNeeded = !this.items.containsKey(n.getId());
		if (addNeeded) {
			this.items.put(n.getId(), n);
		}
		return addNeeded;
	}

	public boolean remove(ContentObject n) {

		// Removal goes by id, so any object with the same id removes the stored one.
		ContentObject rem = this.items.remove(n.getId());

		return rem != null;
	}

	public boolean contains(ContentObject n) {
		return this.items.containsKey(n.getId());
	}

	public int size() {
		return this.items.size();
	}

	/**
	 * Stores the complete datafile to a file.
	 * 
	 * @param basePath
	 *            the base path to the file. must be permitted to write in this
	 *            place.
	 * @return true if saving succeeded. false, else.
	 */
	public boolean save(File basePath) {
		String json = toJson();
		Log.d("FavoritesDatabase", json);
		// The file name is fixed, so each basePath holds at most one favorites file and save
		// overwrites it.
		File datafile = new File(basePath, "FavoritesDatabase");
		boolean success = false;
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(datafile))) {
			// FileWriter truncates the file first; if append fails, the file may be left partial
			// or empty.
			writer.append(json);
			writer.flush();
			success = true;
		} catch (IOException e) {
			Log.e("FavoritesDatabase", "Message : " + e.getLocalizedMessage());
			success = false;
		}
		return success;
	}

	/**
	 * Loads the datafile and initializes itself.
	 * 
	 * @param basePath
	 *            the base path to the file. must be permitted to read from this
	 *            place.
	 */
	public void load(File basePath) {
		File datafile = new File(basePath, "FavoritesDatabase");
		if (datafile.exists()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(datafile))) {
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					Log.v("FavoritesDatabase", line);
					builder.append(line);
				}
				String allData = builder.toString();
				// An empty file, as created by load or written by toJson for an empty database,
				// fails here with JSONException, which is logged, and the database stays empty.
				JSONArray array = new JSONArray(allData);
				// Entries are merged into the current items, not replacing them; loading twice
				// adds nothing new.
				loadFromJson(array);
				
				Log.d("FavoritesDatabase", allData);
			} catch (IOException e) {
				Log.e("FavoritesDatabase", "Message: " + e.getLocalizedMessage());
			} catch (JSONException e) {
				Log.e("FavoritesDatabase", "Message: " + e.getLocalizedMessage());
			}
		} else { // create the file.
			try {
				// Creating the empty file on first load lets the next load find it, where it is
				// read as empty data.
				datafile.createNewFile();
			} catch (IOException e) {
				Log.e("FavoritesDatabase", "Could not create database file. Fundamental problem: "
						+ e.getLocalizedMessage());
			}
		}
	}

	// ----------------------- code for json handling
	// -------------------------

	/*
	 * caution: this code appears twice in the project.
	 */
	
	/**
	 * Used for savefile creation.
	 * 
	 * @return a JSON representation of the complete database.
	 */
	String toJson() {
		StringBuffer buffer = new StringBuffer();
		Collection<ContentObject> objects = this.items.values();
		for (ContentObject n : objects) {
			// The first element opens the array; every later one is preceded by a comma.
			if (buffer.length() == 0) {
				buffer.append("[");
			} else {
				buffer.append(",");
			}
			buffer.append(n.toJson());
		}
		// With no items the result is "" rather than "[]", which JSONArray cannot parse back.
		if (items.size() > 0) {
			buffer.append("]");
		}
		return buffer.toString();
	}

	/**
	 * inits this instance from a json array.
	 * 
	 * @param items
	 *            the json data.
	 * @see FavoritesDatabase#toJson() for information about the format.
	 */
	void loadFromJson(JSONArray items) {
		for (int i = 0; i < items.length(); i++) {
			try {
				ContentObject c = ContentObject.fromJson((JSONObject) items.get(i));
				Log.d("FavoritesDatabase", "instanciating type: " + c.getClass().toString());
				// The first entry with a given id wins; later duplicates in the file are skipped.
				if (!this.items.containsKey(c.getId())) {
					this.items.put(c.getId(), c);
					Log.d("FavoritesDatabase", "initDataFromJSON: " + this.items.toString());
				}

			} catch (JSONException e) {
				Log.e("FavoritesDatabase", e.getLocalizedMessage());
			}
		}
	}
}
