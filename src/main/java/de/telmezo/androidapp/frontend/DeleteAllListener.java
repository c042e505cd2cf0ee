/*
 * Clears every notepad entry through the application, then tells the notepad its list changed
 * before dismissing the confirmation dialog.
 */
package de.telmezo.androidapp.frontend;

import android.app.AlertDialog;
import android.view.View;

class DeleteAllListener implements View.OnClickListener {
	final Notepad notepad;
	final AlertDialog dialog;

	DeleteAllListener(Notepad notepad, AlertDialog dialog) {
		this.notepad = notepad;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		BasicReicheltActivity.application.clearNotepad();
		notepad.notifyListChanged();
		dialog.dismiss();
	}

}
