package de.telmezo.androidapp.frontend;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

class GalleryImageClickListener implements View.OnClickListener {
	final NewsDetailView newsDetailView;

	GalleryImageClickListener(NewsDetailView newsDetailView) {
		this.newsDetailView = newsDetailView;
	}

	@Override
	public void onClick(View v) {
		Log.v("NewsDetailView", "clicked on gallery image");
		Intent intent = new Intent(
				newsDetailView.getApplicationContext(),
				NewsGalleryDetailView.class
		);
		// Übergebe ein Bundle mit allen notwendigen Daten.
		Bundle b = new Bundle();
		// Da die View am Anfang am linken Rand stehen soll,
		// wird die Position auf das erste GridView-Element gesetzt.
		b.putInt("position", 0);
		// Übergebe die Liste aller Bild-IDs.
		b.putStringArrayList("image_ids", newsDetailView.newsItem.getGalleryImageIds());
		intent.putExtras(b);
		newsDetailView.startActivity(intent);
	}
}
