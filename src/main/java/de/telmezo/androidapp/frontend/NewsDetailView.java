/*
 * Shows one news item from the application's news repository, chosen by id or by list position
 * from the launching intent, with its HTML body, title, optional date, teaser image and first
 * gallery image. onCreate picks the image size, resolves the item and wires the touch handling,
 * then createActivityUI fills the views. Images load through ImageLoader, which reports back via
 * onImageLoaded so the view update runs on the UI thread. goNext and goPrevious start a fresh
 * instance of this activity for the adjacent position instead of redrawing this one, and goHome
 * returns to MainTabHost.
 */
package de.telmezo.androidapp.frontend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.ImageSize;
import de.telmezo.androidapp.api.JsonLoader;
import de.telmezo.androidapp.api.NewsItem;
import de.telmezo.androidapp.api.NewsList;

import java.util.ArrayList;

public class NewsDetailView extends BasicReicheltSoloActivity implements OnGestureSupporter, ImageCallback {
	/**
	 * Zero-based index into the repository's news list; the header shows it plus one. The default
	 * of 1 stays only when the intent carries no position.
	 */
	private int position = 1;
	private NewsList newsRepository;
	private ArrayList<NewsItem> newsItems;
	private TextView positionView;
	TextView contentView;
	private int newsCount = 0;
	/**
	 * Replaced in onCreate according to the device resolution and used for both the teaser and the
	 * gallery image URLs.
	 */
	private ImageSize imageSize = ImageSize.FULL_HD;
	NewsItem newsItem;
	GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("NewsDetailView", "onCreate()");

		// Everything below runs only for an initialized application; otherwise no layout is set
		// and the fields stay null.
		if (application.isInitialized()) {
			if (application.isHighResolution()) {
				imageSize = ImageSize.FULL_HD;
			} else {
				imageSize = ImageSize.FULL;
			}

			Bundle extras = getIntent().getExtras();

			newsRepository = application.getNewsRepository();
			if (extras != null) {
				if (extras.containsKey(IntentExtra.EXTRA_NEWS.toString())) {
					String detailnewsID = extras.getString(IntentExtra.EXTRA_NEWS.toString());
					Log.v("NewsDetailView", "onCreate(): got news_id: " + detailnewsID);
					newsItem = newsRepository.getNews(detailnewsID);
				}
				// Checked after the id lookup, so when both extras are present (as NewsListView
				// sends them) the item at the position wins and always matches the counter and
				// navigation.
				if (extras.containsKey(IntentExtra.EXTRA_POSITION.toString())) {
					position = extras.getInt(IntentExtra.EXTRA_POSITION.toString());
					Log.v("NewsDetailView", "onCreate(): got position: " + position);

					newsItem = newsRepository.getNewsAt(position);
					newsItem.getId();
				}
			}

			setContentView(R.layout.news_detail_view);

			gestureDetector = new GestureDetector(application, new DetailViewGestureListener(this));

			ScrollView sv = (ScrollView) findViewById(R.id.sv_news_detail);
			sv.setOnTouchListener(new NewsDetailScrollTouchListener(this, sv));

			// newsCount must be set before createActivityUI, which prints it in the counter.
			newsItems = newsRepository.getNewsList();
			newsCount = newsItems.size();

			createActivityUI();
		}
	}

	@Override
	public void createActivityUI() {
		Log.v("NewsDetailView", "createActivityUI():");

		contentView = (TextView) findViewById(R.id.tv_news_content);
		contentView.setLinkTextColor(Color.RED);

		// Html.fromHtml turns the item's markup into styled text, and LinkMovementMethod makes the
		// links in it clickable, drawn in red.
		contentView.setText(Html.fromHtml(newsItem.getText()));
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		contentView.setOnTouchListener(new NewsDetailTouchListener(this));

		positionView = (TextView) findViewById(R.id.tv_title_newswebview);
		// For example position 0 of 12 items reads "1 von 12".
		positionView.setText((position + 1) + " von " + newsCount);

		TextView title = (TextView) findViewById(R.id.tv_news_title);
		title.setText(newsItem.getTitle());

		TextView date = (TextView) findViewById(R.id.tv_news_date);
		if (newsItem.getDate().length() > 0)
			date.setText(newsItem.getDate());
		else {
			date.setVisibility(View.GONE);

			// if date doesn't matter, set title padding to date's padding
			int dateStartPadding = title.getPaddingLeft();
			title.setPadding(dateStartPadding, dateStartPadding, dateStartPadding, title.getPaddingBottom());
		}

		ImageView image = (ImageView) findViewById(R.id.iv_news_teaserimage);
		if (newsItem.hasImageId()) {
			// The loader is not kept; its result comes back through onImageLoaded.
			new ImageLoader(newsItem.getImageUrl(imageSize), this, image, newsItem.getImageId());
		} else {
			image.setVisibility(View.GONE);
		}

		if (newsItem.hasGalleryImages()) {
			FrameLayout fl = (FrameLayout) findViewById(R.id.fl_news_galery_image);
			fl.setVisibility(View.VISIBLE);

			image = (ImageView) fl.findViewById(R.id.iv_gallery_news);
			Log.v("NewsDetailView", "adding Gallery:");

			// Only the first gallery id is loaded here, with a URL from imageUrl; tapping it goes
			// to GalleryImageClickListener.
			new ImageLoader(imageUrl(imageSize, newsItem.getGalleryImageIds().get(0)), this, image, newsItem
					.getGalleryImageIds().get(0));
			image.setVisibility(View.VISIBLE);
			image.setOnClickListener(new GalleryImageClickListener(this));
		}

		ScrollView sv = (ScrollView) findViewById(R.id.sv_news_detail);
		// Scrolls back to the top after the views are filled.
		sv.smoothScrollTo(0, 0);
	}

	@Override
	public void goNext(View v) {
		// The next screen gets position + 1; this one keeps its own position for Back.
		if ((position + 1) < newsCount) {
			Intent nextNews = new Intent(this, NewsDetailView.class);
			nextNews.putExtra(IntentExtra.EXTRA_POSITION.toString(), position + 1);

			startActivity(nextNews);

			overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
		}
	}

	@Override
	public void goPrevious(View v) {
		// Stops at position 0.
		if (position > 0) {
			Intent lastNews = new Intent(this, NewsDetailView.class);
			lastNews.putExtra(IntentExtra.EXTRA_POSITION.toString(), position - 1);

			startActivity(lastNews);

			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		}
	}

	@Override
	public void goHome(View v) {
		// FLAG_ACTIVITY_CLEAR_TOP closes the screens stacked above an existing MainTabHost; the
		// value 4 goes under the extras_set_selected key.
		Intent newsIntent = new Intent(application, MainTabHost.class);

		newsIntent.putExtra(getString(R.string.extras_set_selected), 4);
		newsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(newsIntent);

		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}

	/**
	 * Builds base URL + "news_images/" + id + "_" + lowercased size text + ".jpg"; with id "42"
	 * and a size whose text is "FULL" it ends in "news_images/42_full.jpg".
	 */
	private String imageUrl(ImageSize imageVariant, String id) {
		String url = JsonLoader.baseUrl(false) + "news_images/";
		url += id + "_";
		url += imageVariant.toString().toLowerCase();

		url += ".jpg";

		return url;
	}

	@Override
	public void onImageLoaded(ImageDisplayer imageDisplayer) {
		runOnUiThread(new NewsImageLoadRunnable(this, imageDisplayer));
	}
}
