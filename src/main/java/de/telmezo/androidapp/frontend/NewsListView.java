/*
 * Lists the news items from the application's repository and opens NewsDetailView for a tapped
 * row. onCreate only asks JsonLoader whether news.json needs an update and passes a
 * NewsLoadCallback; the layout is built later in createActivityUI, which binds a fresh adapter to
 * the repository's current list.
 */
package de.telmezo.androidapp.frontend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.JsonLoader;
import de.telmezo.androidapp.api.NewsItem;
import de.telmezo.androidapp.api.NewsList;

import java.util.ArrayList;

public class NewsListView extends BasicReicheltSoloActivity implements AdapterView.OnItemClickListener {
	/**
	 * Not assigned within this class; createActivityUI and onPause dismiss it only while it is
	 * showing.
	 */
	ProgressDialog progressDialog;

	private ArrayList<NewsItem> newsItems;
	private NewsList newsRepository;
	private ListView listView;
	private NewsListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("NewsListView", "onCreate()");

		if (application.isInitialized()) {
			this.newsRepository = application.getNewsRepository();
			Log.d("NewsListView", "onCreate(): got news list, size: " + newsRepository.getCount());

			JsonLoader.needsUpdate(application, "news.json", false, new NewsLoadCallback(this));
		}
	}

	@Override
	public void createActivityUI() {
		Log.v("NewsListView", "createActivityUI():");

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		newsItems = newsRepository.getNewsList();

		// The layout is set here rather than in onCreate, so nothing is shown until
		// createActivityUI runs.
		setContentView(R.layout.news_list_view);
		listView = (ListView) findViewById(R.id.lv_news_listview);
		adapter = new NewsListAdapter(newsItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		registerForContextMenu(listView);
	}

	@Override
	protected void onPause() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.v("NewsListView", "onItemClick(): " + position);

		Intent newsIntent = new Intent(getApplicationContext(), NewsDetailView.class);

		// Both the row's item id (as a string) and its position are sent; NewsDetailView resolves
		// the position last, so the position decides which item is shown.
		newsIntent.putExtra(IntentExtra.EXTRA_NEWS.toString(), Integer.toString((int) adapter.getItemId(position)));
		newsIntent.putExtra(IntentExtra.EXTRA_POSITION.toString(), position);
		startActivity(newsIntent);
	}
}
