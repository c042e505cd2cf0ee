/*
 * Holds one notepad line (display text, item type, id, a count and a done flag) and converts it to
 * and from the JSON object that NotepadDatabase saves, with fromJson handing off to the JSON
 * constructor.
 */
package de.telmezo.androidapp.database;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datastructure for storing purchase notes.
 * 
 */
public class NotepadEntry extends BaseEntry {

	private String item;
	private ItemType type;
	private String itemId;
	/**
	 * A new entry stands for one unit, and the JSON constructor lifts any stored count below 1
	 * back to 1.
	 */
	private int count = 1;
	private boolean done = false;
	
	public NotepadEntry(String item, ItemType type, String id) {
		this.item = item;
		this.type = type;
		this.itemId = id;
	}

	public NotepadEntry(JSONObject json){
		// A missing item, itemID or type key throws and is only logged, so the fields after it
		// keep their defaults; with no item, type stays null.
		try{
			this.item = json.getString("item");
			this.itemId = json.getString("itemID");
			// toJson writes count as a string, which optInt reads back; an absent count gives 0,
			// which is then raised to 1.
			this.count = json.optInt("count");
			if(this.count < 1){
				this.count = 1;
			}
			this.done = json.optBoolean("done");
			String typeName = json.getString("type");
			if(ItemType.OFFER.name().equals(typeName)){
				this.type = ItemType.OFFER;
			}else if(ItemType.RECIPE.name().equals(typeName)){
				this.type = ItemType.RECIPE;
			}else{
				this.type = ItemType.MANUAL;
			}
		}catch(JSONException e){
			Log.e("NotepadEntry", "Error: " + e.getMessage());
		}
	}
	
	public String getItem() {
		return this.item;
	}

	public ItemType getType() {
		return this.type;
	}

	public String getItemId() {
		return this.itemId;
	}

	/**
	 * Count and done are left out here and in equals, so an entry built from name, type and id
	 * matches the stored one whatever its count, which NotepadDatabase.add relies on to increment
	 * it.
	 */
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.item == null) ? 0 : this.item.hashCode());
		result = prime * result + ((this.itemId == null) ? 0 : this.itemId.hashCode());
		result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NotepadEntry other = (NotepadEntry) obj;
		if (this.item == null) {
			if (other.item != null)
				return false;
		} else if (!this.item.equals(other.item))
			return false;
		if (this.itemId == null) {
			if (other.itemId != null)
				return false;
		} else if (!this.itemId.equals(other.itemId))
			return false;
		if (this.type == null) {
			if (other.type != null)
				return false;
		} else if (!this.type.equals(other.type))
			return false;
		return true;
	}

	public void setItem(String name) {
		this.item = name;
	}
	
	public String toJson(){
		// item and id are quoted so that quotes or backslashes in them keep the JSON valid.
		return "{ \"item\":"+JSONObject.quote(String.valueOf(this.item))+",\"type\":\""+this.type+"\",\"itemID\":"+JSONObject.quote(String.valueOf(this.itemId))+",\"count\":\""+this.count+"\",\"done\":\""+this.done+"\"}";
	}
	
	public int getCount(){
		return this.count;
	}

	public void setCount(int i){
		this.count = i;
	}
	
	public boolean isDone(){
		return this.done;
	}
	
	public void setDone(boolean value){
		this.done = value;
	}

	public static NotepadEntry fromJson(JSONObject json){
		return new NotepadEntry(json);
	}
}
