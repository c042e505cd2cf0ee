package de.telmezo.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import de.telmezo.androidapp.frontend.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void withoutLocationPermissionsTheSplashAsksForThem() {
		SplashScreen screen = Robolectric.buildActivity(SplashScreen.class).setup().get();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.reichelt_base_permissions_request_title),
				shadowOf(dialog).getTitle().toString());
	}
}
