/*
 * Shows the filtered markets as pins on a MapView and restores its zoom and centre from
 * preferences. onCreate reads the filter from the intent and the saved state, then starts a
 * JsonLoader check with a MarketsMapCallback. onResponse for any key except GDMAPI, and an OK
 * filter result, both call checkLocationPermission. That method either calls loadMap or requests
 * permissions with code 100, and a full grant then leads to loadMap. onMapReady sets up the map,
 * moves the camera to the restored centre and zoom, and runs populateMarkers. populateMarkers
 * records which market each pin belongs to, so that a tap on a pin can open the market's detail
 * view. onPause writes zoom and centre back to preferences for the next start.
 */
package de.telmezo.androidapp.frontend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.FilterSet;
import de.telmezo.androidapp.api.JsonLoader;
import de.telmezo.androidapp.api.Market;
import de.telmezo.androidapp.application.PermissionUtils;
import de.telmezo.androidapp.application.PreferenceHelper;
import de.telmezo.androidapp.application.ReicheltApplication;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class MarketsMapView extends Activity implements com.google.android.gms.maps.f, com.google.android.gms.maps.g,
        OnMapReadyCallback, JsonResponseListener, DialogCallback {

    private MapView mapView;

    /**
     * Null until onMapReady. It stays null if location permission is refused, because loadMap is
     * then never reached.
     */
    private GoogleMap googleMap;

    ProgressDialog progressDialog;

    ReicheltApplication app;

    private FilterSet filterSet;

    /**
     * Camera centre: restored in onCreate, possibly replaced in onPause, and written back to
     * preferences there.
     */
    private LatLng center;

    // default zoom level
    private float zoomLevel = 11;

    Context parentContext;

    /**
     * Market behind each pin added by populateMarkers, keyed by the string that marker.a()
     * returns; the click handler a(Marker) looks markets up with the same key.
     */
    private HashMap<String, Market> marketsByMarkerId = new HashMap<String, Market>();

    /**
     * Kept across recreation under the key "shows"; when true, onMapReady adds a marker at the
     * last known location.
     */
    private boolean showsMyLocation = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.markets_map_view);

        parentContext = getParent();
        app = (ReicheltApplication) getApplicationContext();
        // Registers this activity with the app, whose DialogCallback methods are onConfirm and
        // onCancel.
        app.setDialogCallback(this);

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.a(savedInstanceState);


        final Button mapButton = (Button) findViewById(R.id.btn_mmv_toggle_map);
        mapButton.setSelected(true);
        mapButton.setTypeface(app.getTypeface());

        final Button listButton = (Button) findViewById(R.id.btn_mmv_toggle_list);
        listButton.setTypeface(app.getTypeface());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("FILTER_SET")) {
                filterSet = extras.getParcelable("FILTER_SET");
            }
        }

        if (savedInstanceState != null) {
            showsMyLocation = savedInstanceState.getBoolean("shows");
        }

        // cached values
        zoomLevel = Float.parseFloat(PreferenceHelper.getString(app, "map_view_zoom_level", "11"));
        // These strings are written by onPause with String.valueOf, which parseFloat reads back;
        // the defaults apply on first start.
        float cLat = Float.parseFloat(PreferenceHelper.getString(app, "map_view_center_lat", "52.500000"));
        float cLng = Float.parseFloat(PreferenceHelper.getString(app, "map_view_center_lng", "13.400000"));
        center = new LatLng(cLat, cLng);

        // The map is not requested here: that happens through checkLocationPermission, reached
        // from onResponse and onActivityResult.
        JsonLoader.needsUpdate(app, "markets.json", false, new MarketsMapCallback(this));


    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        if (mapView != null) {

            // onPause hides the map view, so it is made visible again here.
            if (mapView.getVisibility() != View.VISIBLE) {
                mapView.setVisibility(View.VISIBLE);
            }

            mapView.a();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        if (mapView != null) {
            mapView.setVisibility(View.INVISIBLE);
            // the map is not ready yet while loading or without location permission
            if (googleMap != null) {
                // The zoom is persisted only when a map was loaded; otherwise the value restored
                // in onCreate is kept.
                zoomLevel = googleMap.a().b;
                PreferenceHelper.putString(app, "map_view_zoom_level", String.valueOf(zoomLevel));
                // center is replaced only when googleMap.c() is non-null.
                if (googleMap.c() != null) {
                    center = new LatLng(googleMap.c().getLatitude(), googleMap.c().getLongitude());
                }
            }

            // Written even when no map was loaded; in that case it is the centre restored in
            // onCreate.
            PreferenceHelper.putString(app, "map_view_center_lat", String.valueOf(center.a));
            PreferenceHelper.putString(app, "map_view_center_lng", String.valueOf(center.b));

            mapView.b();
        }


        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.c();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.d();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras.containsKey("FILTER_SET")) {
                    filterSet = extras.getParcelable("FILTER_SET");
                    // A new filter runs the whole loading path again: checkLocationPermission
                    // leads through loadMap and onMapReady to populateMarkers, which then uses the
                    // new filter. The camera also returns to the stored centre and zoom.
                    checkLocationPermission();
                }
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("shows", showsMyLocation);

        mapView.b(outState);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        showsMyLocation = savedInstanceState.getBoolean("shows");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // 100 is the request code used in checkLocationPermission; other results are ignored.
        if (requestCode != 100) {
            return;
        }
        // If any permission is denied, the map is not loaded and googleMap stays null.
        if (PermissionUtils.allGranted(grantResults)) {
            loadMap();
        }

    }

    public void checkLocationPermission() {
        // Before Android M, permissions are granted at install time, so the map loads directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasPermissions(this, PermissionUtils.REQUIRED_PERMISSIONS)) {
                loadMap();
            } else {
                requestPermissions(PermissionUtils.REQUIRED_PERMISSIONS, 100);
            }
        } else {
            loadMap();
        }
    }

    private void loadMap() {

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        mapView.a(this);

    }


    /**
     * populateMarkers uses googleMap, so this may only be called after onMapReady has run.
     */
    public void applyFilterSet(FilterSet filterSet) {
        this.filterSet = filterSet;

        populateMarkers(mapView);
    }

    /**
     * Rebuilds every pin from the app's full market list. Only markets matching filterSet get a
     * pin, and the header counts matches against the total.
     */
    private void populateMarkers(MapView mapView) {

        HashMap<String, Market> markets = ((ReicheltApplication) getApplicationContext()).getMarketList().getMarkets();

        googleMap.b();
        // Cleared together with the pins, so no stale key can still map to a market.
        marketsByMarkerId.clear();

        int numMarketsTotal = 0;
        int numMarketsWithMatchedFilter = 0;
        for (Market market : markets.values()) {
            numMarketsTotal++;

            LatLng pos = new LatLng(Float.valueOf(market.getLat()), Float.valueOf(market.getLng()));


            if (market.matchesFilter(filterSet)) {

                Marker marker = googleMap.a(new MarkerOptions()
                        .a(pos)
                        .a(BitmapDescriptorFactory.a(R.drawable.map_pin))
                        .a(markerTitle(market))
                        .b(markerSnippet(market)));

                marketsByMarkerId.put(marker.a(), market);
                numMarketsWithMatchedFilter++;
            }
        }

        TextView filterHdr = (TextView) findViewById(R.id.tv_market_list_filter_enabled_header);

        // Example: 12 of 40 markets match, so the header shows "Die Filterkriterien erfüllen 12
        // von 40 Filialen"; when all 40 match, it is removed with GONE.
        if (numMarketsWithMatchedFilter < numMarketsTotal) {
            filterHdr.setText(String.format(Locale.GERMAN, "Die Filterkriterien erfüllen %d von %d Filialen",
                    numMarketsWithMatchedFilter,
                    numMarketsTotal));
            filterHdr.setVisibility(View.VISIBLE);
        } else {
            filterHdr.setVisibility(View.GONE);
        }

        mapView.invalidate();
    }

    private String markerTitle(Market market) {
        // An empty or null name gives a null title. A multi-line name keeps only its first line,
        // so "A\nB" becomes "A".
        if (TextUtils.isEmpty(market.getName())) {
            return null;
        } else if (!market.getName().contains("\n")) {
            return market.getName();
        } else {
            return market.getName().substring(0, market.getName().indexOf("\n"));
        }
    }

    private String markerSnippet(Market market) {
        // Yields "<street>, <postal code> <location name>"; a null field is printed as "null" by
        // String.format.
        return String.format(Locale.GERMAN,
                "%s, %s %s",
                market.getStreet(),
                market.getPostalCode(),
                market.getLocationName());
    }


    public void startMarketsListView(View view) {
        // Requires a MarketsActivityGroup parent. The list view replaces this view inside it under
        // the list tab id, and receives the last known location as well as the filter.
        MarketsActivityGroup parentActivity = (MarketsActivityGroup) getParent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LAST_KNOWN_LOCATION", app.getLastKnownLocation());
        bundle.putParcelable("FILTER_SET", filterSet);
        Intent intent = new Intent(app, MarketsListView.class);
        intent.putExtras(bundle);
        parentActivity.startChildActivity(this.getString(R.string.tab_id_markets_list), intent);
    }

    public void startMarketsFilterView(View view) {
        Intent intent = new Intent(app, MarketsFilterListView.class);
        intent.putExtra("FILTER_SET", (Parcelable) filterSet);
        // Request code 1. onActivityResult does not check it and applies any OK result that
        // carries FILTER_SET.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onResponse(String key, JSONObject response) {
        // The app handles the response first, before the permission check and the map loading.
        app.onResponse(key, response);

        // Every response with another key reloads the map and its pins.
        if (!key.equals("GDMAPI")) {

            checkLocationPermission();

        }
    }


    /**
     * A new location: its driving distances are fetched when they are not applied yet.
     */
    @Override
    public void onConfirm() {
        // Only requests a Google location. Pins are refreshed when onCancel follows.
        if (app.shouldTryGoogle()) {
            app.requestGoogleLocation(this);
        }
    }

    /**
     * New distances were applied: the markers follow the filter again.
     */
    @Override
    public void onCancel() {
        // Skipped while the map is not ready, because populateMarkers needs googleMap.
        if (googleMap != null) {
            populateMarkers(mapView);
        }
    }

    public void centerOnLocation(Location location) {
        if (location != null) {
            // Uses a fixed zoom of 15, independent of the saved zoomLevel; a null location leaves
            // the camera unchanged.
            CameraUpdate cu = CameraUpdateFactory.a(new LatLng(location.getLatitude(), location.getLongitude()),
                    15);
            googleMap.a(cu);
        }
    }

    public void showLocationMarker(Location location) {
        if (location != null) {
            // This pin is not recorded in marketsByMarkerId, so tapping it opens nothing in
            // a(Marker).
            googleMap.a(new MarkerOptions()
                    .a(new LatLng(location.getLatitude(), location.getLongitude()))
                    .a(BitmapDescriptorFactory.a(R.drawable.my_location_animated)));
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The field is taken from mapView.getMap(), not from the map parameter.
        this.googleMap = mapView.getMap();

        // normal map type
        googleMap.a(1);

        googleMap.d().a(true);
        googleMap.d().c(true);
        googleMap.a((com.google.android.gms.maps.f) this);
        googleMap.a(true);
        googleMap.d().b(true);
        googleMap.a((com.google.android.gms.maps.g) this);

        MapsInitializer.a(this);

        // The camera is set to the restored centre and zoom before the pins are added.
        CameraUpdate centerCu = CameraUpdateFactory.a(center, zoomLevel);
        googleMap.a(centerCu);

        populateMarkers(mapView);


        if (showsMyLocation) {
            showLocationMarker(app.getLastKnownLocation());
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean a() {
        // Centres on googleMap.c() at zoom 15; a null location leaves the camera where it is.
        centerOnLocation(googleMap.c());

        //return false to make the app do the default, return true to skip default behaviour
        return true;
    }

    @Override
    public void a(final Marker marker) {
        // Only pins added by populateMarkers are in the map, so other pins are ignored; for a
        // market pin, the detail view opens with the market id.
        if (marketsByMarkerId.containsKey(marker.a())) {
            Market m = marketsByMarkerId.get(marker.a());
            Intent intent = new Intent(this, MarketDetailView.class);
            intent.putExtra(IntentExtra.EXTRA_MARKET.toString(), m.getId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }
    }
}
