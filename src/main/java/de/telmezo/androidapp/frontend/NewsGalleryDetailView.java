/*
 * Shows one gallery image at a time from a list of image ids passed in the intent extras, with a
 * "n von m" counter. onCreate reads the position and ids, creates an empty bitmap cache and wires
 * the gesture and touch handling, then createActivityUI shows either a cached bitmap or starts an
 * ImageLoader for the current id. goNext and goPrevious start a new instance with the same id list
 * and a shifted position; loaded images come back through onImageLoaded on the UI thread.
 */
package de.telmezo.androidapp.frontend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.ImageSize;
import de.telmezo.androidapp.api.JsonLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsGalleryDetailView extends BasicReicheltSoloActivity implements OnGestureSupporter, ImageCallback {

	private int position = 1;
	private ArrayList<String> imageIds;
	private int imageCount = 0;

	private TextView positionView;
	private ImageView galleryImage;
	/**
	 * Maps image id to a SoftBitmapHolder; created empty in onCreate, so each instance starts with
	 * no cached bitmaps and fills it through storeBitmap.
	 */
	private HashMap<String, SoftBitmapHolder> bitmapCache;
	GestureDetector gestureDetector;
	private ImageSize imageSize = ImageSize.FULL_HD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("NewsGalleryDetailView", "onCreate()");

		// High-resolution devices get FULL_HD images, all others FULL.
		if (application.isInitialized()) {
			if (application.isHighResolution())
				imageSize = ImageSize.FULL_HD;
			else
				imageSize = ImageSize.FULL;
			Bundle extras = getIntent().getExtras();
			bitmapCache = new HashMap<String, SoftBitmapHolder>();

			if (extras != null) {
				// The plain keys "position" and "image_ids" must match what the launcher puts in;
				// goNext and goPrevious use the same keys.
				if (extras.containsKey("position")) {
					position = extras.getInt("position");
					Log.v("NewsGalleryDetailView", "onCreate(): got position: " + position + "1");
				}
				if (extras.containsKey("image_ids")) {
					imageIds = extras.getStringArrayList("image_ids");
					Log.v("NewsGalleryDetailView", "onCreate(): got image ids:");
				}
			}

			// Needs the "image_ids" extra, since imageIds is only set from it.
			imageCount = imageIds.size();

			setContentView(R.layout.news_gallery_detail_view);

			gestureDetector = new GestureDetector(application, new DetailViewGestureListener(this));
			FrameLayout gl = (FrameLayout) findViewById(R.id.fl_news_gallery_detail);
			gl.setOnTouchListener(new GalleryTouchListener(this, gl));
			createActivityUI();
		}
	}

	/**
	 * Leaves exactly one holder per id, wrapping the newest bitmap.
	 */
	void storeBitmap(String imageId, Bitmap bitmap) {
		Log.v("NewsGalleryDetailView", "storeBitmap(): " + imageId);
		if (bitmapCache.containsKey(imageId)) {
			bitmapCache.remove(imageId);
		}
		bitmapCache.put(imageId, new SoftBitmapHolder(bitmap));
	}

	/**
	 * Same URL scheme as in NewsDetailView: base + "news_images/" + id + "_" + lowercased size
	 * text + ".jpg".
	 */
	private String imageUrl(ImageSize imageVariant, String id) {
		String url = JsonLoader.baseUrl(false) + "news_images/";
		url += id + "_";
		url += imageVariant.toString().toLowerCase();
		url += ".jpg";
		return url;
	}

	@Override
	public void createActivityUI() {
		Log.v("NewsGalleryDetailView", "createActivityUI():");

		FrameLayout fl = (FrameLayout) findViewById(R.id.fl_news_gallery_detail);

		positionView = (TextView) findViewById(R.id.tv_title_news_detailview);
		positionView.setText((position + 1) + " von " + imageCount);

		galleryImage = (ImageView) findViewById(R.id.news_gallery_detail_image);
		// A cache hit hides the progress bar and sets the bitmap directly; a miss leaves the
		// progress bar as laid out while the loader fetches the image.
		if (bitmapCache.containsKey(imageIds.get(position))) {
			fl.findViewById(R.id.pb_detail_image).setVisibility(View.GONE);
			galleryImage.setImageBitmap(bitmapCache.get(imageIds.get(position)).getBitmap());
		} else {
			String currentImageId = imageIds.get(position);
			new ImageLoader(imageUrl(imageSize, currentImageId), this, galleryImage, currentImageId);
		}
	}

	@Override
	public void onImageLoaded(ImageDisplayer imageDisplayer) {
		runOnUiThread(new GalleryImageLoadRunnable(this, imageDisplayer));
	}

	@Override
	public void goHome(View v) {
		Intent newsIntent = new Intent(application, MainTabHost.class);

		newsIntent.putExtra(getString(R.string.extras_set_selected), 4);
		newsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(newsIntent);
	}

	@Override
	public void goNext(View v) {
		// This instance's position also changes before the intent is built. For example at
		// position 2 of 5 images the new screen opens at 3; at 4 nothing happens.
		if ((position + 1) < imageCount) {
			position++;
			Intent nextNews = new Intent(application, NewsGalleryDetailView.class);
			Bundle b = new Bundle();
			b.putInt("position", position);
			b.putStringArrayList("image_ids", imageIds);
			nextNews.putExtras(b);
			// With CLEAR_TOP an instance of this activity already in the task, such as this one,
			// is closed together with anything above it, so swiping does not stack one screen per
			// image.
			nextNews.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(nextNews);

			overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
		}
	}

	@Override
	public void goPrevious(View v) {
		// Mirrors goNext and stops at position 0.
		if (position > 0) {
			position--;
			Intent lastNews = new Intent(application, NewsGalleryDetailView.class);
			Bundle b = new Bundle();
			b.putInt("position", position);
			b.putStringArrayList("image_ids", imageIds);
			lastNews.putExtras(b);
			lastNews.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(lastNews);

			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		}
	}
}
