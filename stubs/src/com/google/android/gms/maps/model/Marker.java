/*
 * Stand-in for Google Play services' map marker (com.google.android.gms.maps.model.Marker),
 * which can't be had here: a marker GoogleMap placed, with its unique id a() and, for tests,
 * the options it was placed with.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;

    private final MarkerOptions options;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    /**
     * The marker's id, unique among all markers.
     */
    public String a() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }
}
