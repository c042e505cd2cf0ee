/*
 * Positive button handler of the general permission request dialog; each click is forwarded to the
 * callback's onAccepted.
 */
package de.telmezo.androidapp.frontend;

import android.content.DialogInterface;

final class PermissionAcceptListener implements DialogInterface.OnClickListener {

    final PermissionRequestCallback callback;

    PermissionAcceptListener(PermissionRequestCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onAccepted();
    }

}
