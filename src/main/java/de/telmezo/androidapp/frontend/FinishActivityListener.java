/*
 * Dialog button handler that finishes the given activity on click; the no-permissions dialog in
 * PermissionDialogs uses it for its OK button.
 */
package de.telmezo.androidapp.frontend;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {

    final Activity activity;

    FinishActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
