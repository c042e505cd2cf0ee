package de.telmezo.androidapp.frontend;

/**
 * List of publicly-used intent extras.
 */
public enum IntentExtra {
	/**
	 * Each constant names an extra passed between activities.
	 */
	EXTRA_CATEGORY,
	EXTRA_FAVORITES,
	EXTRA_RECIPE,
	EXTRA_PRODUCT,
	EXTRA_POSITION,
	EXTRA_NEWS,
	EXTRA_MARKET,
	
}
