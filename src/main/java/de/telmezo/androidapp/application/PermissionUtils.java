package de.telmezo.androidapp.application;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * The runtime permissions the app asks for, and checks of their state.
 */
public final class PermissionUtils {

	/**
	 * Location permissions needed at start and for the markets map.
	 */
	public static final String[] REQUIRED_PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Permission needed for the barcode scan.
	 */
	public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

	private PermissionUtils() {
	}

	/**
	 * True when every given permission is granted to this app.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		// An empty list of permissions gives true.
		for (String permission : permissions) {
			// This process's pid and uid make the check about the app itself, not a caller.
			if (context.checkPermission(permission, Process.myPid(), Process.myUid())
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the system granted every permission of a request; an empty result (a cancelled
	 * request) counts as denied.
	 */
	public static boolean allGranted(int[] grantResults) {
		// A null array counts as denied, like an empty one.
		if (grantResults == null || grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
