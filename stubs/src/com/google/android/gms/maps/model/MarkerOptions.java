/*
 * Stand-in for Google Play services' marker builder
 * (com.google.android.gms.maps.model.MarkerOptions), which can't be had here: position, image,
 * title and snippet, each setter returning this, with getters for GoogleMap and tests.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    private BitmapDescriptor icon;

    private String title;

    private String snippet;

    public MarkerOptions() {
    }

    public MarkerOptions a(LatLng position) {
        // Null is kept, while the library rejects a null position.
        this.position = position;
        return this;
    }

    public MarkerOptions a(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Sets the title.
     */
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    /**
     * Sets the snippet.
     */
    public MarkerOptions b(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
