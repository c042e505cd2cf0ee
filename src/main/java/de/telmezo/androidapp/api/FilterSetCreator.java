package de.telmezo.androidapp.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The raw Creator type returns Object; the typed helpers below build the actual FilterSet.
 */
final class FilterSetCreator implements Parcelable.Creator {

	// Daraus wird das Object wieder zusammengebaut
	@Override
	public Object createFromParcel(Parcel in) {
		return createFilterSet(in);
	}

	// Wird benutzt, um ein Array vom Typ FilterSet zu generieren
	@Override
	public Object[] newArray(int size) {
		return newFilterSetArray(size);
	}

	// Generiert ein FilterSet-Objekt
	public FilterSet createFilterSet(Parcel in) {
		return new FilterSet(in);
	}

	// Liefert ein Array vom Typ FilterSet
	public FilterSet[] newFilterSetArray(int size) {
		return new FilterSet[size];
	}
}
