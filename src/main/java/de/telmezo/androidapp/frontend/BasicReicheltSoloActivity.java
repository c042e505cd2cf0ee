package de.telmezo.androidapp.frontend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the screens that are opened on their own; without loaded data they go through the
 * splash screen first.
 */
public class BasicReicheltSoloActivity extends BasicReicheltActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// startFromSplash finishes the activity, but the subclass's onCreate still goes on after
		// this returns.
		if (!app.isDataLoaded()) {
			app.startFromSplash(this);
		}
	}

	/**
	 * Returns to the main screen.
	 */
	public void goHome(View view) {
		Intent intent = new Intent(app, MainTabHost.class);
		// CLEAR_TOP closes the screens above an existing main screen instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
