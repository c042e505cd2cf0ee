/*
 * Stand-in for Google Play services' map (com.google.android.gms.maps.GoogleMap), which can't
 * be had here. Nothing is rendered: it keeps the map type, the my-location layer, the markers,
 * the camera and the two listeners, with the obfuscated members MarketsMapView calls, and
 * public getters and click methods so that a test can read what the app placed and act as the
 * renderer would.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    private static int nextMarkerNumber = 0;

    private final Context context;

    private final UiSettings uiSettings = new UiSettings();

    private final List<Marker> markers = new ArrayList<Marker>();

    private int mapType;

    private boolean myLocationEnabled;

    private f myLocationButtonListener;

    private g infoWindowListener;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);

    GoogleMap(Context context) {
        this.context = context;
    }

    /**
     * Sets the map type.
     */
    public void a(int type) {
        mapType = type;
    }

    /**
     * Turns the my-location layer on or off.
     */
    public void a(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings d() {
        return uiSettings;
    }

    /**
     * Sets the my-location button's click listener.
     */
    public void a(f listener) {
        myLocationButtonListener = listener;
    }

    /**
     * Sets the info-window click listener.
     */
    public void a(g listener) {
        infoWindowListener = listener;
    }

    /**
     * Clears the markers.
     */
    public void b() {
        markers.clear();
    }

    /**
     * Adds a marker built from the options and returns it.
     */
    public Marker a(MarkerOptions options) {
        Marker marker = new Marker(newMarkerId(), options);
        markers.add(marker);
        return marker;
    }

    /**
     * Moves the camera.
     */
    public void a(CameraUpdate update) {
        // The zoom is kept as given, while the real map clamps it to its minimum and maximum zoom.
        camera = new CameraPosition(update.target, update.zoom);
    }

    /**
     * The camera's position.
     */
    public CameraPosition a() {
        return camera;
    }

    /**
     * The user's location: the host's last known one (GPS, else network) while the my-location
     * layer is on; null when the layer is off or no location is known.
     */
    public Location c() {
        // With the layer off this gives null, while the real map throws IllegalStateException.
        if (!myLocationEnabled) {
            return null;
        }
        // The application's manager: the host keeps locations per manager, the phone system-wide.
        LocationManager manager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * For tests: the map type a(int) set.
     */
    public int getMapType() {
        return mapType;
    }

    /**
     * For tests: the markers on the map, oldest first.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /**
     * For tests: a click on the my-location button as the renderer gives it. When no listener
     * takes it (none set, or it answers false), the camera goes to the user's location at the
     * current zoom. Returns what the listener answered (false without one).
     */
    public boolean clickMyLocationButton() {
        boolean handled = myLocationButtonListener != null && myLocationButtonListener.a();
        if (!handled) {
            Location location = c();
            if (location != null) {
                camera = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                        camera.b);
            }
        }
        return handled;
    }

    /**
     * For tests: a click on a marker's info window as the renderer gives it. Only markers on this
     * map have an info window; the others are ignored.
     */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowListener != null && markers.contains(marker)) {
            infoWindowListener.a(marker);
        }
    }

    private static synchronized String newMarkerId() {
        String id = "m" + nextMarkerNumber;
        nextMarkerNumber++;
        return id;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
