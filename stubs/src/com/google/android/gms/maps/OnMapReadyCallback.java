/*
 * Stand-in for Google Play services' map-ready callback
 * (com.google.android.gms.maps.OnMapReadyCallback), which can't be had here. MapView answers it
 * on the main thread.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
