package de.telmezo.androidapp.database;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database to store purchase notepad information.
 * 
 */
public class NotepadDatabase {

	/**
	 * Entries are matched by NotepadEntry.equals, i.e. item, id and type; count and done are
	 * ignored.
	 */
	private ArrayList<NotepadEntry> entries = new ArrayList<NotepadEntry>();

	/**
	 * Removes all entries marked as completed.
	 */
	public void removeCompleted() {
		List<NotepadEntry> toRemove = new ArrayList<NotepadEntry>();
		// get all entries which should be removed.
		for (NotepadEntry ne : this.entries) {
			if (ne.isDone()) {
				toRemove.add(ne);
			}
		}
		// remove them from the database.
		this.entries.removeAll(toRemove);
	}

	public boolean contains(String name, ItemType type, String id) {
		NotepadEntry ne = new NotepadEntry(name, type, id);
		return this.entries.contains(ne);
	}

	public int getCount(String name, ItemType type, String id) {
		NotepadEntry ne = new NotepadEntry(name, type, id);
		// indexOf gives -1 when absent; ArrayList.get(-1) then throws IndexOutOfBoundsException,
		// and an absent entry counts 0.
		int index = this.entries.indexOf(ne);
		try {
			ne = this.entries.get(index);
			return ne.getCount();
		} catch (IndexOutOfBoundsException e) {
			return 0;
		}
	}

	/**
	 * clears the notepad.
	 */
	public void clear() {
		this.entries.clear();
	}

	/**
	 * remove an entry from this notepad.
	 * 
	 * @param ne
	 *            the entry to remove.
	 * @return true if there was an entry to remove.
	 */
	public boolean remove(NotepadEntry ne) {
		return this.entries.remove(ne);
	}

	/**
	 * get the number of entries.
	 * 
	 * @param withoutDone
	 *            whether only entries not done are counted; that count stops
	 *            at 99.
	 * @return zero if empty.
	 */
	public int count(boolean withoutDone) {
		int length = 0;
		if (withoutDone) {
			int open = 0;
			for (NotepadEntry l : this.entries) {
				if (!l.isDone()) {
					open++;
					// Stops counting at 99, e.g. 150 open entries report 99.
					if (open == 99) {
						return open;
					}
				}
			}
			length = open;
		} else {
			length = this.entries.size();
		}

		return length;
	}

	/**
	 * Adds an entry to the array. An entry already present is increased in
	 * count instead.
	 * 
	 * @param name
	 *            the name used for display purposes.
	 * @param type
	 *            the type of the item.
	 * @param id
	 *            a unique id for the item.
	 */
	public void add(String name, ItemType type, String... id) {
		NotepadEntry n;
		// With no id, or an empty varargs array, the id defaults to "1", so such entries with
		// equal name and type merge.
		if (id != null) {
			if (id.length > 0) {
				n = new NotepadEntry(name, type, id[0]);
			} else {
				n = new NotepadEntry(name, type, "1");
			}
		} else {
			n = new NotepadEntry(name, type, "1");
		}
		if (!this.entries.contains(n)) {
			this.entries.add(n);
		} else {
			// An existing entry is incremented by one, e.g. adding the same item three times gives
			// count 3.
			n = this.entries.get(this.entries.indexOf(n));
			n.setCount(n.getCount() + 1);
		}
	}

	public void setCount(String name, ItemType type, String id, int value) {
		NotepadEntry n = new NotepadEntry(name, type, id);
		if (!this.entries.contains(n)) {
			// A new entry is added with the given count; value is not range-checked here, so zero
			// or negative is stored.
			n.setCount(value);
			this.entries.add(n);
		} else {
			n = this.entries.get(this.entries.indexOf(n));
			n.setCount(value);
		}
	}

