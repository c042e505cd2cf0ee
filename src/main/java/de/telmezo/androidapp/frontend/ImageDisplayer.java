package de.telmezo.androidapp.frontend;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Displayer for images in ImageViews.
 */
public class ImageDisplayer implements Runnable {

    /**
     * Soft references let the view and bitmap be reclaimed while this runnable waits to run.
     */
    private SoftReference<ImageView> imageViewRef;
    private SoftReference<Bitmap> bitmapRef;
    private String cacheKey;
    private String sourceUrl;
    private boolean decoded;

    public ImageDisplayer(ImageView imageView, Bitmap bitmap, String cacheKey, String sourceUrl){
        imageViewRef = new SoftReference<ImageView>(imageView);
        bitmapRef = new SoftReference<Bitmap>(bitmap);
        decoded = bitmap != null;
        this.cacheKey = cacheKey;
        this.sourceUrl = sourceUrl;
    }

    /** Returns the Bitmap or null
     *
     * @return Bitmap or null
     */
    public Bitmap getBitmap(){
        return bitmapRef.get();
    }

    /**
     * Whether the loader decoded a bitmap at all; a decoded one may since have been reclaimed.
     */
    public boolean isDecoded(){
        return decoded;
    }

    public String getCacheKey(){
        return cacheKey;
    }

    public String getSourceUrl(){
        return sourceUrl;
    }

    public View getImageView(){
        return imageViewRef.get();
    }

    // This method is called when the runnable runs
    @Override
    public void run() {
        // Set the image in the ImageView
        ImageView imageView = imageViewRef.get();
        // Does nothing visible if the view or bitmap has been collected, apart from a log line,
        // nor when the view is tagged with another key (a list row bound to another item).
        if (imageView != null && imageView.getTag() != null && !imageView.getTag().equals(cacheKey))
            Log.d("ImageDisplayer", "ImageView shows another image");
        else if (imageView != null)
        {
            // Stops any running animation before the image is set.
            imageView.clearAnimation();
            Bitmap b = getBitmap();
            if(b != null)
                imageView.setImageBitmap(b);
            else
                Log.d("ImageDisplayer", "Bitmap isNull");
        }
        else
            Log.d("ImageDisplayer", "ImageView isNull");
    }
}
