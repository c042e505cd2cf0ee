/*
 * Checks, under Robolectric with the stub API server started through StandIn, the main host's
 * header buttons on each tab and its notepad count. It also checks that an accepted market filter
 * is still set in a new host once the first host is paused. The feed tests load through the
 * application and read the server's request log, where each entry is a path and a status, to see
 * what was fetched, what was answered 304 and what came from the cache directory. The last test
 * restarts the application and reads the notepad and favorites back.
 */
package de.telmezo.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.telmezo.androidapp.api.JsonLoader;
import de.telmezo.androidapp.api.Recipe;
import de.telmezo.androidapp.application.ReicheltApplication;
import de.telmezo.androidapp.database.ItemType;
import de.telmezo.androidapp.frontend.MainTabHost;
import de.telmezo.androidapp.frontend.MarketsFilterListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.ApiServer;

/**
 * The main screen's header and bubble, the kept filter, the feeds' cache and the kept files.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenAndDataTest {
	/**
	 * shownButtons reports the visible buttons in this order, so the expected strings follow this
	 * array and not the order on screen.
	 */
	private static final int[] HEADER_BUTTONS = {R.id.btn_recipe_search, R.id.btn_locate_me,
			R.id.btn_markets_filter, R.id.btn_markets_filter_selected, R.id.btn_notepad_send_options,
			R.id.btn_notepad_delete_options, R.id.btn_info};

	private static String shownButtons(Activity host) {
		StringBuilder shown = new StringBuilder();
		for (int id : HEADER_BUTTONS) {
			if (host.findViewById(id).getVisibility() == View.VISIBLE) {
				shown.append(host.getResources().getResourceEntryName(id)).append(' ');
			}
		}
		// The trim drops the last space and gives an empty string when no button is visible, which
		// is what tab 0 expects.
		return shown.toString().trim();
	}

	@Test
	public void tabsShowTheirHeaderButtonsTheBubbleCountsAndTheFilterIsKept() {
		// The notepad is filled before startApp, with one of its two entries marked done, so the
		// count shown on start is expected to be 1.
		ReicheltApplication app = StandIn.app();
		app.addToNotepad("Milch", ItemType.MANUAL);
		app.addToNotepad("Brot", ItemType.MANUAL);
		app.getNotepad().getEntries().get(0).setDone(true);
		MainTabHost host = StandIn.startApp();
		assertEquals("1", ((TextView) host.findViewById(12500)).getText().toString());

		List<String> shown = new ArrayList<String>();
		// Tab 0 comes last, after tabs that show buttons, so its empty result also shows that
		// switching tabs hides the previous tab's buttons.
		for (int tab : new int[] {1, 2, 3, 4, 0}) {
			host.getTabHost().setCurrentTab(tab);
			shown.add(shownButtons(host));
		}
		assertEquals(Arrays.asList("btn_locate_me btn_markets_filter", "btn_recipe_search",
				"btn_notepad_send_options btn_notepad_delete_options", "btn_info", ""), shown);

		host.getTabHost().setCurrentTab(1);
		host.findViewById(R.id.btn_markets_filter).performClick();
		IntentForResult request = shadowOf((Activity) host).getNextStartedActivityForResult();
		MarketsFilterListView filter = Robolectric.buildActivity(MarketsFilterListView.class, request.intent)
				.setup().get();
		ListView items = (ListView) filter.findViewById(R.id.lv_markets_filter_listview);
		View row = items.getAdapter().getView(1, null, items);
		((CheckBox) row.findViewById(R.id.cb_markets_list_filter_set)).setChecked(true);
		filter.findViewById(R.id.btn_mflv_accept).performClick();
		// The filter's result reaches the host as RESULT_OK, the way the system would deliver it.
		shadowOf((Activity) host).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		// The filter must already be kept when the host is paused: the host built next shows
		// btn_markets_filter_selected.
		new Instrumentation().callActivityOnPause(host);

		MainTabHost next = Robolectric.buildActivity(MainTabHost.class).setup().get();
		next.getTabHost().setCurrentTab(1);
		assertEquals("btn_locate_me btn_markets_filter_selected", shownButtons(next));
	}

	@Test
	public void feedsAreServedFromTheirCacheAndCheckedWithTheirETag() throws Exception {
		ApiServer server = StandIn.start();
		ReicheltApplication app = StandIn.app();
		File data = Files.createTempDirectory("feeds").toFile();
		for (File feed : new File("stubs/data").listFiles()) {
			Files.copy(feed.toPath(), new File(data, feed.getName()).toPath());
		}
		server.setDataDir(data);
		// An expiry of zero seconds makes every cached feed stale at once, so the next load asks
		// the server again.
		server.setExpiresSeconds(0);
		StandIn.load(app);
		assertEquals(4, server.requests().size());
		assertTrue(server.requests().contains("/mobile/v1/offers.json 200"));
		assertTrue(new File(app.getCacheDir(), "cacheV2_offers.json").exists());

		server.clearRequests();
		StandIn.load(app);
		// Offers is stale but unchanged, so it is answered 304 and its cached body is reused:
		// there are still four requests and still five markets.
		assertTrue(server.requests().contains("/mobile/v1/offers.json 304"));
		assertEquals(4, server.requests().size());
		assertEquals(5, app.getMarketList().getMarkets().size());

		Path offers = new File(data, "offers.json").toPath();
		Files.writeString(offers, Files.readString(offers).replace("Hähnchenbrustfilet", "Putenbrustfilet"));
		// After the edit, and with an hour of expiry, this load is expected to fetch offers twice,
		// both answered 200.
		server.setExpiresSeconds(3600);
		server.clearRequests();
		StandIn.load(app);
		assertEquals(Arrays.asList("/mobile/v1/offers.json 200", "/mobile/v1/offers.json 200"),
				server.requests().stream().filter(r -> r.contains("offers")).collect(Collectors.toList()));

		server.clearRequests();
		// Within that hour nothing is requested, and the edited name comes from the cache.
		StandIn.load(app);
		assertEquals(Arrays.asList(), server.requests());
		assertEquals("Putenbrustfilet", app.getOfferList().getHeroes().get(1).getName());
	}

	@Test
	public void theCacheIsUsedWithoutRequestForProductPathsAndWithoutNetwork() throws Exception {
		ApiServer server = StandIn.start();
		ReicheltApplication app = StandIn.app();
		Files.writeString(new File(app.getCacheDir(), "cacheV2_products_7.json").toPath(), "{\"id\":\"7\"}");
		Files.writeString(new File(app.getCacheDir(), "cacheV2_news.json").toPath(), "{\"news\":[]}");
		JSONObject[] got = new JSONObject[2];
		// The product path is answered from its cache file even though a network is still active.
		JsonLoader.loadJson("products/7.json", app, false, result -> got[0] = result);
		StandIn.waitFor(() -> got[0] != null);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, news is also read from its cache file.
		shadowOf(cm).setActiveNetworkInfo(null);
		JsonLoader.loadJson("news.json", app, false, result -> got[1] = result);
		StandIn.waitFor(() -> got[1] != null);
		assertEquals("7", got[0].getString("id"));
		assertEquals(0, got[1].getJSONArray("news").length());
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void notepadAndFavoritesSurviveANewApplication() throws Exception {
		StandIn.start();
		ReicheltApplication app = StandIn.app();
		StandIn.load(app);
		Recipe recipe = app.getRecipeList().getRecipe("505");
		app.addToNotepad("Milch", ItemType.MANUAL);
		// The same manual item added twice counts as 2 after the restart, so repeats are counted
		// and not dropped.
		app.addToNotepad("Milch", ItemType.MANUAL);
		app.addFavorite(recipe);

		ReicheltApplication restarted = StandIn.restart();
		assertEquals(2, restarted.getNotepad().getCount("Milch", ItemType.MANUAL, "1"));
		assertTrue(restarted.isFavorite(recipe));
	}
}
