/*
 * A TextView that takes its typeface from a fontName layout attribute and can shorten its text
 * with "..." when it does not fit. The constructor maps fontName to one of three typefaces held by
 * ReicheltApplication. setText(String) keeps the full text in the text field. onDraw measures that
 * full text and, when shrinkToFit is set, shows a shortened copy through super.setText while the
 * stored original stays intact.
 */
package de.telmezo.androidapp.frontend;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.application.ReicheltApplication;

/**
 * TextView, das eine Schriftart im XML-Layout angegeben bekommen kann. Diese wird verwendet, um den
 * Text darzustellen
 */
@SuppressWarnings("deprecation")
public class TypefacedTextView extends TextView {
	/**
	 * Schriftart
	 */
	protected final Typeface typeface;
	/**
	 * Pinsel zum Zeichnen im Textview
	 */
	protected final Paint paint = new Paint();
	/**
	 * Text, der angezeigt werden soll.
	 */
	protected String text = "";
	/**
	 * Name der zu ladenden Schriftart
	 */
	protected String fontName;
	/**
	 * Pixel size used only for measuring in onDraw; getDimensionPixelOffset truncates it to a
	 * whole number.
	 */
	protected int textSize;
	protected boolean shrinkToFit;

	public TypefacedTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		//Aus Attribut die Schriftart fuer dieses TextView bestimmen
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
		fontName = a.getString(R.styleable.TypefacedTextView_fontName);
		shrinkToFit = a.getBoolean(R.styleable.TypefacedTextView_shrinkToFit, false);
		//Textgroesse aus dem Layout lesen, ohne Angabe 10
		textSize = a.getDimensionPixelOffset(R.styleable.TypefacedTextView_android_textSize, 10);
		// fontName is compared with string resources. Any name other than those three leads to a
		// null typeface.
		if (fontName.equals(context.getString(R.string.font_trebuchet_bold))) {
			typeface = ((ReicheltApplication) context.getApplicationContext()).getTrebuchetBold();
		}
		else if (fontName.equals(context.getString(R.string.font_trebuchet_regular))) {
			typeface = ((ReicheltApplication) context.getApplicationContext()).getTrebuchetRegular();
		}
		else if (fontName.equals(context.getString(R.string.font_josschri))) {
			typeface = ((ReicheltApplication) context.getApplicationContext()).getJosschri();
		} else {
			Log.e("TypefacedTextView", "Setting typeface to null - crash ahead");
			typeface = null;
		}
		setTypeface(typeface);

		// The TypedArray is recycled only after all of its attributes have been read.
		a.recycle();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView#setText(java.lang.CharSequence)
	 */
	public void setText(final String text) {
		// Only calls that resolve to this String overload update the stored full text, and onDraw
		// measures this field rather than getText().
		this.text = text;
		super.setText(text);
	}


	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		if (shrinkToFit) {
			paint.setTypeface(getTypeface());
			paint.setTextSize(textSize);
			// The factor 1.03 adds a 3% margin, so text near the edge counts as too wide: 195 px
			// measured in a 200 px view becomes 200.85 and is shortened.
			float textWidth = paint.measureText(text) * 1.03f;
			final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			// Text that already ends with "..." is checked again on every draw, so a wider view
			// can bring the full text back.
			if (textWidth > viewWidth || getText().toString().endsWith("...")) {
				String fittingString = text;

				// breakText returns how many characters fit in viewWidth, and subtracting 4 leaves
				// room for the ellipsis. For example, 34 fitting characters are shown as the first
				// 30 plus "...".
				int count = paint.breakText(fittingString, true,
						viewWidth, null) - 4;

				float scaleX = viewWidth/textWidth;
				// When the full text fits (scaleX at least 1), fittingString stays the full text,
				// which restores it after an earlier shortening.
				if (scaleX < 1) {
					fittingString = fittingString.substring(0, Math.max(count, 0)) + "...";
				}
				// The text is set only when it differs, which avoids another layout and draw for
				// the same string.
				if (!getText().equals(fittingString)) {
					super.setText(fittingString);
				}
			}
		}
		super.onDraw(canvas);
	}
}
