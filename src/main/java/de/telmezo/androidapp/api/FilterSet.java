/*
 * A named group of filter options plus a distance limit, passed between components as a Parcel.
 * The name constructor creates one unset FilterItem per label. hasSetItem tells whether anything
 * narrows the results.
 */
package de.telmezo.androidapp.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one FilterItem per label plus a distance limit in km; the default of 100 * 1000 stands for
 * all distances.
 */
public class FilterSet implements Parcelable, Serializable {
    ArrayList<FilterItem> items;
    /**
     * Order matters: label i gets id i + 1, which is the ordinal of the matching FilterType, from
     * SHOW_24H_OPENING to SHOW_SUNDAY_OPENING.
     */
    private String[] filterLabels = {"24h Öffnung", "Fischtheke", "Grilltheke",
            "Backshop", "Liefer-/Abholservice", "Sonntagsöffnung"};
    private int distance = 100 * 1000;
    private String name;

    /**
     * Reads distance, name and item list in the same order writeToParcel writes them; changing one
     * order without the other mixes up the fields.
     */
    public FilterSet(Parcel in) {
        distance = in.readInt();
        name = in.readString();
        items = new ArrayList<FilterItem>();
        in.readList(items, FilterSet.class.getClassLoader());
        Log.d("FilterSet", "Read from Parcel: filterItems.size: " + items.size());
    }

    public FilterSet(String name) {
        this.name = name;
        items = new ArrayList<FilterItem>();

        for (int i = 0; i < filterLabels.length; i++) {
            FilterItem filterItem = new FilterItem(filterLabels[i], 0,
                    FilterType.SHOW_ALL.ordinal() + 1 + i);
            items.add(filterItem);
        }
    }

    public ArrayList<FilterItem> getItems() {
        return items;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * A distance below 100000 counts as a filter on its own. Otherwise the set is active only if
     * some item has a positive value, so distance 100000 with every item at 0 gives false.
     */
    public boolean hasSetItem() {
        boolean result = false;
        if (this.distance >= 100000) {
            for (FilterItem item : items) {
                if (0 < item.getValue()) {
                    result = true;
                    break;
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(distance);
        out.writeString(name);
        out.writeList(items);
    }


    // statischer (und final) CREATOR, welcher alles Notwendige enthaelt,
    // um das Parcable zu "parsen"/behandeln
    public static final Parcelable.Creator<FilterSet> CREATOR = new FilterSetCreator();

    /**
     * Also logs the text it returns.
     */
    @Override
    public String toString() {
        String result = "======== FilterSet ==\n";
        result += "= name: " + name + "\n";
        result += "= dist: " + distance + "\n";

        for (FilterItem item : items) {
            if (0 < item.getValue()) {
                result += "= item: " + item.getName() + " SET\n";
            } else {
                result += "= item: " + item.getName() + " NOT SET\n";
            }
        }
        Log.d("FilterSet", result);
        return result;
    }
}
