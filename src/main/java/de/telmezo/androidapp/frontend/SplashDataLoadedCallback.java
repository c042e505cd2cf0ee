package de.telmezo.androidapp.frontend;

import android.content.Intent;

import de.telmezo.androidapp.api.Callback;

class SplashDataLoadedCallback implements Callback<Void> {

    final SplashScreen screen;

    SplashDataLoadedCallback(SplashScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onResult(Void result) {
        // first stop the loading indicator
        if (this.screen.loadingDialog != null) {
            try {
                this.screen.loadingDialog.dismiss();
                this.screen.loadingDialog = null;
            } catch (Exception ignore) { }
        }
        // if there is data, we can finish the loading screen
        if (this.screen.app.isDataLoaded()) {
            Intent intent = new Intent(this.screen, MainTabHost.class);
            // Result code 1000 is set before finish so the caller receives it.
            screen.setResult(1000);
            screen.finish();
            screen.startActivity(intent);
        } else {
            // no data available, show a dialog to the user
            this.screen.showNoDataDialog();
        }
    }
}
