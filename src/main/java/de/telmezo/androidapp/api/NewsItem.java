/*
 * Turns one news entry from JSON into display values: title, date and teaser strings, raw HTML
 * text and the list of gallery image ids. Every key is optional, so absent keys leave the empty
 * defaults, and a JSON error stops reading the remaining keys. getText rewrites the stored HTML on
 * each call, and getImageUrl builds a path from the inherited image id.
 */
package de.telmezo.androidapp.api;

import android.text.Html;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem extends ImageContentObject {

    private String title = "", text = "", teaser = "", date = "";

    private String galleryJoined;

    private boolean hasGallery = false;
    private boolean hasImage = false;

    private ArrayList<String> galleryImageIds = new ArrayList<String>();

    public NewsItem(JSONObject json) {
        super(json);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");

        try {

            if (json.has("title")) {
                title = json.getString("title");
            }
            if (json.has("date")) {
                date = json.getString("date");
            }
            Log.d("News", "Title: " + title + " Date :" + date);

            // hasGallery is set as soon as the key exists, even for an empty array.
            if (json.has("gallery")) {
                hasGallery = true;

                galleryJoined = json.getJSONArray("gallery").join(":");
                JSONArray gallery = json.getJSONArray("gallery");

                for (int i = 0; i < gallery.length(); i++) {

                    Log.d("News", "added GAL IMG ID:  " + gallery.getString(i));

                    galleryImageIds.add(gallery.getString(i));
                }
            }

            if (json.has("text")) {
                text = json.getString("text");
            }

            if (json.has("teaser")) {
                // fromHtml drops the markup, so the teaser is kept as plain text.
                teaser = Html.fromHtml(json.getString("teaser")).toString();

            }

            // Only the presence of the key is recorded; the id value itself comes from the base
            // class.
            if (json.has("imageID")) {
                hasImage = true;
            }

        } catch (JSONException e) {
            Log.e("News", "Error: " + e.getMessage());
        }
    }

    public String getTeaser() {
        Log.v("News", "getTeaser(): " + teaser);
        return teaser;
    }

    @Override
    public String getImageId() {

        return imageId;
    }

    public boolean hasGalleryImages() {
        return hasGallery;
    }


    public boolean hasImageId() {
        return hasImage;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {

        // Plain string patterns are applied in order. "strong>" covers both tags, so
        // <strong>x</strong> becomes <em>x</em>. Each <li>...</li> becomes a paragraph starting
        // with a bullet and a non-breaking space, and the <ul> wrappers are removed.
        return text.replaceAll("strong>", "em>")
                .replaceAll("<li>", "<p>&#8226;&nbsp;")
                .replaceAll("</li>", "</p>")
                .replaceAll("<ul>", "")
                .replaceAll("</ul>", "");
    }

    public String getDate() {
        return date;
    }

    /**
     * For an image id 42 and a size that prints as SMALL, this gives the base URL followed by
     * news_images/42_small.jpg.
     */
    public String getImageUrl(ImageSize size) {
        return JsonLoader.baseUrl(false) + "news_images/" + getImageId()
                + "_" + size.toString().toLowerCase() + ".jpg";
    }

    @Override
    public String toJson() {
        return "";
    }

    public ArrayList<String> getGalleryImageIds() {
        Log.v("News", "getGalleryImageIDs()");
        return galleryImageIds;
    }
}
