/*
 * Static helpers that build alert dialogs about app permissions from string resources and show
 * them at once. The no-permissions dialog has a single OK button that finishes the activity. The
 * two request dialogs route accept and deny through small listener classes to a
 * PermissionRequestCallback, which performs whatever follows, such as the actual system permission
 * request.
 */
package de.telmezo.androidapp.frontend;

import android.app.Activity;
import android.app.AlertDialog;

import de.telmezo.androidapp.R;

public class PermissionDialogs {

    static public void showNoPermissionsDialog(Activity activity) {
        AlertDialog ad = new AlertDialog.Builder(activity)
                .setTitle(R.string.reichelt_no_permissions_title)
                .setMessage(R.string.reichelt_no_permissions_message)
                .setNeutralButton("OK", new FinishActivityListener(activity))
                .create();
        ad.show();
    }

    /**
     * The callback hears onAccepted for the positive button and onDenied for the negative one; the
     * activity is the dialog's context and must still be running to show it.
     */
    static public void showPermissionRequestDialog(Activity activity,
                                                   PermissionRequestCallback cb) {
        AlertDialog ad = new AlertDialog.Builder(activity)
                .setTitle(R.string.reichelt_base_permissions_request_title)
                .setMessage(R.string.reichelt_base_permissions_request_message)
                .setPositiveButton(R.string.reichelt_permissions_dialog_accept,
                        new PermissionAcceptListener(cb))
                .setNegativeButton(R.string.reichelt_permissions_dialog_deny, new
                        PermissionDenyListener(cb))
                .create();
        ad.show();
    }

    /**
     * Same title and button texts as the general request, but with a camera-specific message and
     * the camera listener classes.
     */
    static public void showCameraPermissionDialog(Activity activity,
                                                  PermissionRequestCallback cb) {
        AlertDialog ad = new AlertDialog.Builder(activity)
                .setTitle(R.string.reichelt_base_permissions_request_title)
                .setMessage(R.string.reichelt_camera_permissions_request_message)
                .setPositiveButton(R.string.reichelt_permissions_dialog_accept,
                        new CameraPermissionAcceptListener(cb))
                .setNegativeButton(R.string.reichelt_permissions_dialog_deny,
                        new CameraPermissionDenyListener(cb))
                .create();
        ad.show();
    }
}
