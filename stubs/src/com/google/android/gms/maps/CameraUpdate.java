/*
 * Stand-in for Google Play services' camera move (com.google.android.gms.maps.CameraUpdate),
 * which can't be had here: the target and zoom that GoogleMap.a(CameraUpdate) moves to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
