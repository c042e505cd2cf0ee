/*
 * Turns the needs-update verdict from JsonLoader.needsUpdateForVersion into a stream for the
 * StreamCallback. True starts an ApiFetchTask with this object as its request, and false opens the
 * cached file directly. Both branches set JsonLoader.readFromCache first, so the JsonParseTask
 * built downstream knows whether to write the result back to the cache. The fields carry the
 * request parameters that ApiFetchTask needs.
 */
package de.telmezo.androidapp.api;

import android.util.Log;

import de.telmezo.androidapp.application.ReicheltApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

final class CacheCheckCallback implements Callback<Boolean>{
    final String resource;
    final boolean secure;
    final String version;
    final ReicheltApplication application;
    final StreamCallback callback;
    
    CacheCheckCallback (String resource, boolean secure, String version, ReicheltApplication application, StreamCallback callback) {
        this.resource = resource;
        this.secure = secure;
        this.version = version;
        this.application = application;
        this.callback = callback;
    }
    
    @Override
    public void onResult(Boolean needsUpdate) {
        if (needsUpdate) {
           
            Log.d(JsonLoader.logTag, "Data needs update. Trying to read data from API");
            JsonLoader.readFromCache = false;
            new ApiFetchTask(this).executeOnExecutor(JsonLoader.executor);
            
        } else {
            Log.d(JsonLoader.logTag, "Use the data from cache");

            JsonLoader.readFromCache = true;

            // The name mirrors JsonLoader.writeCache: slashes become underscores and cacheV2_ is
            // prefixed, so recipes/list.json is read from cacheV2_recipes_list.json.
            String filename = resource;
            if (filename.contains("/")) {
                filename = filename.replaceAll("/", "_");
            }
            File cache = new File(application.getCacheDir(), "cacheV2_" + filename);

            try {
                FileInputStream in = new FileInputStream(cache);
                callback.onStream(in);
                
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A missing file yields a null stream rather than an exception, so the callback is
                // still invoked exactly once.
                callback.onStream(null);
            }
        }
    }
}
