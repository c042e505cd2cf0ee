/*
 * Runs the markets tab as an activity group that shows one child activity at a time, starting with
 * MarketsMapView, and tracks the current child by its id. startChildActivity switches between
 * children. When a child finishes, finishFromChild leads from the list back to the map, or from
 * the map out of the group. The filter set from the launching intent is passed to every map child
 * it starts. Location updates run only while the group is resumed, and the back key takes effect
 * on key up through onBackPressed.
 */
package de.telmezo.androidapp.frontend;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.google.android.gms.maps.model.LatLng;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.FilterSet;
import de.telmezo.androidapp.application.ReicheltApplication;

import org.json.JSONObject;

public class MarketsActivityGroup extends ActivityGroup implements JsonResponseListener {
   private static final LatLng DEFAULT_LOCATION = new LatLng(52.5, 13.4);
   /**
    * Static reference to the application, assigned in each onCreate and shared by every instance;
    * the pause, resume and locate handlers use it.
    */
   private static ReicheltApplication app;

   private String mapTabId;
   private String listTabId;
   /**
    * Id of the child whose window is currently shown; MainTabHost reads it to decide whether the
    * list or the map receives a new filter.
    */
   private String currentActivityId;
   private ProgressDialog progressDialog;
   private FilterSet filterSet;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d("MarketsActivityGroup", "onCreate():");

      Bundle extras = getIntent().getExtras();
      if (extras != null && extras.containsKey("FILTER_SET")) {
         Log.d("MarketsActivityGroup", "onCreate(): found FilterSet");
         filterSet = extras.getParcelable("FILTER_SET");
      }

      app = (ReicheltApplication) getApplicationContext();

      mapTabId = getString(R.string.tab_id_markets_map);
      listTabId = getString(R.string.tab_id_markets_list);
      // The map is always the first child, started under mapTabId with the filter set from the
      // launching intent.
      currentActivityId = mapTabId;
      Intent intent = new Intent(getParent(), MarketsMapView.class);
      intent.putExtra("FILTER_SET", (Parcelable) filterSet);
      Window window = getLocalActivityManager().startActivity(mapTabId, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      setContentView(window.getDecorView());
   }

   @Override
   public void onPause() {
      super.onPause();
      // Location updates stop while the markets tab is paused and restart in onResume.
      app.stopLocationUpdates();
   }

   @Override
   public void onResume() {
      Log.d("MarketsActivityGroup", "onResume()");
      super.onResume();
      app.startLocationUpdates();
   }

   public void locateMe(View v) {
      Log.d("MarketsActivityGroup", "locateMe():");
      // The map child is centered on the application's last known location; any other current
      // child is cast to the list view instead.
      if (currentActivityId.compareTo(mapTabId) == 0) {
         MarketsMapView marketsMapView = (MarketsMapView) getCurrentActivity();
         marketsMapView.centerOnLocation(app.getLastKnownLocation());
      } else {
         MarketsListView marketsListView = (MarketsListView) getCurrentActivity();
         // recomputes the list and redraws it
         marketsListView.onCancel();
      }
   }

   public void startChildActivity(String id, Intent intent) {
      Log.d("MarketsActivityGroup", "startChildActivity(): ID: " + id);

      // The child's window replaces the group's content only when the manager returns one;
      // otherwise currentActivityId keeps its old value.
      Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

      if (window != null) {
         currentActivityId = id;
         setContentView(window.getDecorView());
      }
   }

   @Override
   public void finishFromChild(Activity childActivity) {
      Log.d("MarketsActivityGroup", "finishFromChild():");
      LocalActivityManager localActivityManager = getLocalActivityManager();
      if (localActivityManager == null) {
         Log.e("MarketsActivityGroup", "finishFromChild(): LocalActivityManager is NULL !");
         return;
      }

      // The finishing child is destroyed first. Finishing the list starts a new map child with the
      // same filter set, while finishing the map finishes the whole group.
      localActivityManager.destroyActivity(currentActivityId, true);

      if (currentActivityId.compareTo(listTabId) == 0) {
         Intent intent = new Intent(app, MarketsMapView.class);
         intent.putExtra("FILTER_SET", (Parcelable) filterSet);
         startChildActivity(mapTabId, intent);
      } else if (currentActivityId.compareTo(mapTabId) == 0) {
         finish();
      }
   }

   public String getCurrentActivityId() {
      return currentActivityId;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      Log.d("MarketsActivityGroup", "onKeyDown()");

      // consume event
      if (keyCode == KeyEvent.KEYCODE_BACK) return true;

      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      Log.d("MarketsActivityGroup", "onKeyUp()");

      // handle event
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         // Back takes effect on key up after onKeyDown swallowed the key down, so each press runs
         // onBackPressed once.
         onBackPressed();
         return true;
      }

      return super.onKeyUp(keyCode, event);
   }

   // ---------------------------------------------------------------------------------------------
   // Interface JsonResponseListener
   // ---------------------------------------------------------------------------------------------

   @Override
   public void onResponse(String key, JSONObject response) {
      // Non-null responses are passed to the application; a null response only dismisses the
      // progress dialog, and only if one is showing.
      if (response != null) {
         app.onResponse(key, response);
      } else if (progressDialog != null && progressDialog.isShowing()) {
         progressDialog.dismiss();
      }
   }
}
