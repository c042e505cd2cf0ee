/*
 * Click handler that cancels the send dialog it was built with, without sending anything or
 * changing the notepad.
 */
package de.telmezo.androidapp.frontend;

import android.app.AlertDialog;
import android.view.View;

class CancelSendListener implements View.OnClickListener {
	final Notepad notepad;
	final AlertDialog dialog;

	CancelSendListener(Notepad notepad, AlertDialog dialog) {
		this.notepad = notepad;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}

}
