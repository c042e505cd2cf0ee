/*
 * Stand-in for Google Play services' marker image
 * (com.google.android.gms.maps.model.BitmapDescriptor), which can't be had here. Nothing is
 * drawn; it names the drawable resource the image comes from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * For tests: the drawable resource of the image.
     */
    public int getResourceId() {
        return resourceId;
    }
}
