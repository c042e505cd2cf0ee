/*
 * A click on the scan button starts the scan activity through the notepad's tab host, passing the
 * clicked view.
 */
package de.telmezo.androidapp.frontend;

import android.view.View;

class ScanClickListener implements View.OnClickListener {
	final Notepad notepad;
	
	ScanClickListener(Notepad notepad) {
		this.notepad = notepad;
	}

	@Override
	public void onClick(View v) {
		notepad.tabHost.startScanActivity(v);
	}

}
