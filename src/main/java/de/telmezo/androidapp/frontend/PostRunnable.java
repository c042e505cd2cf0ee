/*
 * Widens the notepad's scan button touch area by 20 pixels on each side through a TouchDelegate on
 * its parent layout.
 */
package de.telmezo.androidapp.frontend;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.widget.RelativeLayout;

class PostRunnable implements Runnable {
	final Notepad notepad;
	
	PostRunnable(Notepad notepad) {
		this.notepad = notepad;
	}
	
	@Override
	public void run() {
		// Enlarge the area for "clicking"
		final Rect r = new Rect();
		// getHitRect gives the button's bounds in its parent's coordinates, which is what the
		// parent's TouchDelegate expects.
		notepad.scanButton.getHitRect(r);
		// A button spanning 100,100 to 140,140 gets a touch area from 80,80 to 160,160.
		final Rect bigRect = new Rect(r.left - 20, r.top - 20, r.right + 20, r.bottom + 20);
		final TouchDelegate td = new TouchDelegate(bigRect, notepad.scanButton);

		((RelativeLayout) notepad.scanButton.getParent()).setTouchDelegate(td);
	}

}
