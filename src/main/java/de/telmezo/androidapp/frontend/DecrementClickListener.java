/*
 * Lowers the number shown in an EditText by one on each click, reading the field's current text
 * and writing the new value back into the same field.
 */
package de.telmezo.androidapp.frontend;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class DecrementClickListener implements View.OnClickListener {
	final EditText text;
	final BasicReicheltActivity activity;

	DecrementClickListener(
			BasicReicheltActivity activity, EditText text
	) {
		super();
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(View v) {
		String input = text.getText().toString();
		int value;
		// Empty, non-digit or too large input counts as 0; the value is never lowered below 1.
		if(TextUtils.isEmpty(input) || !TextUtils.isDigitsOnly(input)) {
			input = "0";
		}
		try {
			value = Integer.parseInt(input);
		} catch (NumberFormatException e) {
			value = 0;
		}
		// For example "5" becomes "4", while "1", "0", "" or "abc" leave the field as it was,
		// since the substituted "0" is never written back.
		if (value > 1) {
			text.setText(String.valueOf(--value));
		}
	}
}
