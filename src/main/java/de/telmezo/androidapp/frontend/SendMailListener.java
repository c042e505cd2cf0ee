/*
 * Shares the notepad as an e-mail: the message built for the e-mail channel goes into an
 * ACTION_SEND intent with a fixed subject, and a chooser lets the user pick the app.
 */
package de.telmezo.androidapp.frontend;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import de.telmezo.androidapp.database.MessageChannel;

class SendMailListener implements View.OnClickListener {
	final Notepad notepad;
	final AlertDialog dialog;
	
	SendMailListener(Notepad notepad, AlertDialog dialog) {
		this.notepad = notepad;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		try {
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 	"Mein Reichelt Einkaufszettel");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, BasicReicheltActivity.application.getNotepad().buildMessage(MessageChannel.SEND_E_MAIL));

			notepad.startActivity(Intent.createChooser(emailIntent,	"E-Mail App wählen"));
			// The dialog is dismissed only when the chooser starts; if no activity is found, the
			// error is logged and the dialog stays open.
			dialog.dismiss();
		} catch (ActivityNotFoundException ex) {
			Log.e(Notepad.TAG, ex.getLocalizedMessage());
		}
	}

}
