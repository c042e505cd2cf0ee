package de.telmezo.androidapp.frontend;

/**
 * Callback interface used with the ImageLoader to provide interaction with imageviews.
 */
public interface ImageCallback {

    /**
     * Called on the loader thread, not on the UI thread.
     */
    public abstract void onImageLoaded(ImageDisplayer imageToDisplay);

}
