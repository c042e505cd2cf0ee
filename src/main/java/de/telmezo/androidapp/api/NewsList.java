/*
 * Holds the news feed both in feed order and by id, and informs its callback after each load.
 * Either constructor leads to onResult, which replaces both collections with fresh ones, fills
 * them via parseNews and then publishes, so each load starts from empty collections.
 */
package de.telmezo.androidapp.api;

import android.util.Log;

import de.telmezo.androidapp.application.ReicheltApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsList extends ValuePublisher implements Callback<JSONObject> {

    private ArrayList<NewsItem> newsList;

    private HashMap<String, NewsItem> newsById;

    public NewsList(Callback<Integer> callback, ReicheltApplication application) {
        super(callback);
        JsonLoader.loadJson("news.json", application, false, this);
    }

    public NewsList(Callback<Integer> callback, JSONObject json) {
        super(callback);
        onResult(json);
    }

    /**
     * Each item goes into both collections; a repeated id keeps both items in the list but only
     * the later one in the map. A JSON error ends the loop with the items read so far.
     */
    private void parseNews(JSONObject json) {
        if (json != null) {
            try {
                JSONArray newsArray = json.getJSONArray("news");
                for (int i = 0; i < newsArray.length(); i++) {

                    JSONObject newsObject = newsArray.getJSONObject(i);
                    String id = newsObject.getString("id");

                    NewsItem item = new NewsItem(newsObject);
                    newsById.put(id, item);
                    newsList.add(item);
                    Log.v("NewsList", "===> NEWS Object added, ID:  " + id);
                }
            } catch (JSONException e) {
                Log.e("NewsList", e.getLocalizedMessage());
            }
        }
    }

    public int getCount() {
        return newsList.size();
    }

    public ArrayList<NewsItem> getNewsList() {
        return newsList;
    }

    public NewsItem getNews(String id) {
        return newsById.get(id);
    }

    /**
     * The index must be below getCount(); the list throws otherwise.
     */
    public NewsItem getNewsAt(int index) {

        return newsList.get(index);
    }

    @Override
    public void onResult(JSONObject data) {
        newsById = new HashMap<String, NewsItem>();
        newsList = new ArrayList<NewsItem>();

        parseNews(data);

        Log.d("NewsList", "newsArray: size: " + newsList.size());
        publish();
    }

    @Override
    protected int currentValue() {
        return 4;
    }

}
