package de.telmezo.androidapp.frontend;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.Market;

import java.util.ArrayList;

/**
 * ArrayList Adapter for market objects.
 */
public class MarketListAdapter extends BaseAdapter {
	private ArrayList<Market> markets;
	/**
	 * The distance is shown by default.
	 */
	private boolean showDistance = true;

	/**
	 * Instantiates this MarketListAdapter with the given Market array.
	 *
	 * @param markets Array of markets.
	 */
	public MarketListAdapter(ArrayList<Market> markets) {
		this.markets = markets;
	}

	@Override
	public int getCount() {
		// A null market list counts as empty.
		return (markets == null) ? 0 : markets.size();
	}

	@Override
	public Object getItem(int position) {
		return getMarket(position);
	}

	/**
	 * Get the market for a given position.
	 *
	 * @param position Position
	 * @return Market
	 */
	public Market getMarket(int position) {
		return markets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Market ids must be numeric strings; anything else throws a NumberFormatException.
		return Integer.parseInt(markets.get(position).getId());
	}

	/**
	 * Enable or disable the display of the market distance.
	 *
	 * @param value True or false
	 */
	public void setShowDistance(boolean value) {
		showDistance = value;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("MarketListAdapter", "getView(): " + position + " convertView: " + convertView);
		// A reused row is refilled completely, including the distance text, so no old values
		// remain.
		RelativeLayout rowView = (RelativeLayout) convertView;
		Market m = markets.get(position);

		// Create a RelativeLayout from scratch
		if (rowView == null) {
			rowView = (RelativeLayout) RelativeLayout.inflate(parent.getContext(), R.layout.market_list_row,
					null);
		} else {
			Log.v("MarketListAdapter", "Reusing RelativeLayout given in convertView");
		}

		// Access the different TextViews
		TypefacedTextView tvTitle = (TypefacedTextView) rowView.findViewById(R.id.tv_markets_list_title);
		TypefacedTextView tvDetail = (TypefacedTextView) rowView.findViewById(R.id.tv_markets_list_detail);
		TypefacedTextView tvDistance = (TypefacedTextView) rowView
				.findViewById(R.id.tv_markets_list_distance);

		// Fill in the TextViews with the data from the Market object
		tvTitle.setText(m.getStreet());
		tvDetail.setText(m.getPostalCode() + " " + m.getLocationName());

		// Distance display
		if (showDistance) {
			tvDistance.setText(m.getDistanceText());
		} else {
			// The distance is cleared instead of hidden, so the row layout stays the same.
			tvDistance.setText("");
		}

		return rowView;
	}

}
