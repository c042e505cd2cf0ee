/*
 * OK button handler of the network error dialog built by NetworkCheckCallback; a click restarts
 * the splash screen's data loading through that callback's screen.
 */
package de.telmezo.androidapp.frontend;

import android.content.DialogInterface;

class NetworkErrorDismissListener implements DialogInterface.OnClickListener {

    final NetworkCheckCallback callback;

    NetworkErrorDismissListener(NetworkCheckCallback cb) {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // restart the data loading
        callback.screen.startLoading();
    }
}
