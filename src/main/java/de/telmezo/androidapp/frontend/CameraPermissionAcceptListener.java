/*
 * Positive button handler of the camera permission dialog; each click goes to the callback's
 * onAccepted, and the dialog and button arguments are ignored.
 */
package de.telmezo.androidapp.frontend;

import android.content.DialogInterface;

final class CameraPermissionAcceptListener implements DialogInterface.OnClickListener {

    final PermissionRequestCallback callback;

    CameraPermissionAcceptListener(PermissionRequestCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onAccepted();
    }
}
