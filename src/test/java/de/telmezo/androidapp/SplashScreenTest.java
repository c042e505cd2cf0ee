/*
 * Checks the app's start path under Robolectric: SplashScreen asks in a dialog before requesting
 * the permissions with code 100, then loads the feeds, starts MainTabHost and finishes, or shows a
 * "no permissions" or "no data" dialog whose button finishes it. Two tests move the shared
 * api.base.url system property to an address that cannot serve data and restore it in finally, as
 * other tests read it. A screen opened before data is loaded goes through the splash and is
 * started again by the host. The last tests call ReicheltApplication and PermissionUtils directly
 * for when loadData calls back and how permission results are judged.
 */
package de.telmezo.androidapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import de.telmezo.androidapp.application.PermissionUtils;
import de.telmezo.androidapp.application.ReicheltApplication;
import de.telmezo.androidapp.frontend.MainTabHost;
import de.telmezo.androidapp.frontend.RecipeSearch;
import de.telmezo.androidapp.frontend.SplashScreen;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: permissions, loading, the main screen or "no data", and the way back through the
 * splash for a screen opened without data.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

	private static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles the main looper so work posted by the click has run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent waitForStart(SplashScreen splash) {
		// Peeks so the intent stays queued, then pops it once it is there.
		StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void acceptedPermissionsLoadTheFeedsAndOpenTheMainScreen() {
		StandIn.start();
		// With no permissions granted yet, the splash first shows the request dialog.
		SplashScreen screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AlertDialog dialog = latestAlert();
		assertEquals(screen.getString(R.string.reichelt_base_permissions_request_title),
				shadowOf(dialog).getTitle().toString());

		click(dialog, AlertDialog.BUTTON_POSITIVE);
		PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		assertArrayEquals(PermissionUtils.REQUIRED_PERMISSIONS, request.requestedPermissions);
		shadowOf(screen).getNextStartedActivity(); // the system's permission screen
		// Grants the permissions in the shadow before delivering the two GRANTED results, so later
		// permission checks agree with them.
		StandIn.grantLocation();
		screen.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {GRANTED, GRANTED});

		Intent main = waitForStart(screen);
		assertEquals(MainTabHost.class.getName(), main.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		MainTabHost host = Robolectric.buildActivity(MainTabHost.class, main).setup().get();
		// Five tabs, and five markets loaded from StandIn's data directory.
		assertEquals(5, host.getTabHost().getTabWidget().getTabCount());
		assertEquals(5, StandIn.app().getMarketList().getMarkets().size());
	}

	@Test
	public void deniedPermissionsShowTheDialogWhoseOkClosesTheApp() {
		SplashScreen screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);

		AlertDialog noPermissions = latestAlert();
		assertEquals(screen.getString(R.string.reichelt_no_permissions_title),
				shadowOf(noPermissions).getTitle().toString());
		// Denying in the first dialog makes no system request at all.
		assertNull(shadowOf(screen).getLastRequestedPermission());
		// The neutral OK button finishes the splash.
		click(noPermissions, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutDataTheSplashShowsNoDataAndOkClosesIt() throws Exception {
		StandIn.start();
		StandIn.grantLocation();
		String base = System.getProperty("api.base.url");
		// A ServerSocket on port 0 gets a free port and is closed at once, so connections to it
		// are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("api.base.url", "http://127.0.0.1:" + closed.getLocalPort() + "/mobile");
		try {
			SplashScreen screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
			StandIn.waitFor(() -> latestAlert() != null);

			// The first shown dialog is the loading dialog; it is no AlertDialog and no longer
			// showing once the no-data alert is up.
			Dialog loading = ShadowDialog.getShownDialogs().get(0);
			assertFalse(loading instanceof AlertDialog || loading.isShowing());
			assertEquals("Keine Daten verfügbar.", shadowOf(latestAlert()).getTitle().toString());
			ReicheltApplication app = StandIn.app();
			assertEquals(0, app.getOfferList().getCount());
			assertTrue(app.getMarketList().getMarkets().isEmpty());
			assertFalse(app.isDataLoaded());
			click(latestAlert(), AlertDialog.BUTTON_NEUTRAL);
			assertTrue(screen.isFinishing());
			// OK only finishes the splash; it starts no other screen.
			assertNull(shadowOf(screen).getNextStartedActivity());
		} finally {
			System.setProperty("api.base.url", base);
		}
	}

	@Test
	public void anAddressWithoutConnectionAlsoLoadsNoData() {
		StandIn.start();
		String base = System.getProperty("api.base.url");
		// A URL with an unknown scheme fails before any connection; load still returns, so
		// loadData calls back even then, but the data is not marked loaded.
		System.setProperty("api.base.url", "unknown://127.0.0.1/mobile");
		try {
			ReicheltApplication app = StandIn.app();
			StandIn.load(app);
			assertFalse(app.isDataLoaded());
		} finally {
			System.setProperty("api.base.url", base);
		}
	}

	@Test
	public void aScreenOpenedWithoutDataIsOpenedAgainAfterTheSplash() {
		StandIn.start();
		StandIn.grantLocation();
		Intent search = new Intent(StandIn.app(), RecipeSearch.class);
		// Without loaded data the search finishes itself in create and starts SplashScreen.
		RecipeSearch screen = Robolectric.buildActivity(RecipeSearch.class, search).create().get();
		assertTrue(screen.isFinishing());
		Intent splashIntent = shadowOf(screen).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), splashIntent.getComponent().getClassName());

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup().get();
		MainTabHost host = Robolectric.buildActivity(MainTabHost.class, waitForStart(splash)).setup().get();
		// After the splash, the host starts the search intent again, and the pending startup
		// action is then cleared.
		assertEquals(search, shadowOf((Activity) host).getNextStartedActivity());
		assertFalse(StandIn.app().isStartupActionPending());
	}

	@Test
	public void loadDataCallsBackOnceWhenAllFourListsHavePublished() {
		StandIn.start();
		ReicheltApplication app = StandIn.app();
		int[] calls = {0};
		app.loadData(result -> calls[0]++);
		// Calls onResult four times right after loadData; the callback does not run during these
		// calls, only once the looper is idled.
		for (int i = 0; i < 4; i++) {
			app.onResult(2);
		}
		assertEquals(0, calls[0]);

		StandIn.waitFor(() -> calls[0] > 0);
		// Further results after the callback add no second call, so the count stays 1.
		app.onResult(1);
		app.onResult(4);
		assertEquals(1, calls[0]);
		assertTrue(app.isDataLoaded());
	}

	@Test
	public void permissionRules() {
		ReicheltApplication app = StandIn.app();
		assertFalse(PermissionUtils.hasPermissions(app, PermissionUtils.REQUIRED_PERMISSIONS));
		shadowOf(app).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS[0]);
		// Granting only the first required permission is not enough; all of them must be granted.
		assertFalse(PermissionUtils.hasPermissions(app, PermissionUtils.REQUIRED_PERMISSIONS));
		StandIn.grantLocation();
		assertTrue(PermissionUtils.hasPermissions(app, PermissionUtils.REQUIRED_PERMISSIONS));
		// The camera permissions are checked apart from the location ones.
		assertFalse(PermissionUtils.hasPermissions(app, PermissionUtils.CAMERA_PERMISSIONS));

		assertTrue(PermissionUtils.allGranted(new int[] {GRANTED, GRANTED}));
		assertFalse(PermissionUtils.allGranted(new int[] {GRANTED, PackageManager.PERMISSION_DENIED}));
		// An empty result array, as Android delivers when a request is interrupted, and null both
		// count as not granted.
		assertFalse(PermissionUtils.allGranted(new int[0]));
		assertFalse(PermissionUtils.allGranted(null));
	}
}
