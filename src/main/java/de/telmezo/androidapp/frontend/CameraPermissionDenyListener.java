/*
 * Negative button handler of the camera permission dialog; each click goes to the callback's
 * onDenied, whatever dialog or button fired it.
 */
package de.telmezo.androidapp.frontend;

import android.content.DialogInterface;

final class CameraPermissionDenyListener implements DialogInterface.OnClickListener {

    final PermissionRequestCallback callback;

    CameraPermissionDenyListener(PermissionRequestCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onDenied();
    }
}
