/*
 * Runs the app's main screen as a TabHost with five tabs (offers, markets, recipes, notepad,
 * news), each showing its own activity under a shared header bar. onCreate builds the header and
 * the tabs once the application reports its data loaded. After that, onTabChanged keeps the header
 * buttons matched to the visible tab. The market filter set is kept here: it is handed to the
 * markets tab, edited in MarketsFilterListView through request code 1, applied to the current
 * markets child in onActivityResult, and saved to the application on pause. Header click handlers
 * forward to the current tab's activity by casting it. The camera scan flow relies on a
 * ReloadListener set beforehand through setPermissionCallback.
 */
package de.telmezo.androidapp.frontend;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.FilterSet;
import de.telmezo.androidapp.application.PermissionUtils;

public class MainTabHost extends BasicReicheltTabActivity implements TabHost.OnTabChangeListener {
   static final String logTag = MainTabHost.class.getSimpleName();
   TabHost tabHost;

   private RelativeLayout headerBar;
   private ImageButton searchButton;
   private ImageButton delButton;
   private ImageButton sendButton;
   private ImageButton locateButton;
   private ImageButton filterMarketsButton;
   private ImageButton filterMarketsButton_applied;
   private ImageButton infoButton;

   /**
    * Set from outside through setPermissionCallback; startScanActivity and
    * onRequestPermissionsResult both call its reload() once camera use is allowed.
    */
   private ReloadListener permissionCallback;
   /**
    * Tag of the visible tab, written by onTabChanged; onActivityResult uses it to fetch the
    * markets activity group from the LocalActivityManager.
    */
   private String currentTabId;
   /**
    * Current market filter: loaded from the application or created fresh, replaced by the filter
    * screen's result, and saved back in onPause.
    */
   private FilterSet filterSet;
   /**
    * Index of the tab whose header buttons are currently shown, in setupTabs order (0 offers, 1
    * markets, 2 recipes, 3 notepad, 4 news); onTabChanged reads it to hide the old buttons before
    * storing the new index.
    */
   private int selectedTab = 0;

    @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d(logTag, "onCreate()");

      // The launching intent may choose the starting tab; MarketDetailView.goHome, for example,
      // passes 1 to open the markets tab.
      Bundle extras = getIntent().getExtras();
      if (extras != null && extras.containsKey(getString(R.string.extras_set_selected))) {
         selectedTab = extras.getInt(getString(R.string.extras_set_selected));
      }

      // When data is not loaded, onCreate returns before any layout, filter set, tabs or header
      // buttons are set up.
      if (!app.isDataLoaded()) {
         Log.d(logTag, "Really not safe to start!");
         return;
      }

      setContentView(R.layout.main);

      filterSet = app.getFilterSet();
      // Falls back to a new set named "default" so that later hasSetItem calls always have an
      // object to work on.
      if (filterSet == null) {
         filterSet = new FilterSet("default");
      }

      tabHost = getTabHost();

      // Change TabWidget divider to a vertical line
      tabHost.getTabWidget().setDividerDrawable(
            getResources().getDrawable(R.drawable.bg_tabbar_vline));

      // The header buttons are looked up once here; onTabChanged, called from onResume and on
      // every tab switch, changes their visibility.
      findHeaderButtons();
      setupTabs();

      // selectedTab comes from the launching intent's extra, or 0; it is an index into the order
      // of tabs added in setupTabs().
      tabHost.setCurrentTab(selectedTab);
      // The listener is attached only after the initial setCurrentTab, and onResume calls
      // onTabChanged directly, so the header is set up either way.
      tabHost.setOnTabChangedListener(this);

      // A startup action queued in the application runs only after the tabs exist, and receives
      // this activity.
      if (app.isStartupActionPending()) {
         app.runStartupAction(this);
      }

