/*
 * Stand-in for Google Play services' map view (com.google.android.gms.maps.MapView), which
 * can't be had here. The map renderer is not rebuilt: this plain View draws nothing and holds
 * one GoogleMap that keeps what the app places on it. It has only the obfuscated members that
 * MarketsMapView calls, and the constructor that layouts use.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * This is a plain View, while the real MapView is a FrameLayout.
 */
public class MapView extends View {

    private static final String STATE_LAT = "com.google.android.gms.maps.MapView.lat";
    private static final String STATE_LNG = "com.google.android.gms.maps.MapView.lng";
    private static final String STATE_ZOOM = "com.google.android.gms.maps.MapView.zoom";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final GoogleMap map;

    private boolean resumed;

    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(context);
    }

    /**
     * Create: restores the camera that b(Bundle) saved, if the state holds one.
     */
    public void a(Bundle savedInstanceState) {
        destroyed = false;
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            LatLng target = new LatLng(savedInstanceState.getDouble(STATE_LAT),
                    savedInstanceState.getDouble(STATE_LNG));
            map.a(new CameraUpdate(target, savedInstanceState.getFloat(STATE_ZOOM)));
        }
    }

    /**
     * Resume.
     */
    public void a() {
        resumed = true;
    }

    /**
     * Pause.
     */
    public void b() {
        resumed = false;
    }

    /**
     * Destroy: pending map-ready answers are dropped and the markers go.
     */
    public void c() {
        resumed = false;
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        map.b();
    }

    /**
     * Low memory: this stand-in holds no tiles or images, so there is nothing to let go.
     */
    public void d() {
    }

    /**
     * Save state: the camera, which a(Bundle) restores.
     */
    public void b(Bundle outState) {
        CameraPosition camera = map.a();
        outState.putDouble(STATE_LAT, camera.a.a);
        outState.putDouble(STATE_LNG, camera.a.b);
        outState.putFloat(STATE_ZOOM, camera.b);
    }

    /**
     * Answers onMapReady with this view's map later on the main thread, unless the view has
     * been destroyed by then.
     */
    public void a(final OnMapReadyCallback callback) {
        // This may be called from any thread, while the real one must be called on the main
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    public GoogleMap getMap() {
        return map;
    }
}
