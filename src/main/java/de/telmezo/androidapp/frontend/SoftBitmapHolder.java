/*
 * Wraps a bitmap in a SoftReference, so the garbage collector may clear it under memory pressure,
 * after which getBitmap returns null.
 */
package de.telmezo.androidapp.frontend;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * Holds a SoftReference for Bitmap data.
 *
 */
public class SoftBitmapHolder
{

	private SoftReference<Bitmap> bitmapRef;

	public SoftBitmapHolder(Bitmap bitmap) {
		this.bitmapRef = new SoftReference<Bitmap>(bitmap);
	}

	public Bitmap getBitmap() {
		return this.bitmapRef.get();
	}
}
