/*
 * Stand-in for Google Play services' obfuscated my-location button listener
 * (com.google.android.gms.maps.f), which can't be had here. MarketsMapView implements it.
 */
package com.google.android.gms.maps;

public interface f {

    /**
     * The my-location button was clicked. True when the listener handled it, false to let the
     * map do its default.
     */
    boolean a();
}
