/*
 * Runnable that narrows the tab at index 3 of the host's tab widget to a fifth of its current
 * width.
 */
package de.telmezo.androidapp.frontend;

import android.util.Log;
import android.widget.FrameLayout;

class TabWidthAdjuster implements Runnable {

	final MainTabHost tabHost;

	TabWidthAdjuster(MainTabHost mainTabHost) {
        this.tabHost = mainTabHost;
	}

	@Override
	public void run() {

	        /*
             Shrink the tab at index 3 to a fifth of its width.
             */
            FrameLayout notepadTab = (FrameLayout) tabHost.tabHost.getTabWidget().getChildTabViewAt(3);
            int tabWidth = notepadTab.getWidth();
            Log.d(MainTabHost.logTag, "tabWidth: " + tabWidth);
            // getWidth() is 0 before the tab is laid out, so this must run after layout. Example:
            // a 400 px tab becomes 80.
            notepadTab.getLayoutParams().width = (int) (tabWidth * 0.2f);
            Log.d(MainTabHost.logTag, "Setting Width " + tabWidth + " to: " + (tabWidth * 0.2f) + " for " + notepadTab);
	}

}
