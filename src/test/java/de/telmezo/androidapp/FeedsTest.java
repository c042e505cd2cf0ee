/*
 * Checks that loading through StandIn fills each of the four lists with the expected categories,
 * items and fields.
 */
package de.telmezo.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.telmezo.androidapp.api.FlaggedContentObject;
import de.telmezo.androidapp.api.Recipe;
import de.telmezo.androidapp.application.ReicheltApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * loadData fills each list from the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	private ReicheltApplication app;

	/**
	 * Runs before each test; StandIn.load must leave isDataLoaded true, so every test starts with
	 * all four lists published and at least one holding data.
	 */
	@Before
	public void loadFromStandIn() {
		StandIn.start();
		app = StandIn.app();
		StandIn.load(app);
		assertTrue(app.isDataLoaded());
	}

	@Test
	public void offersFeedFillsTheOfferList() {
		// With true, the labels carry the item count in parentheses, in the order the test
		// expects.
		assertEquals(Arrays.asList("Obst & Gemüse (3)", "Fleisch & Wurst (2)", "Getränke (4)"),
				app.getOfferList().getCategoryLabels(true));
		assertEquals("Hähnchenbrustfilet", app.getOfferList().getHeroes().get(1).getName());
		assertEquals("2.99", app.getOfferList().getOffer("1003").getFormattedOldPrice());
	}

	@Test
	public void marketsFeedFillsTheMarketList() {
		assertEquals(5, app.getMarketList().getMarkets().size());
		assertEquals("Bergmannstraße 45", app.getMarketList().getMarket("102").getStreet());
		assertTrue(app.getMarketList().getMarket("102").hasGrill());
	}

	@Test
	public void recipesFeedFillsTheRecipeList() {
		assertEquals(Arrays.asList("Hauptgerichte (3)", "Desserts (2)"), app.getRecipeList().getCategoryNames(true));
		Recipe recipe = app.getRecipeList().getRecipe("505");
		assertEquals("Desserts", recipe.getCategory());
		List<Boolean> flags = new ArrayList<Boolean>();
		for (FlaggedContentObject ingredient : recipe.getIngredients()) {
			flags.add(ingredient.isEnabled());
		}
		// Only the fourth ingredient of recipe 505 is enabled.
		assertEquals(Arrays.asList(false, false, false, true), flags);
	}

	@Test
	public void newsFeedFillsTheNewsList() {
		assertEquals(3, app.getNewsRepository().getCount());
		assertEquals("901", app.getNewsRepository().getNewsAt(0).getId());
		// News 903 is present but has no image id.
		assertFalse(app.getNewsRepository().getNews("903").hasImageId());
	}
}
