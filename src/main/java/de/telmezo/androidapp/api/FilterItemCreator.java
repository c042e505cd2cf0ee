package de.telmezo.androidapp.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The raw Creator type returns Object; the typed helpers below build the actual FilterItem.
 */
final class FilterItemCreator implements Parcelable.Creator {

    // Daraus wird das Object wieder zusammengebaut
    @Override
    public Object createFromParcel(Parcel in) {
        return createFilterItem(in);
    }

    // Wird benutzt, um ein Array vom Typ FilterItem zu generieren
    @Override
    public Object[] newArray(int size) {
        return newFilterItemArray(size);
    }

    // Generiert ein FilterItem
    public FilterItem createFilterItem(Parcel in) {
        return new FilterItem(in);
    }

    // Liefert ein Array vom Typ FilterItem
    public FilterItem[] newFilterItemArray(int size) {
        return new FilterItem[size];
    }
}
