package de.telmezo.androidapp.api;

import android.util.Log;

import de.telmezo.androidapp.database.BaseEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * numericId is -1 when id is empty or has non-digits, and stays 0 when the JSON has no id.
 */
public class ContentObject extends BaseEntry {

	protected String name;

	protected String id;

	protected int numericId;

	public ContentObject(String name, String id) {
		this.name = name;
		this.id = id;
		if(id.matches("[0-9]+")){
			this.numericId = Integer.parseInt(id);
		} else {
			// -1 means: not convertable to number
			this.numericId = -1;
		}
	}

	/**
	 * ctor which takes arbitrary JSONObject as input. Name and id are read in
	 * from JSON; the name is trimmed.
	 */
	public ContentObject(JSONObject json) {
		try {
			if (null != json) {
				if (json.has("name")) {
					name = json.getString("name").trim();
				}
				if (json.has("id")) {
					id = json.getString("id");
					// A digit string too long for an int makes parseInt throw; the catch below
					// sets -1.
					if(id.matches("[0-9]*")){
						this.numericId = Integer.parseInt(id);
					} else {
						// -1 means: not convertable to number
						this.numericId = -1;
					}
				}
			}

		} catch (JSONException e) {
			Log.e("ReicheltContentObject", "CTOR: caught JSONException: " + e);
		} catch (NumberFormatException e){
			Log.e("ReicheltContentObject", "CTOR: caught NumberFormatException : "+e);

			// -1 means: not convertable to number
			this.numericId = -1;

		}
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public int getNumericId() {
		return numericId;
	}

	public static ContentObject fromJson(JSONObject json) {
		return new ContentObject(json);
	}

	public String toJson() {
		// Name and id are quoted so that quotes or backslashes in them keep the JSON valid.
		return "{\"name\":" + JSONObject.quote(String.valueOf(getName())) + ",\"id\":"
				+ JSONObject.quote(String.valueOf(getId())) + "}";
	}
}
