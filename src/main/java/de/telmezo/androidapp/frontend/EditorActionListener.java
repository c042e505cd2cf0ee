/*
 * Turns the keyboard's done action or an enter key press in the notepad's text field into a new
 * manual item on the notepad.
 */
package de.telmezo.androidapp.frontend;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
	final Notepad notepad;
	
	EditorActionListener(Notepad notepad) {
		this.notepad = notepad;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean consumedEnterKeyPress = true;
		
		Log.d(Notepad.TAG, "KeyEvent Action: " + event + " | Action ID: " + actionId);
		
		// Both the IME "done" action and a plain enter key add the typed item
		if (actionId == EditorInfo.IME_ACTION_DONE){
			notepad.addManualItem(v);
		} else if (actionId == EditorInfo.IME_NULL){
			notepad.addManualItem(v);
		} else consumedEnterKeyPress = false;
			
		// Returning false for any other action lets the system handle it with its default
		// behaviour.
		return consumedEnterKeyPress;
	}
}
