package de.telmezo.androidapp.frontend;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.telmezo.androidapp.R;

/**
 * The info screen of the news tab: a list of the entries of a string array.
 */
public class InfoListView extends BasicReicheltSoloActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// May start the splash and finish, yet the content is still set up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_list_view);

		TextView header = (TextView) findViewById(R.id.tv_header);
		header.setText(R.string.info_header);

		ListView listView = (ListView) findViewById(R.id.lv_info);
		// One plain text row per array entry, in resource order.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.info_entries)));
	}
}
