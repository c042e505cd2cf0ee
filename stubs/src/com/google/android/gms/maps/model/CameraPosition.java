/*
 * Stand-in for Google Play services' camera position
 * (com.google.android.gms.maps.model.CameraPosition), which can't be had here: target a and
 * zoom b, as GoogleMap.a() answers them.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng a;

    public final float b;

    public CameraPosition(LatLng target, float zoom) {
        this.a = target;
        this.b = zoom;
    }
}
