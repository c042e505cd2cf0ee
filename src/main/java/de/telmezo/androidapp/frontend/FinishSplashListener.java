/*
 * Dialog button handler that finishes the splash screen activity on click, whichever dialog or
 * button triggered it.
 */
package de.telmezo.androidapp.frontend;

import android.content.DialogInterface;

class FinishSplashListener implements DialogInterface.OnClickListener {

    final SplashScreen screen;

    FinishSplashListener(SplashScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.screen.finish();
    }
}
