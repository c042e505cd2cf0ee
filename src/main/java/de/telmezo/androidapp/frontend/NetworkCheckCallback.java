package de.telmezo.androidapp.frontend;

import android.app.AlertDialog;

import de.telmezo.androidapp.api.Callback;

class NetworkCheckCallback implements Callback<Boolean> {

    final SplashScreen screen;

    NetworkCheckCallback(SplashScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onResult(Boolean connected) {
        // if there is no connection show the corresponding dialog
        if (!connected) {
            new AlertDialog.Builder(this.screen)
                    .setTitle("Netzwerk nicht verf\u00fcgbar")
                    .setMessage("Die Daten dieser App k\u00f6nnen nicht aktualisiert werden.")
                    .setNeutralButton("OK", new NetworkErrorDismissListener(this)).show();
        } else {
            // there is a connection; show the no data dialog
            this.screen.showNoDataDialog();
        }
    }
}
