/*
 * Lets the user edit a FilterSet that arrives in the launching intent under the key FILTER_SET,
 * shown through a FilterSetAdapter list and four distance buttons. The selected state of the
 * buttons mirrors the filter's distance, and setNewDistance changes both together. The accept
 * callback returns the same filter object, with any edits, as an OK result and closes the screen.
 * The abort callback closes without setting a result. onCreate must read the filter before
 * initDistanceButtons and the adapter run, because both use it at once.
 */
package de.telmezo.androidapp.frontend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.FilterSet;
import de.telmezo.androidapp.application.ReicheltApplication;

/**
 * This view allows the user to set some filter criteria for a list of markets. This list of markets is renderr either
 * in markets_list_view OR the markets_map_view!
 */
public class MarketsFilterListView extends BasicReicheltSoloActivity {

    /**
     * Edited in place by setNewDistance; applyFilterSettings puts this same object into the reply
     * intent.
     */
    private FilterSet filterSet;
    private ListView listView;
    private FilterSetAdapter adapter;

    private Button allButton;
    private Button oneKmButton;
    private Button fiveKmButton;
    private Button fifteenKmButton;


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MarketsFilterListView", "onCreate()");

        // The caller is expected to supply FILTER_SET, because initDistanceButtons reads filterSet
        // a few steps later.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("FILTER_SET")) {
                Log.d("MarketsFilterListView", "onCreate(): found FilterSet");
                filterSet = extras.getParcelable("FILTER_SET");
            }
        }

        app = (ReicheltApplication) getApplicationContext();
        setContentView(R.layout.markets_filter_list_view);

        initDistanceButtons();

        TextView headerTextTxtView = (TextView) findViewById(R.id.tv_header);
        headerTextTxtView.setText(getString(R.string.markets_filter_header));

        final Button abortButton = (Button) findViewById(R.id.btn_mflv_abort);
        abortButton.setTypeface(app.getTypeface());
        final Button acceptButton = (Button) findViewById(R.id.btn_mflv_accept);
        acceptButton.setTypeface(app.getTypeface());

        listView = (ListView) findViewById(R.id.lv_markets_filter_listview);

        adapter = new FilterSetAdapter(filterSet);
        listView.setAdapter(adapter);
    }

    private void initDistanceButtons() {
        allButton = (Button) findViewById(R.id.btn_mflv_distance_all);
        oneKmButton = (Button) findViewById(R.id.btn_mflv_distance_1km);
        fiveKmButton = (Button) findViewById(R.id.btn_mflv_distance_5km);
        fifteenKmButton = (Button) findViewById(R.id.btn_mflv_distance_15km);

        // The value 100000 belongs to the "all" button. A distance other than 100000, 1, 5 or 15
        // leaves every button unselected.
        if (filterSet.getDistance() == 100000) {
            allButton.setSelected(true);
        }
        if (filterSet.getDistance() == 1) {
            oneKmButton.setSelected(true);
        }
        if (filterSet.getDistance() == 5) {
            fiveKmButton.setSelected(true);
        }
        if (filterSet.getDistance() == 15) {
            fifteenKmButton.setSelected(true);
        }
    }

    /**
     * UI Callback for the accept button
     *
     * @param view
     */
    public void applyFilterSettings(View view) {
        Log.d("MarketsFilterListView", "applyFilterSettings()");

        Intent replyIntent = new Intent(app, MainTabHost.class);
        replyIntent.putExtra("FILTER_SET", (Parcelable) filterSet);

        // When the screen runs inside a parent activity, the result is set on the parent instead
        // of on this activity.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, replyIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, replyIntent);
        }

        finish();
    }

    /**
     * UI Callback for the abort button
     *
     * @param view
     */
    public void abortFilterSettings(View view) {
        // No result is set, so the caller sees a non-OK result and keeps its current filter.
        Log.d("MarketsFilterListView", "abortFilterSettings()");
        finish();
    }

    /**
     * Callback for the distance buttons: the tapped view's tag, parsed as an integer, becomes the
     * new distance, but only while location is enabled and has a fix.
     */
    public void setNewDistance(View view) {

        if (app.isLocationEnabled() && app.hasLocationFix()) {

            // The switch only deselects the button of the current distance. Each listed case
            // rewrites the value it already holds, while the default branch maps any unlisted
            // value to 100000. Example: distance 5 and a tap on a view tagged "15": the 5 km
            // button is deselected, the distance becomes 15 and the tapped view is selected.
            switch (filterSet.getDistance()) {
                case 1:
                    filterSet.setDistance(1);
                    oneKmButton.setSelected(false);
                    break;
                case 5:
                    filterSet.setDistance(5);
                    fiveKmButton.setSelected(false);
                    break;
                case 15:
                    filterSet.setDistance(15);
                    fifteenKmButton.setSelected(false);
                    break;
                default:
                    filterSet.setDistance(100000);
                    allButton.setSelected(false);
                    break;
            }
            // With a null view, only the old button is cleared and the distance stays as the
            // switch left it.
            if (view != null) {
                filterSet.setDistance(Integer.parseInt(view.getTag().toString()));
                view.setSelected(true);
            }
        } else {
            // Without location, the filter falls back to 100000 with only the "all" button
            // selected, whatever was tapped.
            filterSet.setDistance(100000);
            oneKmButton.setSelected(false);
            fiveKmButton.setSelected(false);
            fifteenKmButton.setSelected(false);
            allButton.setSelected(true);
            Toast.makeText(this, "Bitte aktivieren Sie einen möglichst exakten Ortungsdienst für diesen Filter.", 1000).show();
        }
    }

}
