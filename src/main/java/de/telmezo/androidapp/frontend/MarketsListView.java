/*
 * Shows the markets from the application's market list that match a FilterSet, sorted by distance
 * when a location is known. onCreate only prepares state when the app's data is loaded: it takes
 * the filter from the intent extras, registers as the app's DialogCallback and starts a JsonLoader
 * update check. buildUi filters, inflates the layout, binds a new adapter to filteredMarkets and
 * shows a count header when the filter hides markets. onConfirm and onCancel refill that same list
 * in place and notify the adapter. The filter screen and the map view both receive the current
 * FilterSet, and an OK result from the filter screen rebuilds the UI.
 */
package de.telmezo.androidapp.frontend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.FilterSet;
import de.telmezo.androidapp.api.JsonLoader;
import de.telmezo.androidapp.api.Market;
import de.telmezo.androidapp.api.MarketList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MarketsListView
        extends BasicReicheltSoloActivity
        implements AdapterView.OnItemClickListener, DialogCallback {

    private static final LatLng DEFAULT_LOCATION = new LatLng(52.50d, 13.4d);
    private ListView listView;
    private MarketListAdapter adapter;
    /**
     * Markets that pass filterSet, in display order. The adapter created in buildUi holds this
     * very list, so refreshFilteredList only clears and refills it and never replaces it.
     */
    private ArrayList<Market> filteredMarkets = new ArrayList<Market>();
    private MarketList marketStore;
    private FilterSet filterSet;
    Context parentContext;

    /**
     * Location used for the most recent sort; null until refreshFilteredList has sorted once.
     */
    Location lastLocation = null;

    ProgressDialog progressDialog;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("MarketsListView", "onCreate()");

        // Stays null when this activity is not hosted inside a parent activity.
        this.parentContext = this.getParent();
        Log.d("MarketsListView", "parentCTX: " + this.parentContext);

        // Only set up the list once the API data is loaded
        if (app.isDataLoaded()) {
            marketStore = app.getMarketList();

            // Hands this activity to the app as its DialogCallback, the interface whose methods
            // are onConfirm and onCancel.
            app.setDialogCallback(this);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("FILTER_SET")) {
                    Log.d("MarketsListView", "onCreate(): found FilterSet");
                    filterSet = extras.getParcelable("FILTER_SET");
                } else {
                    // The filter named "default" is used only when extras exist without
                    // FILTER_SET; with no extras at all, filterSet stays null.
                    filterSet = new FilterSet("default");
                }
            }

            // onCreate sets no content view itself: the list appears once buildUi runs, which
            // applyFilterSet and onActivityResult both trigger.
            JsonLoader.needsUpdate(app, "markets.json", false, new MarketsUpdateCallback(this));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Reuses onConfirm, so coming back to this screen can start a Google location request.
        if (app.shouldTryGoogle()) {
            this.onConfirm();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("MarketsListView", "onActivityResult(): res code : " + resultCode);

        // Aborting the filter screen sets no result, which arrives here as non-OK and leaves the
        // filter and list untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras.containsKey("FILTER_SET")) {
                    Log.d("MarketsListView", "onCreate(): found FilterSet");
                    filterSet = extras.getParcelable("FILTER_SET");
                    buildUi();
                }
            }
        } else {
            Log.e("MarketsListView", "RESULT NOT OK ...");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfirm() {
        Log.d("MarketsListView", "newLocationDataAvailable()");

        // Either asks the app for a Google location, passing this activity, or refreshes the list
        // in place. listView is non-null only after buildUi, which creates the adapter in the same
        // step, so the check also guards adapter.
        if (app.shouldTryGoogle()) {
            Log.d("MarketsListView", "Application says: makesSenseToTryGoogle and no current information avail");
            app.requestGoogleLocation(this);
        } else {
            refreshFilteredList();
            if(listView!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancel() {
        Log.d("MarketsListView", "newDistanceDataAvailable()");
        // Unlike onConfirm, this always refreshes and never requests a location.
        refreshFilteredList();
        if(listView !=null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     *
     * @param filter FilterSet to apply.
     */
    public void applyFilterSet(FilterSet filter) {
        Log.d("MarketsListView", "applyFilterSet():");
        // Replacing the filter rebuilds the whole layout, not just the list contents.
        this.filterSet = filter;
        buildUi();
    }


    /**
     * Fills filteredMarkets with the markets that match the filter, sorts them when a location is known
     * and returns their count.
     */
    protected int refreshFilteredList() {
        Log.d("MarketsListView", "refreshFilteredDisplayList()");

        // The list is refilled in place, since an existing adapter holds it: notifyDataSetChanged
        // then shows the new result.
        filteredMarkets.clear();
        int count = 0;
        // Before any sorting, the order follows the iteration of the market map's values. On
        // return, count always equals filteredMarkets.size().
        for (Market m : marketStore.getMarkets().values()) {
            if (m.matchesFilter(filterSet)) {
                filteredMarkets.add(m);
                count++;
            }
        }

        // Sorting needs location enabled and a last known location. Otherwise the iteration order
        // stays, and the adapter's distance flag keeps its previous value.
        if (this.app.isLocationEnabled() && this.app.getLastKnownLocation() != null) {
            Log.d("MarketsListView", "Sorting the collection");
            // Stored before sorting; the comparator is constructed with this activity.
            this.lastLocation = app.getLastKnownLocation();

            Comparator c = new MarketDistanceComparator(this);
            Collections.sort(filteredMarkets, c);

            // On the first buildUi the adapter does not exist yet, so the distance flag is only
            // set on later refreshes.
            if (adapter != null) {
                if (this.app.hasLocationFix()) {
                    adapter.setShowDistance(true);
                } else {
                    adapter.setShowDistance(false);
                }
            } else {
                Log.d("MarketsListView", "First call, list is not built yet.");
            }
        }
        Log.d("MarketsListView", "Added " + count + " to list");
        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void buildUi() {
        Log.v("MarketsListView", "createActivityUI():");

        // Close the progress dialog
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // Filtering runs before the adapter is created, so the new adapter starts from the
        // finished list.
        int filteredMarketsCount = refreshFilteredList();
        Log.d("MarketsListView", "added " + filteredMarketsCount + " of " + marketStore.getMarkets().size() + " items");

        // Every call inflates the layout again, so listView, adapter and both buttons are looked
        // up or created anew each time.
        setContentView(R.layout.market_list_view);


        listView = (ListView) findViewById(R.id.lv_market_listview);
        adapter = new MarketListAdapter(filteredMarkets);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);

        final Button listButton = (Button) findViewById(R.id.btn_mlv_toggle_list);
        listButton.setSelected(true);
        listButton.setTypeface(app.getTypeface());

        final Button mapButton = (Button) findViewById(R.id.btn_mlv_toggle_map);
        mapButton.setTypeface(app.getTypeface());

        TextView filterHdr = (TextView) findViewById(R.id.tv_market_list_filter_enabled_header);
        // Example: 12 of 40 markets match, so the header reads "Die Filterkriterien erfüllen 12
        // von 40 Filialen"; when all 40 match, the header is removed with GONE.
        if (filteredMarketsCount < marketStore.getMarkets().size()) {
            Log.d("MarketsListView", "filter active !");
            filterHdr.setText("Die Filterkriterien erfüllen " + filteredMarketsCount + " von " + marketStore.getMarkets().size() + " Filialen");
            filterHdr.setVisibility(View.VISIBLE);
        } else {
            Log.d("MarketsListView","filter inactive !");
            filterHdr.setVisibility(View.GONE);
        }

    }

    /**
     * UI callback for switching to the map view
     *
     * @param view
     */
    public void startMarketsMapView(View view) {
        Log.v("MarketsListView", "startMarketsMapView()");
        // The activity must run inside a MarketsActivityGroup. The map view is started inside that
        // group under the map tab id, carrying the current filter.
        MarketsActivityGroup parentActivity = (MarketsActivityGroup) getParent();
        Intent intent = new Intent(app, MarketsMapView.class);

        intent.putExtra("FILTER_SET", (Parcelable) filterSet);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        parentActivity.startChildActivity(this.getString(R.string.tab_id_markets_map), intent);
    }

    /**
     * Opens the detail view for the clicked market.
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.v("MarketsListView", "onItemClick(): " + position);
        // The position indexes filteredMarkets, the list that the adapter shows.
        Market market = filteredMarkets.get(position);

        Intent intent = new Intent(this, MarketDetailView.class);
        // Only the market id travels in the intent.
        intent.putExtra(IntentExtra.EXTRA_MARKET.toString(), market.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @Override
    protected void onPause() {
        Log.v("MarketsListView", "onPause():");
        // Dismissed here as in buildUi, so no progress dialog stays up while the screen is paused.
        if(progressDialog!=null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        super.onPause();
    }

    public void startMarketsFilterView(View view) {
        Intent intent = new Intent(app, MarketsFilterListView.class);
        intent.putExtra("FILTER_SET", (Parcelable) filterSet);
        // Request code 1. onActivityResult does not check it, so any OK result carrying FILTER_SET
        // is applied.
        startActivityForResult(intent, 1);
    }


}// EO class
