package de.telmezo.androidapp.frontend;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;

import de.telmezo.androidapp.application.ReicheltApplication;

/**
 * Base of the screens with tabs; without loaded data they go through the splash screen first.
 */
@SuppressWarnings("deprecation")
public class BasicReicheltTabActivity extends TabActivity implements OnGestureSupporter {

	ReicheltApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Own field, set before the check, because this class doesn't extend BasicReicheltActivity
		// and its static fields may still be unset.
		app = (ReicheltApplication) getApplicationContext();
		if (!app.isDataLoaded()) {
			app.startFromSplash(this);
		}
	}

	/**
	 * No paging between tabs here.
	 */
	@Override
	public void goNext(View view) {
	}

	@Override
	public void goPrevious(View view) {
	}
}