	/**
	 * gets all entries from a special type.
	 * 
	 * @param type
	 *            the type to filter
	 * @return all entries matching that type.
	 */
	public List<NotepadEntry> getByType(ItemType type) {
		List<NotepadEntry> items = new ArrayList<NotepadEntry>();
		for (NotepadEntry entry : this.entries) {
			// type must be non-null or this throws; entries with a null type never match.
			if (type.equals(entry.getType())) {
				items.add(entry);
			}
		}
		return items;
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
		Log.d("NotepadDatabase", json);
		// Fixed file name, overwritten on every save; a failed write can leave it truncated.
		File datafile = new File(basePath, "NotepadDatabase");
		boolean success = false;
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(datafile))) {
			writer.append(json);
			writer.flush();
			success = true;
		} catch (IOException e) {
			Log.e("NotepadDatabase", "Message : " + e.getLocalizedMessage());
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
		File datafile = new File(basePath, "NotepadDatabase");
		if (datafile.exists()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(datafile))) {
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					Log.v("NotepadDatabase", line);
					builder.append(line);
				}
				String allData = builder.toString();
				// An empty file from first load, or from saving an empty notepad, yields
				// JSONException here; it is logged and nothing is loaded.
				JSONArray array = new JSONArray(allData);
				// Merges into existing entries; entries equal to one already present are dropped,
				// keeping the present count and done state.
				loadFromJson(array);
				Log.v("NotepadDatabase", allData);
			} catch (IOException e) {
				Log.e("NotepadDatabase", "Message: " + e.getLocalizedMessage());
			} catch (JSONException e) {
				Log.e("NotepadDatabase", "Message: " + e.getLocalizedMessage());
			}
		} else { // create the file.
			try {
				datafile.createNewFile();
			} catch (IOException e) {
				Log.e("NotepadDatabase", "Could not create database file. Fundamental problem: "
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
		// Written in list order, so reloading keeps the order.
		for (NotepadEntry n : entries) {
			if (buffer.length() == 0) {
				buffer.append("[");
			} else {
				buffer.append(",");
			}
			buffer.append(n.toJson());
		}
		// An empty notepad serialises to "", not "[]".
		if (entries.size() > 0) {
			buffer.append("]");
		}
		return buffer.toString();
	}

	/**
	 * inits this instance from a json array.
	 * 
	 * @param items
	 *            the json data.
	 * @see NotepadDatabase#toJson() for information about the format.
	 */
	void loadFromJson(JSONArray items) {
		for (int i = 0; i < items.length(); i++) {
			try {
				NotepadEntry n = NotepadEntry.fromJson((JSONObject) items.get(i));
				Log.d("NotepadDatabase", "instanciating type: " + n.getClass().toString());
				if (!entries.contains(n)) {
					entries.add(n);
					Log.v("NotepadDatabase", "initDataFromJSON: " + entries.toString());
				}

			} catch (JSONException e) {
				Log.e("NotepadDatabase", e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Gets all entries of this notepad.
	 * 
	 * @return all entries of this notepad.
	 */
	public List<NotepadEntry> getEntries() {
		// Returns the live list; changes by the caller change the notepad directly.
		return this.entries;
	}

	/**
	 * builds the content of a message. it depends on the message channel.
	 * 
	 * @param channel
	 *            the channel to build the message for.
	 */
	public String buildMessage(MessageChannel channel){
		StringBuffer buffer = new StringBuffer();
		// Only e-mail gets the heading and closing text; SMS gets the bare item lines.
		if(channel.equals(MessageChannel.SEND_E_MAIL)){
			buffer.append("Einkaufszettel\n\n");
		}
		for(NotepadEntry ne : this.entries){
			// Done entries are left out; counts are not written, only the item name.
			if(!ne.isDone()){
				buffer.append(ne.getItem());
				buffer.append("\n");
			}
		}
		if(channel.equals(MessageChannel.SEND_E_MAIL)){
			buffer.append("\n\nNicht vergessen: Pfandbon und Deutschlandkarte vorlegen!");
			buffer.append("\n\nSollten Sie nicht alle Artikel erhalten haben, wenden Sie sich bitte an die Filialleitung. In den meisten F\u00e4llen k\u00f6nnen wir Ihnen das Produkt beschaffen oder einen geeigneten Ersatz empfehlen.");
			buffer.append("\n\nVielen Dank f\u00fcr Ihren Einkauf!");
		}
		return buffer.toString();
	}
}
