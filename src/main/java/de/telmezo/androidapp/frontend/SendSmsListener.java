/*
 * Shares the notepad as a text message: the body built for the SMS channel goes into an sms_body
 * extra on a smsto: view intent, shown through an app chooser.
 */
package de.telmezo.androidapp.frontend;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import de.telmezo.androidapp.database.MessageChannel;

class SendSmsListener implements View.OnClickListener {
	final Notepad notepad;
	final AlertDialog dialog;
	
	SendSmsListener(Notepad notepad, AlertDialog dialog) {
		this.notepad = notepad;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		try {
			final Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
			sendIntent.putExtra("sms_body", BasicReicheltActivity.application.getNotepad().buildMessage(MessageChannel.SEND_SMS));
			sendIntent.setType("vnd.android-dir/mms-sms");
			notepad.startActivity(Intent.createChooser(sendIntent, "SMS-App wählen"));

			// Reached only when startActivity succeeds; otherwise the failure is logged and the
			// dialog stays open.
			dialog.dismiss();
		} catch (ActivityNotFoundException ex) {
			Log.e(Notepad.TAG, "No SMS App present");
		}

	}

}
