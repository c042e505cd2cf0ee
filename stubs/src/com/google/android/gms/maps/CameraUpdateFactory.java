/*
 * Stand-in for Google Play services' camera update factory
 * (com.google.android.gms.maps.CameraUpdateFactory), which can't be had here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * A move to the target at the zoom.
     */
    public static CameraUpdate a(LatLng target, float zoom) {
        if (target == null) {
            throw new IllegalArgumentException("target is null");
        }
        return new CameraUpdate(target, zoom);
    }
}
