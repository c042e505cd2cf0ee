/*
 * Backs a news ListView with a list of NewsItem objects, building each row from the news_list_row
 * layout or reusing a recycled row. Because rows are reused, every call must reset each view it
 * changes, which is why the date view is set to visible or gone each time. Item ids come from
 * parsing the item's id string as an int.
 */
package de.telmezo.androidapp.frontend;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.NewsItem;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {
	private ArrayList<NewsItem> items;
	private static final String TAG = "NewsListAdapter";
	
	public NewsListAdapter(ArrayList<NewsItem> data){
		this.items = data;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A non-numeric id string throws NumberFormatException here.
		return Integer.parseInt(items.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v(TAG, "getView(): " + position + " convertView: " + convertView);
		// convertView is a row this adapter returned earlier, so the cast to RelativeLayout holds.
		RelativeLayout rl = (RelativeLayout) convertView;
		TypefacedTextView tv_title, tv_teaser, tv_date;
		NewsItem item = items.get(position);
				
		if (rl == null){
			rl = (RelativeLayout) RelativeLayout.inflate(parent.getContext(), R.layout.news_list_row, null);
		} else {
			Log.v(TAG, "Reusing RelativeLayout given in convertView");
		}
		
		tv_title = (TypefacedTextView) rl.findViewById(R.id.tv_news_list_title);
		tv_teaser = (TypefacedTextView) rl.findViewById(R.id.tv_news_list_teaser);
		tv_date = (TypefacedTextView) rl.findViewById(R.id.tv_news_list_date);
		
		
		// An empty date hides the date view entirely; the VISIBLE branch undoes that when a row
		// that hid it is recycled for a dated item.
		if (item.getDate().length() == 0){
			tv_date.setVisibility(View.GONE);
		} else {
			tv_date.setVisibility(View.VISIBLE);
			tv_date.setText(item.getDate());
		}
		
		Log.d(TAG, "Adding: " + item.getTitle() + " with date: " + item.getDate());
		
		tv_title.setText(item.getTitle());
		tv_teaser.setText(item.getTeaser());
		
		return rl;
	}

}
