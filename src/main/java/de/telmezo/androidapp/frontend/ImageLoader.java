/*
 * Loads one image on its own thread, starting as soon as it is constructed. It reads from a file
 * in the app cache directory, or else over HTTP, and hands the result to a callback as an
 * ImageDisplayer. A web download is re-encoded as JPEG into the cache file, so later loads of the
 * same URL read the file. The view and callback are held weakly, and the load is skipped if the
 * view is gone when run starts. The callback runs on this loader thread, not the UI thread.
 */
package de.telmezo.androidapp.frontend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loader for images.
 */
public class ImageLoader extends Thread {

    String url;
    WeakReference<ImageCallback> callbackRef;
    WeakReference<ImageView> imageViewRef;
    String cacheKey;

    public ImageLoader(String url, ImageCallback listener, ImageView imageView, String cacheKey){
        this.url = url;
        callbackRef = new WeakReference<ImageCallback>(listener);
        imageViewRef = new WeakReference<ImageView>(imageView);
        this.cacheKey = cacheKey;
        // Starting here means the fields above are set before run reads them. Calling start again
        // on this object would throw.
        this.start();
    }

    @Override
    public void run(){
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four and has no alpha, halving bitmap
            // memory.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            ImageDisplayer displayer;

            if(imageViewRef.get() != null) {
                // Check the cache directory for an existing file for this url
                File cacheDir = imageViewRef.get().getContext().getCacheDir();
                // The cache filename is the whole URL with every character other than a letter,
                // a digit or a dot replaced by "_", so images of different folders get different
                // files.
                String filename = url.replaceAll("[^A-Za-z0-9.]", "_");
                File cacheFile = new File(cacheDir, filename);


                // An empty file counts as a miss, so a zero-length cache file is replaced by a
                // fresh download.
                if (!cacheFile.exists() || cacheFile.length() <= 0) {
                    Log.v("ImageLoader", "Loading url " + url);
                    URL imageUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();

                    // Load image from web
                    displayer = new ImageDisplayer(imageViewRef.get(), BitmapFactory.decodeStream(new SkipFullyInputStream(is), null, options), cacheKey, url);
                    is.close();

                    // Get a Bitmap from the loaded ImageDisplayer Object
                    Bitmap b = displayer.getBitmap();
                    // A failed decode writes no cache file, but the callback below still gets the
                    // displayer, whose isDecoded() is then false.
                    if (b != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream(512);
                        // Quality 85 on the 0 to 100 scale; the cache holds this re-encoding, not
                        // the downloaded bytes.
                        b.compress(Bitmap.CompressFormat.JPEG, 85, out);

                        OutputStream os = new FileOutputStream(cacheFile);
                        out.writeTo(os);
                        out.flush();
                        out.close();
                        os.close();
                        Log.d("ImageLoader", "Written " + cacheFile.length() + " to " + cacheFile.getAbsolutePath());
                    }

                    // Pass the ImageDisplayer with the new Bitmap and the ImageView to the callback
                    conn.disconnect();
                    if (callbackRef.get() != null)
                        callbackRef.get().onImageLoaded(displayer);
                    else
                        Log.d("ImageLoader", "Callback has been cleared.");
                } else {
                    Log.d("ImageLoader::run", "Loading file from cache " + cacheFile.getAbsolutePath());
                    FileInputStream fis = new FileInputStream(cacheFile);
                    displayer = new ImageDisplayer(imageViewRef.get(), BitmapFactory.decodeStream(fis, null, options), cacheKey, url);
                    fis.close();

                    if (callbackRef.get() != null)
                        callbackRef.get().onImageLoaded(displayer);
                    else
                        Log.e("ImageLoader", "Callback has been cleared.");
                }
            }

            else {
                Log.d("ImageLoader", "View does not exist anymore, cancelling");
            }
        } catch (IOException e) {
            // On an IOException no callback is made, so the view keeps whatever it showed before.
            e.printStackTrace();
        }
    }

}
