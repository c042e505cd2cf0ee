/*
 * Stand-in for Google Play services' map marker (com.google.android.gms.maps.model.Marker),
 * which can't be had here: a marker GoogleMap placed, with its unique id a() and, for tests,
 * its position, image, title and snippet.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;

    private final LatLng position;

    private final BitmapDescriptor icon;

    private final String title;

    private final String snippet;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    /**
     * The marker's id, unique among all markers.
     */
    public String a() {
        return id;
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
