/*
 * Stand-in for Google Play services' map coordinate (com.google.android.gms.maps.model.LatLng),
 * which can't be had here: latitude a and longitude b in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double a;

    public final double b;

    public LatLng(double latitude, double longitude) {
        // The values are kept as given, while the library clamps latitude and wraps longitude.
        this.a = latitude;
        this.b = longitude;
    }

    @Override
    public String toString() {
        return "LatLng(" + a + ", " + b + ")";
    }
}
