package de.telmezo.androidapp;

/**
 * Attribute arrays of the app's own views, in the order their readers index them.
 */
public final class Styleable {

	/**
	 * 0 text size, 3 font name, 4 shrink to fit.
	 */
	public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;

	private Styleable() {
	}
}
