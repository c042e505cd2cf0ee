/*
 * Turns a horizontal fling into a step to the previous or next item through the supplied
 * OnGestureSupporter. Every other gesture callback only logs and returns false, so it does not
 * consume the event.
 */
package de.telmezo.androidapp.frontend;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listens for fling events to go to the previous or the next item.
 * All other gestures are only logged.
 */
public class DetailViewGestureListener extends GestureDetector.SimpleOnGestureListener {
	/**
	 * A fling must cover more than this many pixels along x between its down and up events.
	 */
	private final int minDistance = 150;
	/**
	 * Minimum absolute horizontal fling speed, in the pixels per second that GestureDetector
	 * reports.
	 */
	private final int minVelocity = 100;
	private OnGestureSupporter supporter;

	public DetailViewGestureListener(OnGestureSupporter supporter) {
		this.supporter = supporter;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.v("DetailViewGestureListener", e.toString());
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.v("DetailViewGestureListener", "Fling: " + velocityX);
		// Only works for a translation in x-direction
		if ((e2 != null & e1 != null) && Math.abs(velocityX) > minVelocity) {
			Log.d("DetailViewGestureListener", e2 + " - " + e1 + " " + e2.getClass() + " " + e2.getPointerCount());
			// Example: down at x=400 and up at x=200 gives 200 > 150. A negative velocityX (finger
			// moving left) then calls goNext, and a positive one calls goPrevious.
			if (Math.abs(e2.getX() - e1.getX()) > minDistance) {
				if (velocityX > 0)
					supporter.goPrevious(null);
				else
					supporter.goNext(null);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.v("DetailViewGestureListener", e.toString());
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.v("DetailViewGestureListener", "Scroll: " + distanceX);

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.v("DetailViewGestureListener", e.toString());

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.v("DetailViewGestureListener", e.toString());
		return false;
	}
}
