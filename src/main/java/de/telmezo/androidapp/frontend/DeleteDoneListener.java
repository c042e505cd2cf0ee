/*
 * Removes the entries marked done through the application, refreshes the notepad list so those
 * rows disappear, then dismisses the confirmation dialog.
 */
package de.telmezo.androidapp.frontend;

import android.app.AlertDialog;
import android.view.View;

class DeleteDoneListener implements View.OnClickListener {
	final Notepad notepad;
	final AlertDialog dialog;
	
	DeleteDoneListener(Notepad notepad, AlertDialog dialog){
		this.notepad = notepad;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		BasicReicheltActivity.application.deleteDoneItems();
		notepad.notifyListChanged();
		dialog.dismiss();
	}

}
