package de.telmezo.androidapp.frontend;

import java.util.Comparator;

import de.telmezo.androidapp.api.Market;

class MarketDistanceComparator implements Comparator<Market> {

	final MarketsListView listView;

	MarketDistanceComparator(MarketsListView marketsListView) {
		this.listView = marketsListView;
	}

	/**
	 * Compare two markets for their distance.
	 * 
	 * @param m1
	 *            Market 1
	 * @param m2
	 *            Market 2
	 * @return the value 0 if the m1 is numerically equal to m2; a value less than
	 *         0 if m1 is numerically less than m2; and a value greater than 0 if
	 *         m1 is numerically greater than m2.
	 */
	public int compareMarkets(Market m1, Market m2) {
		int result;

		// Use calculated distances if we're able to.
		if (m1.getDistance() != 0 && m2.getDistance() != 0) {
			result = Integer.valueOf(m1.getDistance()).compareTo(Integer.valueOf(m2.getDistance()));
		} else {
			result = Float.valueOf(m1.getPosition().distanceTo(listView.lastLocation))
					.compareTo(Float.valueOf(m2.getPosition().distanceTo(listView.lastLocation)));
		}

		return result;
	}

	@Override
	public int compare(Market m1, Market m2) {
		return compareMarkets(m1, m2);
	}
}
