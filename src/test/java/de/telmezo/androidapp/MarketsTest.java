/*
 * Drives the markets tab of a started app under Robolectric. Before each test GPS is enabled, tab
 * 1 is opened and its MarketsActivityGroup is kept; the group's current child is either the map or
 * the list. Helpers simulate location fixes, wait for map markers, and read list rows as title
 * plus distance. Other helpers open the filter and detail screens from the intents the app starts,
 * passed through a Parcel as the system would pass them. Filter results are handed back to the
 * host so that the map, the list and the header buttons can be checked after Accept or Abort.
 */
package de.telmezo.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.telmezo.androidapp.frontend.MainTabHost;
import de.telmezo.androidapp.frontend.MarketDetailView;
import de.telmezo.androidapp.frontend.MarketsActivityGroup;
import de.telmezo.androidapp.frontend.MarketsFilterListView;
import de.telmezo.androidapp.frontend.MarketsListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * The markets tab from the app's start: the map, the list with distances, the filter, the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketsTest {
	private ApiServer server;
	private MainTabHost host;
	/**
	 * The filter start that openFilter saw last; close answers this request with the filter's
	 * result.
	 */
	private ShadowActivity.IntentForResult request;
	/**
	 * The markets tab's activity group; screen and openList follow whichever child it is showing.
	 */
	private MarketsActivityGroup group;

	@Before
	public void openMarketsTab() {
		server = StandIn.start();
		host = StandIn.startApp();
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		host.getTabHost().setCurrentTab(1);
		group = (MarketsActivityGroup) host.getCurrentActivity();
	}

	private static LocationManager locationManager() {
		return (LocationManager) StandIn.app().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The counter is static, so it keeps counting across tests. Fix n gets n × 20 s of elapsed
	 * time, for example 20 s and then 40 s.
	 */
	private static long moves;

	static void moveTo(double lat, double lng) {
		moveTo(LocationManager.GPS_PROVIDER, lat, lng);
	}

	static void moveTo(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The host drops an update that comes less than the requested 10 s after the last one.
		location.setElapsedRealtimeNanos(++moves * 20_000_000_000L);
		shadowOf(locationManager()).simulateLocation(location);
		StandIn.waitFor(() -> true);
	}

	private GoogleMap map() {
		// The map is looked up in the current child each time, so it is found only while the map
		// is shown. The wait lasts until markers are on it.
		GoogleMap map = ((MapView) screen().findViewById(R.id.mapView)).getMap();
		StandIn.waitFor(() -> !map.getMarkers().isEmpty());
		return map;
	}

	private List<String> rows() {
		ListView list = (ListView) screen().findViewById(R.id.lv_market_listview);
		// populateItems lays the rows out, so getChildCount and getChildAt cover the markets
		// shown.
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// text gives an empty string for a missing view, so a row without a distance ends in
			// one space, as the expected lists show.
			rows.add(text(list.getChildAt(i), R.id.tv_markets_list_title) + " "
					+ text(list.getChildAt(i), R.id.tv_markets_list_distance));
		}
		return rows;
	}

	private MarketsListView openList() {
		map();
		screen().findViewById(R.id.btn_mmv_toggle_list).performClick();
		StandIn.waitFor(() -> screen().findViewById(R.id.lv_market_listview) != null);
		return (MarketsListView) group.getCurrentActivity();
	}

	private View screen() {
		return group.getCurrentActivity().getWindow().getDecorView();
	}

	static String text(View view, int id) {
		View child = view.findViewById(id);
		return child == null ? "" : ((TextView) child).getText().toString();
	}

	/** The intent as the system hands it on: through a parcel. */
	static Intent viaSystem(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// Writing, rewinding and reading back gives a copy whose extras went through parceling, as
		// they would on a device.
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void mapShowsTheMarketsAndCentresOnTheLocation() {
		GoogleMap map = map();
		assertEquals(5, map.getMarkers().size());
		Marker first = map.getMarkers().get(0);
		assertEquals("Telmezo Markt", first.getTitle());
		assertEquals("Invalidenstraße 112, 10115 Berlin", first.getSnippet());
		assertEquals(View.GONE, screen().findViewById(R.id.tv_market_list_filter_enabled_header).getVisibility());

		// A GPS fix is given before the location button is pressed, and the values then read from
		// the map are the fix's 52.52 and 13.40.
		moveTo(52.52, 13.40);
		map.clickMyLocationButton();
		assertEquals(52.52, map.a().a.a, 1e-6);
		assertEquals(15f, map.a().b, 0f);
		map.a(CameraUpdateFactory.a(new LatLng(52.4, 13.1), 9));
		// After a LatLng of 52.4, 13.1 is passed to the map, the header's locate button is
		// expected to bring back the fix's longitude, 13.40.
		host.findViewById(R.id.btn_locate_me).performClick();
		assertEquals(13.40, map.a().a.b, 1e-6);

		map.clickInfoWindow(first);
		Intent detail = shadowOf(group.getCurrentActivity()).getNextStartedActivity();
		assertEquals(MarketDetailView.class.getName(), detail.getComponent().getClassName());

		screen().findViewById(R.id.btn_mmv_toggle_list).performClick();
		assertTrue(group.getCurrentActivity() instanceof MarketsListView);
		screen().findViewById(R.id.btn_mlv_toggle_map).performClick();
		// After switching to the list and back, map() reads the map shown again. It is expected to
		// hold the same values as before the switch.
		assertEquals(15f, map().a().b, 0f);
		assertEquals(52.52, map().a().a.a, 1e-6);
	}

	@Test
	public void backOnTheListShowsTheMapAndBackOnTheMapFinishes() {
		// the framework's part of a child's Back
		group.finishFromChild(openList());
		// Finishing the list child returns to the map with its five markers and leaves the group
		// running. Finishing the map child then finishes the group.
		assertFalse(group.isFinishing());
		assertEquals(5, map().getMarkers().size());
		group.finishFromChild(group.getCurrentActivity());
		assertTrue(group.isFinishing());
	}

	@Test
	public void listShowsTheMarketsByDrivingDistance() {
		moveTo(52.52, 13.40);
		MarketsListView list = openList();
		// Rows end in km only once driving distances have arrived, and they are sorted by those
		// distances, nearest first.
		StandIn.waitFor(() -> rows().get(0).endsWith("km"));
		assertEquals("[Invalidenstraße 112 1,6 km, Bergmannstraße 45 3,5 km, Schloßstraße 8 8,7 km, "
				+ "Carl-Schurz-Straße 17 13,3 km, Bahnhofstraße 33 14,1 km]", rows().toString());

		ListView listView = (ListView) list.findViewById(R.id.lv_market_listview);
		listView.performItemClick(listView.getChildAt(1), 1, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("102", detail.getStringExtra("EXTRA_MARKET"));

		moveTo(52.45, 13.58);
		StandIn.waitFor(() -> rows().get(0).startsWith("Bahnhofstraße 33"));
		// 52.5201, 13.4001 is about 13 m from the first fix, so the first distances are expected
		// to be reused: three fixes give only two /maps/ requests.
		moveTo(52.5201, 13.4001);
		StandIn.waitFor(() -> rows().get(0).startsWith("Invalidenstraße 112 1,6 km"));
		assertEquals(2, server.requests().stream().filter(r -> r.startsWith("/maps/")).count());
		String second = server.requests().get(server.requests().size() - 1);
		// The regex cuts everything up to destinations= and everything from the next & on. This
		// leaves the bar-joined destinations, one for each of the five markets.
		assertEquals(5, second.replaceAll("^.*destinations=|&.*$", "").split("\\|").length);
	}

	@Test
	public void locateRedrawsTheListAndARowOpensTheMarketItShows() {
		MarketsListView list = openList();
		// a location that the system knows and the app was not told of
		moveTo(LocationManager.NETWORK_PROVIDER, 52.45, 13.58);
		// Locate uses the network fix the app was never told of. The rows show no distance and are
		// ordered by position from 52.45, 13.58.
		host.findViewById(R.id.btn_locate_me).performClick();
		assertEquals("[Bahnhofstraße 33 , Bergmannstraße 45 , Invalidenstraße 112 , Schloßstraße 8 , "
				+ "Carl-Schurz-Straße 17 ]", rows().toString());
		ListView listView = (ListView) list.findViewById(R.id.lv_market_listview);
		// Row 1 must open the market it shows, 102.
		listView.performItemClick(listView.getChildAt(1), 1, 1);
		assertEquals("102", shadowOf(list).getNextStartedActivity().getStringExtra("EXTRA_MARKET"));
	}

	private MarketsFilterListView openFilter() {
		host.findViewById(R.id.btn_markets_filter).performClick();
		request = shadowOf((Activity) host).getNextStartedActivityForResult();
		// The filter is built from the parcelled copy, so it works only from what the system would
		// hand it.
		return Robolectric.buildActivity(MarketsFilterListView.class, viaSystem(request.intent)).setup().get();
	}

	/** Accept or abort, and the filter's result back to the host as the system gives it. */
	private void close(MarketsFilterListView filter, int button) {
		filter.findViewById(button).performClick();
		assertTrue(filter.isFinishing());
		Intent result = shadowOf(filter).getResultIntent();
		// Abort may leave no result intent. A null is passed on as it is, and any other result
		// goes through a Parcel.
		shadowOf((Activity) host).receiveResult(request.intent, shadowOf(filter).getResultCode(),
				result == null ? null : viaSystem(result));
	}

	private static void check(MarketsFilterListView filter, String feature) {
		ListView list = (ListView) filter.findViewById(R.id.lv_markets_filter_listview);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (feature.equals(text(list.getChildAt(i), R.id.tv_markets_filter_list_title))) {
				// CheckBox.performClick flips the box, so this ticks an unticked feature and
				// unticks a ticked one. Every row with that title is clicked.
				list.getChildAt(i).findViewById(R.id.cb_markets_list_filter_set).performClick();
			}
		}
	}

	@Test
	public void filterAppliesToTheMapAndTheList() {
		moveTo(52.52, 13.40);
		GoogleMap map = map();
		MarketsFilterListView filter = openFilter();
		check(filter, "Backshop");
		close(filter, R.id.btn_mflv_accept);
		// Only markets with the feature keep a marker, and the header counts them. The host's
		// filter button is swapped for the selected one.
		assertEquals(3, map.getMarkers().size());
		assertEquals("Die Filterkriterien erfüllen 3 von 5 Filialen",
				text(screen(), R.id.tv_market_list_filter_enabled_header));
		assertEquals(View.GONE, host.findViewById(R.id.btn_markets_filter).getVisibility());
		assertEquals(View.VISIBLE, host.findViewById(R.id.btn_markets_filter_selected).getVisibility());

		openList();
		StandIn.waitFor(() -> rows().get(0).endsWith("km"));
		filter = openFilter();
		check(filter, "Backshop");
		check(filter, "Grilltheke");
		filter.findViewById(R.id.btn_mflv_distance_5km).performClick();
		close(filter, R.id.btn_mflv_accept);
		// Backshop is flipped again and Grilltheke is ticked, together with 5 km, and one market
		// remains.
		assertEquals("[Bergmannstraße 45 3,5 km]", rows().toString());

		filter = openFilter();
		check(filter, "Backshop");
		close(filter, R.id.btn_mflv_abort);
		assertEquals("[Bergmannstraße 45 3,5 km]", rows().toString());
	}

	@Test
	public void distanceFilterAppliesToTheMapWithoutTheList() {
		moveTo(52.52, 13.40);
		GoogleMap map = map();
		MarketsFilterListView filter = openFilter();
		filter.findViewById(R.id.btn_mflv_distance_5km).performClick();
		close(filter, R.id.btn_mflv_accept);
		// With 5 km from 52.52, 13.40, only the markets at 1.6 and 3.5 km keep their markers.
		StandIn.waitFor(() -> map.getMarkers().size() == 2);
		assertEquals("Die Filterkriterien erfüllen 2 von 5 Filialen",
				text(screen(), R.id.tv_market_list_filter_enabled_header));

		moveTo(52.45, 13.58);
		StandIn.waitFor(() -> !StandIn.app().shouldTryGoogle());
		// From the new fix, only one market lies within 5 km.
		assertEquals(1, map.getMarkers().size());
		assertTrue(map.getMarkers().get(0).getSnippet().startsWith("Bahnhofstraße 33,"));
		filter = openFilter();
		filter.findViewById(R.id.btn_mflv_distance_all).performClick();
		close(filter, R.id.btn_mflv_accept);
		assertEquals(5, map.getMarkers().size());
	}

	@Test
	public void aReusedFilterRowKeepsItsItemsTick() {
		MarketsFilterListView filter = openFilter();
		check(filter, "24h Öffnung");
		ListView list = (ListView) filter.findViewById(R.id.lv_markets_filter_listview);
		// as the list reuses the first row for the last item when it scrolls
		list.getAdapter().getView(5, list.getChildAt(0), list);
		close(filter, R.id.btn_mflv_accept);
		assertEquals("Die Filterkriterien erfüllen 2 von 5 Filialen",
				text(screen(), R.id.tv_market_list_filter_enabled_header));
	}

	@Test
	public void distanceNeedsALocationFix() {
		MarketsFilterListView filter = openFilter();
		// No fix is simulated in this test, so the 5 km button is refused with a toast and All
		// stays selected.
		filter.findViewById(R.id.btn_mflv_distance_5km).performClick();
		assertEquals("Bitte aktivieren Sie einen möglichst exakten Ortungsdienst für diesen Filter.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(filter.findViewById(R.id.btn_mflv_distance_all).isSelected());
		assertFalse(filter.findViewById(R.id.btn_mflv_distance_5km).isSelected());
	}

	private MarketDetailView openDetail(int marker) {
		GoogleMap map = map();
		map.clickInfoWindow(map.getMarkers().get(marker));
		Intent intent = shadowOf(group.getCurrentActivity()).getNextStartedActivity();
		return Robolectric.buildActivity(MarketDetailView.class, viaSystem(intent)).setup().get();
	}

	@Test
	public void detailShowsTheMarketByTypeAndStartsCallAndRoute() {
		moveTo(LocationManager.NETWORK_PROVIDER, 52.5, 13.3);
		Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=52.518,13.309"));
		// A ResolveInfo is registered for a maps view intent, so the package manager reports an
		// activity for it.
		shadowOf(StandIn.app().getPackageManager()).addResolveInfoForIntent(maps, new ResolveInfo());

		MarketDetailView detail = openDetail(0);
		View v = detail.getWindow().getDecorView();
		assertEquals("Telmezo Markt\nBerlin-Mitte", text(v, R.id.tv_market_name));
		assertEquals("Telmezo Handels GmbH\nInvalidenstraße 112\n10115 Berlin", text(v, R.id.tv_company_address));
		assertEquals(View.GONE, v.findViewById(R.id.tv_market_address_label).getVisibility());
		assertEquals("Mo-Sa: 0:00-24:00 Uhr", text(v, R.id.tv_market_opening_hours));
		assertEquals("So: 8:00-20:00 Uhr", text(v, R.id.tv_market_opening_hours_sunday));
		assertEquals("Mo-Fr: 6:00-20:00 Uhr\nSa: 6:00-18:00 Uhr", text(v, R.id.tv_market_bakery_opening_hours));
		assertEquals("So: 7:00-12:00 Uhr", text(v, R.id.tv_market_bakery_opening_hours_sunday));
		assertEquals(View.VISIBLE, v.findViewById(R.id.ic_market_delivery).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ic_market_fish).getVisibility());

		v.findViewById(R.id.btn_phone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// The phone button starts a chooser whose EXTRA_INTENT holds the tel: intent.
		assertEquals(Intent.ACTION_CHOOSER, call.getAction());
		Intent dial = call.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("tel:030 2847110", dial.getData().toString());
		v.findViewById(R.id.btn_market_detail_route).performClick();
		// The destination is the market's street, postcode, city and country, URL-encoded so that
		// ß becomes %C3%9F and spaces become +. The start is the network fix, 52.5,13.3.
		assertEquals("http://maps.google.com/maps?daddr=Invalidenstra%C3%9Fe+112,10115,Berlin,Deutschland"
				+ "&saddr=52.5,13.3", shadowOf(detail).getNextStartedActivity().getDataString());

		View managed = openDetail(1).getWindow().getDecorView();
		assertEquals(View.VISIBLE, managed.findViewById(R.id.tv_market_address_label).getVisibility());
		assertEquals("Bergmannstraße 45\n10961 Berlin", text(managed, R.id.tv_market_address));
		assertEquals("Am 24.12. und 31.12. geöffnet bis 14:00 Uhr.",
				text(managed, R.id.tv_market_opening_hours_extension));
		View partner = openDetail(2).getWindow().getDecorView();
		assertEquals(View.GONE, partner.findViewById(R.id.tv_company_address).getVisibility());
		assertEquals(View.VISIBLE, partner.findViewById(R.id.tv_market_address_label).getVisibility());
	}

	@Test
	public void withoutDrivingDistancesTheListSortsByPosition() {
		String url = System.getProperty("distancematrix.url");
		// Pointing the URL at port 1 on the loopback address leaves the list without driving
		// distances. The finally block puts the property back.
		System.setProperty("distancematrix.url", "http://127.0.0.1:1/none");
		try {
			moveTo(52.45, 13.58);
			openList();
			assertEquals("[Bahnhofstraße 33 , Bergmannstraße 45 , Invalidenstraße 112 , Schloßstraße 8 , "
					+ "Carl-Schurz-Straße 17 ]", rows().toString());
			assertTrue(StandIn.app().shouldTryGoogle());
		} finally {
			System.setProperty("distancematrix.url", url);
		}
	}
}
