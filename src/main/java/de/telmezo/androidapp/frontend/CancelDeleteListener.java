/*
 * Click handler for a delete confirmation dialog's cancel button: it cancels the dialog and leaves
 * the notepad untouched.
 */
package de.telmezo.androidapp.frontend;

import android.app.AlertDialog;
import android.view.View;

class CancelDeleteListener implements View.OnClickListener {
	final Notepad notepad;
	final AlertDialog dialog;

	CancelDeleteListener(Notepad notepad, AlertDialog dialog) {
		this.notepad = notepad;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}

}
