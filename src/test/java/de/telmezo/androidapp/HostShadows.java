package de.telmezo.androidapp;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Empty shadows that replace Robolectric's fake tab and activity-group shadows, so the
 * framework's real TabHost, TabActivity and LocalActivityManager start the tabs' activities,
 * and a tab's activity has its tab activity as parent (ShadowActivity answers null).
 */
public class HostShadows {

	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// realActivity is the shadowed activity, and mParent holds the parent the framework
			// attached.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@SuppressWarnings("deprecation")
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealParent {
	}

	@SuppressWarnings("deprecation")
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParent {
	}

	/** LocalActivityManager asks this hidden class on SDK 35. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// No intent counts as a sandbox intent, so LocalActivityManager takes its normal path.
			return false;
		}
	}
}
