package de.telmezo.androidapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.telmezo.androidapp.application.PermissionUtils;
import de.telmezo.androidapp.application.ReicheltApplication;
import de.telmezo.androidapp.frontend.MainTabHost;
import de.telmezo.androidapp.frontend.SplashScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.ApiServer;

/**
 * The API stand-in for tests and the start, and the host's side of waiting and granting.
 */
public final class StandIn {
	/**
	 * Kept between tests, so the server is started only once per class loader.
	 */
	private static ApiServer server;

	private StandIn() {
	}

	/**
	 * Starts the stand-in on a free port once, points the app at it and resets its data and log.
	 * The addresses are set each time: a test in another sandbox (another graphics mode) has its
	 * own stand-in, while system properties are shared.
	 */
	public static ApiServer start() {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = ApiServer.start(0);
		}
		String host = "http://127.0.0.1:" + server.getPort();
		System.setProperty("api.base.url", host + "/mobile");
		System.setProperty("distancematrix.url", host + "/maps/api/distancematrix/json");
		server.setDataDir(new File("stubs/data"));
		server.setExpiresSeconds(3600);
		server.clearRequests();
		return server;
	}

	public static ReicheltApplication app() {
		return (ReicheltApplication) RuntimeEnvironment.getApplication();
	}

	/** A new application on the same files, as after the process was ended. */
	public static ReicheltApplication restart() {
		// Attaching the same base context makes the new instance read the same files.
		ReicheltApplication restarted = new ReicheltApplication();
		// attachBaseContext is protected, so it is called by reflection before onCreate, in the
		// order the system uses.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
				ClassParameter.from(Context.class, app().getBaseContext()));
		restarted.onCreate();
		return restarted;
	}

	/**
	 * Loads the feeds and waits until loadData calls back.
	 */
	public static void load(ReicheltApplication app) {
		// An array, because the lambda may capture only effectively final locals.
		boolean[] loaded = {false};
		app.loadData(result -> loaded[0] = true);
		waitFor(() -> loaded[0]);
	}

	/**
	 * Runs the main looper until the condition holds, while other threads (HTTP, images) work.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// After 20 s the assertTrue below fails the test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs the posted main-thread tasks. The sleep gives other threads time to post
			// theirs.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs tasks posted together with the change that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Grants the location permissions as the system would after the user agreed.
	 */
	public static void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS);
	}

	/**
	 * Starts the app from SplashScreen with the location permissions granted, and opens the
	 * MainTabHost it starts once the feeds are loaded.
	 */
	public static MainTabHost startApp() {
		start();
		grantLocation();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The splash starts the main screen only after the feeds are loaded.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainTabHost.class, intent).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the first view under root that shows the text.
	 */
	public static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Throws if no view shows the text, and fails if the click is not handled.
		assertTrue(found.get(0).performClick());
	}

	/**
	 * A finger moved over the view from fromX to toX in 40 ms: a fling.
	 */
	public static void swipe(View view, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t. The move is 200 px in 40 ms in the tests'
		// swipes, 5000 px/s.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
	}
}
