/*
 * Dialog button handler whose click method is empty, for buttons that should have no effect beyond
 * the dialog's own behavior.
 */
package de.telmezo.androidapp.frontend;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    final BasicReicheltActivity activity;

    NoOpClickListener(BasicReicheltActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
