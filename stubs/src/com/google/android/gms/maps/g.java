/*
 * Stand-in for Google Play services' obfuscated info-window click listener
 * (com.google.android.gms.maps.g), which can't be had here. MarketsMapView implements it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface g {

    /**
     * The info window of the marker was clicked.
     */
    void a(Marker marker);
}
