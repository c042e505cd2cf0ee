/*
 * Stand-in for Google Play services' maps initializer
 * (com.google.android.gms.maps.MapsInitializer), which can't be had here. The stand-in map needs
 * no set-up, so it does nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void a(Context context) {
    }
}
