/*
 * Answers the camera permission rationale. Acceptance requests the camera permissions from the
 * system with request code 102, and the answer comes back to the tab host under that code. Denial
 * shows the tab host's no-camera message.
 */
package de.telmezo.androidapp.frontend;

import android.support.v4.app.ActivityCompat;

import de.telmezo.androidapp.application.PermissionUtils;

class MainTabHostCallback implements PermissionRequestCallback {

	final MainTabHost tabHost;

	MainTabHostCallback(MainTabHost mainTabHost) {
        this.tabHost = mainTabHost;
	}

	@Override
	public void onAccepted() {
		// If the user accepts, do the request
		ActivityCompat.requestPermissions(tabHost, PermissionUtils.CAMERA_PERMISSIONS,
				102);
	}

	@Override
	public void onDenied() {
		tabHost.showNoCameraMessage();
	}

}
