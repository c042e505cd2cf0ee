/*
 * Negative button handler of the general permission request dialog; each click is forwarded to the
 * callback's onDenied.
 */
package de.telmezo.androidapp.frontend;

import android.content.DialogInterface;

final class PermissionDenyListener implements DialogInterface.OnClickListener {

    final PermissionRequestCallback callback;

    PermissionDenyListener(PermissionRequestCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onDenied();
    }
}