      Log.d(logTag, "onCreate(): Done");
   }

   @Override
   public void onResume() {
      super.onResume();
      Log.v(logTag, "onResume():");
      // Re-applies the header buttons for the visible tab, because coming back to this screen does
      // not fire a tab change.
      onTabChanged(getTabHost().getCurrentTabTag());
      updateNotepadBubble();
      // Posting queues TabWidthAdjuster on the UI thread to run after onResume has returned.
      tabHost.post(new TabWidthAdjuster(this));
   }

   @Override
   public void onPause() {
      super.onPause();
      Log.v(logTag, "onPause():");
      // Storing the set here lets the next onCreate read the same filter back from the
      // application.
      app.saveFilterSet(filterSet);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      Log.v(logTag, "onDestroy():");
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Log.d(logTag, "onActivityResult(): result code " + resultCode + " for request code " + requestCode);
      // Request code 1 comes from startMarketsFilterView. A RESULT_OK without data keeps the
      // current filterSet but still applies it again.
      if (requestCode == 1) {
         if (resultCode == RESULT_OK) {
            if (data != null) {
               Bundle bundle = data.getExtras();
               if (bundle.containsKey("FILTER_SET")) {
                  Log.d(logTag, "onCreate(): found FilterSet");
                  filterSet = bundle.getParcelable("FILTER_SET");
               }
            }

            // The markets tab's content is a MarketsActivityGroup registered under its tab tag.
            // The group's current child id decides whether the list view or the map view receives
            // the filter.
            LocalActivityManager localActivityManager = getLocalActivityManager();
            MarketsActivityGroup activityGroup = (MarketsActivityGroup) localActivityManager.getActivity(currentTabId);

            if (activityGroup != null) {
               String currentActivityId = activityGroup.getCurrentActivityId();
               if (currentActivityId.compareTo(getString(R.string.tab_id_markets_list)) == 0) {
                  Log.v(logTag, "onActivityResult(): From Markets List!");
                  ((MarketsListView) activityGroup.getCurrentActivity()).applyFilterSet(filterSet);
               }
               if (currentActivityId.compareTo(getString(R.string.tab_id_markets_map)) == 0) {
                  Log.v(logTag, "onActivityResult(): From Markets Map!");
                  ((MarketsMapView) activityGroup.getCurrentActivity()).applyFilterSet(filterSet);
               }

               // Refreshes the header so the applied-filter button shows only while the set has an
               // item selected.
               setFilterSelected(filterSet.hasSetItem());
            }
         } else {
            Log.e(logTag, "RESULT NOT OK ...");
         }
      }
   }

   /**
    * Exactly one of the two filter buttons ends up visible: the applied variant when show is true,
    * and the plain one otherwise.
    */
   private void setFilterSelected(boolean show) {
      if (show) {
         filterMarketsButton.setVisibility(View.GONE);
         filterMarketsButton_applied.setVisibility(View.VISIBLE);
      } else {
         filterMarketsButton.setVisibility(View.VISIBLE);
         filterMarketsButton_applied.setVisibility(View.GONE);
      }
   }

   /**
    * Finds the bubble by the id createTabView gave it and shows how many notepad entries are
    * checked, or hides it at zero. For example, 3 checked entries show "3". It runs after the tabs
    * are built and on every resume.
    */
   public void updateNotepadBubble() {
     // 12500 is the id given to the notepad tab's bubble in createTabView()
     TextView bubble = (TextView) findViewById(12500);
     final int numChecked = app.getNotepad().count(true);
     if (numChecked > 0) {
       String text = String.valueOf(app.getNotepad().count(true));
       if (bubble.getVisibility() != View.VISIBLE) {
       	bubble.setVisibility(View.VISIBLE);
       }
       bubble.setText(text);
     } else {
       bubble.setVisibility(View.GONE);
     }
   }

   @Override
   public void onTabChanged(String tabId) {
      Log.d(logTag, "onTabChanged(): tabId: " + tabId);
      currentTabId = tabId;

      // First hides the buttons the previous tab turned on, chosen by the old selectedTab, then
      // shows the new tab's buttons and stores its index. Example: moving from notepad (3) to
      // recipes hides delete, send and info, then shows search and sets selectedTab to 2.
      switch(selectedTab) {
         case 0:
            infoButton.setVisibility(View.INVISIBLE);
            break;
         case 1:
            locateButton.setVisibility(View.INVISIBLE);
            filterMarketsButton.setVisibility(View.INVISIBLE);
            filterMarketsButton_applied.setVisibility(View.INVISIBLE);
            infoButton.setVisibility(View.INVISIBLE);
            break;
         case 2:
            searchButton.setVisibility(View.INVISIBLE);
            infoButton.setVisibility(View.INVISIBLE);
            break;
         case 3:
            delButton.setVisibility(View.INVISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
            infoButton.setVisibility(View.INVISIBLE);
            break;
         case 4:
            infoButton.setVisibility(View.INVISIBLE);
            break;
      }

      Log.d(logTag, "TabChange started, tabId: " + tabId);
      // Tabs are matched by their tag strings; any other tag, including the offers tab, maps to
      // index 0 and shows no extra button.
      if (tabId.equals(getResources().getString(R.string.tab_id_recipes))) {
         searchButton.setVisibility(View.VISIBLE);
         selectedTab = 2;
      } else if (tabId.equals(getResources().getString(R.string.tab_id_markets))) {
         locateButton.setVisibility(View.VISIBLE);
         // The markets tab shows one of its two filter buttons, chosen by whether the filter set
         // has an item selected.
         setFilterSelected(filterSet.hasSetItem());
         selectedTab = 1;
      } else if (tabId.equals(getResources().getString(R.string.tab_id_notepad))) {
         delButton.setVisibility(View.VISIBLE);
         sendButton.setVisibility(View.VISIBLE);
         selectedTab = 3;
      } else if (tabId.equals(getResources().getString(R.string.tab_id_news))) {
         infoButton.setVisibility(View.VISIBLE);
         selectedTab = 4;
      } else {
         selectedTab = 0;
      }
   }

    /**
     * Adds the tabs in a fixed order that matches the selectedTab indices 0 to 4. Reordering them
     * changes which tab extras_set_selected opens and which buttons onTabChanged hides.
     */
    private void setupTabs() {
      Log.d(logTag, "setupTabs()");

      String tabId = getString(R.string.tab_id_offers);
      String label = getString(R.string.offers);
      Drawable image = getResources().getDrawable(R.drawable.ic_tab_offers_xml);
      addTab(tabId, label, image, new Intent(this, OfferCategoriesListView.class), false);

      tabId = getString(R.string.tab_id_markets);
      label = getString(R.string.stores);
      image = getResources().getDrawable(R.drawable.ic_tab_markets_xml);
      Intent intent = new Intent(this, MarketsActivityGroup.class);
      // The markets tab gets the current filter set as a parcelable extra, which
      // MarketsActivityGroup reads in its onCreate.
      intent.putExtra("FILTER_SET", (Parcelable) filterSet);
      addTab(tabId, label, image, intent, false);

      tabId = getString(R.string.tab_id_recipes);
      label = getString(R.string.recipes);
      image = getResources().getDrawable(R.drawable.ic_tab_recipes_xml);
      addTab(tabId, label, image, new Intent(app, RecipeCategoriesListView.class), false);

      tabId = getString(R.string.tab_id_notepad);
      label = getString(R.string.notepad);
      image = getResources().getDrawable(R.drawable.ic_tab_grocerylist_xml);
      intent = new Intent(this, Notepad.class);
      // Only the notepad tab is built with hasBubble set, so only its bubble gets the fixed id.
      addTab(tabId, label, image, intent, true);

      tabId = getString(R.string.tab_id_news);
      label = getString(R.string.news);
      image = getResources().getDrawable(R.drawable.ic_tab_news_xml);
      addTab(tabId, label, image, new Intent(this, NewsListView.class), false);

      // Runs after the notepad tab has been added, because its bubble can only be found once that
      // indicator view exists.
      updateNotepadBubble();
    }

   /**
    * Each tab uses a custom indicator view and launches the given intent as its content activity,
    * keyed by tabSpecId.
    */
   private void addTab(String tabSpecId, String label, Drawable image, Intent intent, boolean hasBubble) {
      Log.d(logTag, "addTab():");
      View indicatorView = createTabView(label, image, hasBubble);
      TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabSpecId);
      tabSpec.setIndicator(indicatorView);
      tabSpec.setContent(intent);
      tabHost.addTab(tabSpec);
   }

   /**
    * Inflates the shared tab layout with no parent and fills in the label and icon. When hasBubble
    * is set, it gives the bubble the fixed id 12500 so updateNotepadBubble can find it from the
    * activity; other tabs keep the layout's own bubble id.
    */
   private View createTabView(String label, Drawable image, boolean hasBubble) {
      Log.d(logTag, "createTabView():");
      LayoutInflater inflater = LayoutInflater.from(this);
      View view = inflater.inflate(R.layout.tab_background, null);
      TextView textView = (TextView) view.findViewById(R.id.tv_tab_label);
      if (textView == null) {
         Log.d(logTag, "createTabView(): textview is NULL");
      }
      textView.setText(label);
      ImageView imageView = (ImageView) view.findViewById(R.id.iv_tab_image);
      imageView.setImageDrawable(image);
      TextView bubble = (TextView) view.findViewById(R.id.tv_tabbar_bubble);
    	if (hasBubble) {
        Log.d(logTag, "Setting the NOTEPAD_TAB_ID on item: " + label);
        bubble.setId(12500);
    	}
      return view;
   }

   /**
    * The buttons are looked up inside the main layout's header bar, so
    * setContentView(R.layout.main) must have run first.
    */
   private void findHeaderButtons() {
      headerBar = (RelativeLayout) findViewById(R.id.rl_main_header_bar);
      searchButton = (ImageButton) headerBar.findViewById(R.id.btn_recipe_search);
      delButton = (ImageButton) headerBar.findViewById(R.id.btn_notepad_delete_options);
      sendButton = (ImageButton) headerBar.findViewById(R.id.btn_notepad_send_options);
      locateButton = (ImageButton) headerBar.findViewById(R.id.btn_locate_me);
      filterMarketsButton = (ImageButton) headerBar.findViewById(R.id.btn_markets_filter);
      filterMarketsButton_applied = (ImageButton) headerBar.findViewById(R.id.btn_markets_filter_selected);
      infoButton = (ImageButton) headerBar.findViewById(R.id.btn_info);
   }

   /**
    * Opens the recipe search as a separate activity, with its intent built on the application
    * context.
    */
   public void startRecipeSearch(View v) {
      Intent i = new Intent(app, RecipeSearch.class);
      startActivity(i);
   }

   public void startInfoView(View v) {
      Intent i = new Intent(app, InfoListView.class);
      startActivity(i);
   }

   /**
    * Tries once to restart location updates, then checks again. The request goes on to the current
    * tab's MarketsActivityGroup only if location is now enabled; otherwise a toast asks the user
    * to turn on location services.
    */
   public void locateMe(View v) {
      Log.i(logTag, "locateMe()");

      // Try to re-activate the location client if needed.
      if (!app.isLocationEnabled()) {
         Log.d(logTag, "Trying to re-activate the GPS/network");
         app.startLocationUpdates();
      }

      // Re-check location state and pass on to MarketsActivityGroup, which
      // takes care of all the rest.
      MarketsActivityGroup activityGroup;
      try {
         if (!app.isLocationEnabled()) {
            Toast.makeText(this, "Bitte aktivieren Sie Ortungsdienste für diese Aktion", Toast.LENGTH_LONG).show();
         } else {
            activityGroup = (MarketsActivityGroup) getCurrentActivity();
            activityGroup.locateMe(null);
         }
      } catch (ClassCastException e) {
         e.printStackTrace();
      }
   }

   /**
    * Forwards to the notepad tab's own clear dialog; if another tab is current, the cast fails and
    * is only printed.
    */
   public void clearNotepad(View v) {
      Notepad notepad;
      try {
         notepad = (Notepad) getCurrentActivity();
         notepad.showClearDialog();
      } catch (ClassCastException e) {
         e.printStackTrace();
      }
   }

   /**
    * Works like clearNotepad, but opens the notepad's send dialog.
    */
   public void sendNotepad(View v) {
      Notepad notepad;
      try {
         notepad = (Notepad) getCurrentActivity();
         notepad.showSendDialog();
      } catch (ClassCastException e) {
         e.printStackTrace();
      }
   }

   /**
    * Hands the current filter set to the filter screen and waits for the edited set under request
    * code 1, which onActivityResult handles.
    */
   public void startMarketsFilterView(View v) {
      Log.v(logTag, "startMarketsFilterListView()");
      Intent intent = new Intent(app, MarketsFilterListView.class);
      intent.putExtra("FILTER_SET", (Parcelable) filterSet);
      startActivityForResult(intent, 1);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Only request code 102 is handled; results for any other code are ignored.
      if (requestCode != 102) return;

      // If every requested permission is granted, the pending reload runs. Any denial shows the
      // same toast as a device without a camera.
      if (PermissionUtils.allGranted(grantResults)) {
         permissionCallback.reload();
      } else {
         showNoCameraMessage();
      }
   }

   public void startScanActivity(View v) {
      Log.d(logTag, "startScanActivity()");

      // Devices without a camera feature stop here with a toast.
      if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
         showNoCameraMessage();
         return;
      }

      // Below Android M, permissions are granted at install time, so the reload runs directly.
      // From M on, it runs directly only if the camera permissions are already held; otherwise
      // PermissionDialogs shows a dialog with a MainTabHostCallback for this activity.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || PermissionUtils.hasPermissions(this, PermissionUtils.CAMERA_PERMISSIONS)) {
         permissionCallback.reload();
      } else {
         PermissionDialogs.showCameraPermissionDialog(this, new MainTabHostCallback(this));
      }
   }

   final void showNoCameraMessage() {
      Toast.makeText(app, "Keine Kamera gefunden", Toast.LENGTH_LONG).show();
   }

   /**
    * Must be called before startScanActivity or a permission result arrives, since both call
    * reload() on this listener.
    */
   public void setPermissionCallback(ReloadListener callback) {
      this.permissionCallback = callback;
   }
}
