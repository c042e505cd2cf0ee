/*
 * Stand-in for Google Play services' map UI settings (com.google.android.gms.maps.UiSettings),
 * which can't be had here. With no renderer there are no controls to show; it keeps the three
 * switches MarketsMapView turns through the obfuscated a, b and c, whose meaning the caller
 * does not name.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean a;

    private boolean b;

    private boolean c;

    UiSettings() {
    }

    public void a(boolean enabled) {
        a = enabled;
    }

    public void b(boolean enabled) {
        b = enabled;
    }

    public void c(boolean enabled) {
        c = enabled;
    }
}
