/*
 * Stand-in for the Android support library's ActivityCompat
 * (android.support.v4.app.ActivityCompat), which is not served here. Its callers ask for
 * permissions only on API 23 and later, where the request goes to the activity itself.
 */
package android.support.v4.app;

import android.app.Activity;

public final class ActivityCompat {

    private ActivityCompat() {
    }

    /**
     * Asks the system for the permissions; the answer comes to the activity's
     * onRequestPermissionsResult with the request code.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the library, this has no fallback below API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
