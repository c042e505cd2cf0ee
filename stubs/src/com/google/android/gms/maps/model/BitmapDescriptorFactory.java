/*
 * Stand-in for Google Play services' marker image factory
 * (com.google.android.gms.maps.model.BitmapDescriptorFactory), which can't be had here.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * The image of a drawable resource.
     */
    public static BitmapDescriptor a(int resourceId) {
        // Unlike the library, this works before maps are initialized.
        return new BitmapDescriptor(resourceId);
    }
}
