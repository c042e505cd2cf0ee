/*
 * Start screen that gets the app data loaded. On the first start it asks JsonLoader whether
 * offers.json needs an update, passing a NetworkCheckCallback; otherwise it calls startLoading
 * directly. startLoading shows a spinner and, on Android M and later, asks for any missing
 * permissions before loadData. onRequestPermissionsResult either continues to loadData or shows
 * the no-permissions dialog. The no-data dialog's OK button uses FinishSplashListener.
 */
package de.telmezo.androidapp.frontend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.JsonLoader;
import de.telmezo.androidapp.application.PermissionUtils;
import de.telmezo.androidapp.application.ReicheltApplication;

public class SplashScreen extends Activity {
	ReicheltApplication app;
	Dialog loadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("SplashScreen", "onCreate called");
		super.onCreate(savedInstanceState);
		app = (ReicheltApplication) getApplicationContext();
		setContentView(R.layout.splash);
		if (!app.isInitialized()) {
			JsonLoader.needsUpdate(app, "offers.json", false, new NetworkCheckCallback(this));
		} else {
			startLoading();
		}

		Log.d("SplashScreen", "onCreate done");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("SplashScreen", "onConfiguration change called");
		// The splash layout is set again so that it is rebuilt for the new configuration.
		setContentView(R.layout.splash);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		// Only request code 100 with every result granted goes on to load the data. Any other
		// code, or any denial, ends in the no-permissions dialog.
		if ((requestCode == 100) && PermissionUtils.allGranted(grantResults)) {
			loadData();
		} else {
			PermissionDialogs.showNoPermissionsDialog(this);
		}
	}

	final void startLoading() {
		loadingDialog = new Dialog(this, R.style.ProgressDialog);
		// A non-cancelable dialog cannot be dismissed with Back while loading runs.
		loadingDialog.setCancelable(false);
		loadingDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
		loadingDialog.show();
		Log.d("SplashScreen", "Dothrest: OnCreateDone");

		// Before Android M, permissions are granted at install time, so loading starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.hasPermissions(this, PermissionUtils.REQUIRED_PERMISSIONS)) {
			PermissionDialogs.showPermissionRequestDialog(this, new SplashPermissionCallback(this));
		} else {
			loadData();
		}
	}

	private void loadData() {
		app.loadData(new SplashDataLoadedCallback(this));
	}


	final void showNoDataDialog() {
		new AlertDialog.Builder(this)
				.setTitle("Keine Daten verfügbar.")
				.setMessage(
						"Es war nicht möglich, aktuelle Daten zu laden. "
								+ "Bitte überprüfen Sie ihre Netzeinstellungen und versuchen es dann erneut."
				)
				.setNeutralButton("OK", new FinishSplashListener(this)).show();
	}
}
