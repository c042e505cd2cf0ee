/*
 * Gets the tab host and the application from StandIn, joins the tab labels, waits until the
 * current tab's activity holds the offer category list, then prints each category from row 3 on
 * together with counts read from the application's offer, market, recipe and news data. The one
 * assertion needs the category list to have more than three rows.
 */
package de.telmezo.androidapp;

import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import de.telmezo.androidapp.application.ReicheltApplication;
import de.telmezo.androidapp.frontend.MainTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not part of the tests): runs the app in Robolectric against the API stand-in from
 * SplashScreen to MainTabHost and prints what its first screens show.
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MainTabHost host = StandIn.startApp();
		ReicheltApplication app = StandIn.app();

		StringBuilder tabs = new StringBuilder();
		TabWidget widget = host.getTabHost().getTabWidget();
		for (int i = 0; i < widget.getTabCount(); i++) {
			// The separator goes only between labels, so three tabs print as "A | B | C" with no
			// leading bar.
			tabs.append(i > 0 ? " | " : "")
					.append(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.tv_tab_label)).getText());
		}
		System.out.println("Tabs: " + tabs);

		// The category list exists only once the current tab's activity has laid it out. Reading
		// it earlier gives null from findViewById, and getAdapter then throws.
		StandIn.waitFor(() -> host.getCurrentActivity().findViewById(R.id.lv_offer_categories) != null);
		ListView categories = (ListView) host.getCurrentActivity().findViewById(R.id.lv_offer_categories);
		ListAdapter adapter = categories.getAdapter();
		System.out.println("Angebote: Bestseller (" + app.getOfferList().getHeroes().size() + " Angebote)");
		// Rows 0 to 2 are skipped. With exactly three rows nothing is printed here, and the
		// assertion below fails.
		for (int i = 3; i < adapter.getCount(); i++) {
			System.out.println("  " + adapter.getItem(i));
		}
		System.out.println("Filialen: " + app.getMarketList().getMarkets().size());
		System.out.println("Rezepte: " + app.getRecipeList().getCategoryNames(true));
		System.out.println("News: " + app.getNewsRepository().getCount());
		assertTrue(adapter.getCount() > 3);
	}
}
