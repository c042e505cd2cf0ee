package de.telmezo.androidapp.frontend;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.FilterItem;
import de.telmezo.androidapp.api.FilterSet;

import java.util.ArrayList;

/**
 * ArrayAdapter for the filter menu of the markets list.
 */
public class FilterSetAdapter extends BaseAdapter {

	FilterSet filterSet;
	ArrayList<FilterItem> items;

	/**
	 * Instantiate this FilterSetAdapter for a FilterSet.
	 * 
	 * @param filterSet FilterSet
	 */
	public FilterSetAdapter(FilterSet filterSet) {
		Log.d("MarketsFilterListAdapter", "CTOR");
		this.filterSet = filterSet;
		// The adapter keeps the item list of the filter set, so check changes go straight into
		// those items.
		items = filterSet.getItems();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getFilterItem(position);
	}

	/**
	 * Get the filter items for a given position.
	 *
	 * @param position Position
	 * @return Filter items
	 */
	public FilterItem getFilterItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		Log.d("MarketsFilterListAdapter", "getView(): position: " + position);
		RelativeLayout rowView = (RelativeLayout) convertView;

		if (rowView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = (RelativeLayout) layoutInflater.inflate(R.layout.markets_filter_list_row, parent, false);
		}

		FilterItem fi = getFilterItem(position);

		// A null item leaves the row with whatever content it already had.
		if (fi != null) {
			TypefacedTextView tvTitle = (TypefacedTextView) rowView
					.findViewById(R.id.tv_markets_filter_list_title);
			tvTitle.setText(fi.getName());

			final CheckBox cb = (CheckBox) rowView.findViewById(R.id.cb_markets_list_filter_set);
			// The row's listener is set before setChecked, so refilling a reused row does not
			// change the previous item.
			cb.setOnCheckedChangeListener(new FilterCheckListener(this,position,fi));
			cb.setChecked(fi.isSet());
		}
        this.notifyDataSetChanged();
		return rowView;
	}
}
