/*
 * Adds one to the whole number shown in an EditText when its button is clicked, writing the result
 * back as text.
 */
package de.telmezo.androidapp.frontend;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class IncrementClickListener implements View.OnClickListener {
	final BasicReicheltActivity activity;
	final EditText text;

	IncrementClickListener(BasicReicheltActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(View v) {
		String current_value = text.getText().toString();

		// Empty, non-digit or too large input counts as 0, so "abc" becomes 1.
		if (TextUtils.isEmpty(current_value))
			current_value = "0";
		if (!TextUtils.isDigitsOnly(current_value))
			current_value = "0";
		int value;
		try {
			value = Integer.parseInt(current_value);
		} catch (NumberFormatException e) {
			value = 0;
		}
		// At "2147483647" the increment wraps to -2147483648; the next click sees a minus sign,
		// which is not a digit, and restarts at 1.
		value++;
		text.setText(String.valueOf(value));
	}
}
