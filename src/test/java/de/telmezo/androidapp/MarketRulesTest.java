/*
 * Checks the market rules without any screens, using markets read from stubs/data/markets.json. It
 * covers which markets each filter feature selects and how distances from a distance-matrix answer
 * are stored and limited by a kilometre filter. It also checks that a FilterSet survives a Parcel
 * and how DistanceMatrixCache names, matches and evicts cached locations.
 */
package de.telmezo.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Parcel;

import de.telmezo.androidapp.api.DistanceMatrixCache;
import de.telmezo.androidapp.api.DistanceMatrixConnector;
import de.telmezo.androidapp.api.FilterSet;
import de.telmezo.androidapp.api.Market;
import de.telmezo.androidapp.api.MarketList;
import de.telmezo.androidapp.application.ReicheltApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the markets screens rest on: the filter, the distances and their cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest {

	/**
	 * Each call parses the stub anew, so distances set in one test stay in that test.
	 */
	private static MarketList sampleMarkets() throws Exception {
		String json = new String(Files.readAllBytes(new File("stubs/data/markets.json").toPath()), "UTF-8");
		return new MarketList(value -> { }, new JSONObject(json));
	}

	private static String matching(MarketList markets, FilterSet filter) {
		// A TreeSet sorts the ids, so the result reads like [101, 105] whatever the HashMap order.
		TreeSet<String> ids = new TreeSet<String>();
		for (Market market : markets.getMarkets().values()) {
			if (market.matchesFilter(filter)) {
				ids.add(market.getId());
			}
		}
		return ids.toString();
	}

	/** A distance matrix answer with these metres, in the order the markets are iterated. */
	private static JSONObject distances(int... metres) throws Exception {
		StringBuilder elements = new StringBuilder();
		for (int m : metres) {
			// The comma goes before every element but the first; 900 gives
			// {"distance":{"text":"900 m","value":900}}.
			elements.append(elements.length() == 0 ? "" : ",")
					.append("{\"distance\":{\"text\":\"").append(m).append(" m\",\"value\":").append(m).append("}}");
		}
		return new JSONObject("{\"status\":\"OK\",\"rows\":[{\"elements\":[" + elements + "]}]}");
	}

	@Test
	public void filterFeaturesAndDistances() throws Exception {
		MarketList markets = sampleMarkets();
		String[] expected = {"[101, 105]", "[102, 103, 105]", "[102, 105]", "[101, 103, 105]",
				"[101, 104, 105]", "[101, 104, 105]"};
		for (int i = 0; i < expected.length; i++) {
			FilterSet filter = new FilterSet("test");
			// A fresh FilterSet for each index sets just one feature, and expected[i] lists the
			// markets that have that feature.
			filter.getItems().get(i).setSet(true);
			assertEquals(filter.getItems().get(i).getName(), expected[i], matching(markets, filter));
		}

		// From the assertions, 101 gets 900 m and 102 gets 1500 m, while 5200 and 14999 m go to
		// 103 and 104. 105 gets 15000 m, which a distance of 15 leaves out, so the bound is in
		// kilometres and compared strictly.
		assertTrue(markets.updateDistances(distances(900, 1500, 5200, 14999, 15000)));
		assertEquals("1500 m", markets.getMarket("102").getDistanceText());
		assertEquals(1500, markets.getMarket("102").getDistance());
		FilterSet filter = new FilterSet("test");
		assertEquals("[101, 102, 103, 104, 105]", matching(markets, filter));
		filter.setDistance(1);
		assertEquals("[101]", matching(markets, filter));
		filter.setDistance(5);
		assertEquals("[101, 102]", matching(markets, filter));
		filter.setDistance(15);
		assertEquals("[101, 102, 103, 104]", matching(markets, filter));

		// a market without opening hours keeps its specials
		Market noHours = new Market(new JSONObject("{id:'106', name:'Markt', phone:'030 1',"
				+ " address:{street:'Weg 1', postalCode:'10115', district:'Mitte', location:'Berlin'},"
				+ " geo:{lat:'52.5', lng:'13.4'}, specials:['grill']}"));
		assertTrue(noHours.hasGrill());
	}

	@Test
	public void filterSetIsActiveWithAnItemOrADistanceAndSurvivesAParcel() {
		FilterSet filter = new FilterSet("test");
		assertFalse(filter.hasSetItem());
		filter.setDistance(15);
		assertTrue(filter.hasSetItem());
		filter.setDistance(100000);
		filter.getItems().get(2).setSet(true);
		assertTrue(filter.hasSetItem());

		filter.setDistance(5);
		Parcel parcel = Parcel.obtain();
		filter.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		FilterSet copy = FilterSet.CREATOR.createFromParcel(parcel);
		assertEquals(5, copy.getDistance());
		assertEquals(6, copy.getItems().size());
		assertTrue(copy.getItems().get(2).isSet());
		assertFalse(copy.getItems().get(3).isSet());
		assertEquals(3, copy.getItems().get(2).getId());
	}

	private static Location at(double lat, double lng) {
		Location location = new Location("");
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	@Test
	public void distancesAreFetchedAgainWhenTheirCacheFileIsGone() throws Exception {
		StandIn.start();
		ReicheltApplication app = StandIn.app();
		HashMap<String, Market> markets = sampleMarkets().getMarkets();
		assertNotNull(DistanceMatrixConnector.fetchDistances(markets, at(52.52, 13.4), app));
		// Every file in the cache directory is deleted, and the second call for the same location
		// must still return distances.
		for (File file : app.getCacheDir().listFiles()) {
			assertTrue(file.delete());
		}
		assertNotNull(DistanceMatrixConnector.fetchDistances(markets, at(52.52, 13.4), app));
	}

	@Test
	public void distanceCacheFindsTheNearestWithin50mAndKeeps20() throws Exception {
		File dir = StandIn.app().getCacheDir();
		// An empty string gives a cache with no locations, and the constructor reads back the
		// bar-joined form that toString writes.
		DistanceMatrixCache cache = new DistanceMatrixCache("", StandIn.app());
		assertFalse(cache.hasLocations());
		cache.addCacheFile(at(52.52, 13.4), dir);
		cache.addCacheFile(at(52.5203, 13.4), dir);
		assertEquals("52.52,13.4|52.5203,13.4", cache.toString());

		DistanceMatrixCache read = new DistanceMatrixCache(cache.toString(), StandIn.app());
		assertEquals(cache.toString(), read.toString());
		// File names join latitude and longitude with their dots turned into underscores, so
		// 52.52,13.4 gives 52_5213_4.json. 52.5201 is about 11 m from 52.52 and 22 m from 52.5203,
		// so the nearer entry wins.
		assertEquals("52_5213_4.json", read.findCachedFile(at(52.5201, 13.4), 0));
		assertEquals("52_520313_4.json", read.findCachedFile(at(52.5202, 13.4), 0));
		// 52.5197 lies about 33 m from 52.52, inside the 50 m the test expects. 52.5210 lies about
		// 78 m from 52.5203, so nothing is found.
		assertEquals("52_5213_4.json", read.findCachedFile(at(52.5197, 13.4), 0));
		assertNull(read.findCachedFile(at(52.5210, 13.4), 0));

		File oldest = new File(dir, "52_5213_4.json");
		assertTrue(oldest.createNewFile());
		for (int i = 0; i < 19; i++) {
			// Latitudes 53 to 71 are far from every other entry. Adding 19 of them makes 21
			// entries, so the oldest, 52.52, is dropped and its file deleted.
			read.addCacheFile(at(53 + i, 13.4), dir);
		}
		assertFalse(oldest.exists());
		assertEquals(20, read.toString().split("\\|").length);
		// With 52.52 gone, 52.5197 is about 67 m from 52.5203, which is outside the 50 m.
		assertNull(read.findCachedFile(at(52.5197, 13.4), 0));
	}
}
