/*
 * Answers the splash screen's permission prompt: on accept it asks the system for the permissions
 * in PermissionUtils.REQUIRED_PERMISSIONS with request code 100, and on deny it shows the
 * no-permissions dialog, whose OK button finishes the activity.
 */
package de.telmezo.androidapp.frontend;

import android.support.v4.app.ActivityCompat;

import de.telmezo.androidapp.application.PermissionUtils;

class SplashPermissionCallback implements PermissionRequestCallback {

    final SplashScreen screen;

    SplashPermissionCallback(SplashScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onAccepted() {
        ActivityCompat.requestPermissions(this.screen, PermissionUtils.REQUIRED_PERMISSIONS, 100);
    }

    @Override
    public void onDenied() {
        PermissionDialogs.showNoPermissionsDialog(this.screen);
    }

}
