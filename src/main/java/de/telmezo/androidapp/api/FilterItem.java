/*
 * A named filter option with a numeric id and a value, where a positive value means the option is
 * on. It can be passed in a Parcel or through Java serialization.
 */
package de.telmezo.androidapp.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

public class FilterItem implements Parcelable, Serializable {
    private String name;
    private int id;
    private int value;
    private boolean selected = false;

    /**
     * Reads the fields in the order writeToParcel writes them: name, id, value.
     */
    public FilterItem(Parcel in) {
        name = in.readString();
        id = in.readInt();
        value = in.readInt();
        Log.d("FilterItem", "PARCEL-CTOR: name: " + name + ", value: " + value + ", id: " + id);
    }

    public FilterItem(String name, int value, int id) {
        Log.d("FilterItem", "CTOR: name: " + name + ", value: " + value + ", id: " + id);
        this.id = id;
        this.name = name;
        this.value = value;

        if (0 >= value) {
            selected = false;
        } else {
            selected = true;
        }
    }

    /**
     * Derived from value rather than selected, because only value is written to the Parcel.
     */
    public boolean isSet() {
        return 0 < this.value;
    }

    /**
     * true stores value 1 and false stores 0, so a value of 5 becomes 1 after setSet(true).
     */
    public void setSet(boolean b) {
        selected = b;

        if(b){
            value = 1;
        }

        if(!b){
            value = 0;
        }
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Hauptfunktion zum Sichern des Parcable-Dings
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(id);
        out.writeInt(value);
    }

    // statischer (und final) CREATOR, welcher alles Notwendige enthaelt,
    // um das Parcable zu "parsen"/behandeln
    public static final Parcelable.Creator<FilterItem> CREATOR = new FilterItemCreator();
}
