/*
 * Routes gestures over a HorizontalListView back into it. Down and fling go to the list's own
 * handlers, and scrolls move its scroll offset and ask for a layout. Confirmed taps are hit-tested
 * against its visible children to fire the item listeners.
 */
package de.telmezo.androidapp.frontend;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class HorizontalListViewGestureListener extends GestureDetector.SimpleOnGestureListener {

	final HorizontalListView listView;

	HorizontalListViewGestureListener(HorizontalListView horizontalListView) {
		this.listView = horizontalListView;
	}

	@Override
    public boolean onDown(MotionEvent e) {
		return listView.onDown(e);
	}

	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return listView.onFling(e1, e2, velocityX,
				velocityY);
	}

	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		synchronized(listView)
		{
			// distanceX is the x distance since the previous scroll callback, positive when the
			// finger moves left. It is added under the same lock on the list that the data
			// observer takes.
			listView.scrollOffset += (int) distanceX;
		}
		listView.requestLayout();

		return true;
	}

	@Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			int left = child.getLeft();
			int right = child.getRight();

			Rect rect = new Rect();
			rect.set(left, child.getTop(), right, child.getBottom());
			if (rect.contains((int) e.getX(), (int) e.getY())) {
				if (listView.itemClickListener != null) {
					// The adapter position is leftViewIndex + 1 + i, so with leftViewIndex 4 a tap
					// on the first visible child (i = 0) reports position 5.
					listView.itemClickListener.onItemClick(listView, child,
							listView.leftViewIndex + 1 + i,
							listView.adapter.getItemId(listView.leftViewIndex + 1 + i));
				}
				if (listView.itemSelectedListener != null) {
					listView.itemSelectedListener.onItemSelected(listView, child,
							listView.leftViewIndex + 1 + i,
							listView.adapter.getItemId(listView.leftViewIndex + 1 + i));
				}
				break;
			}

		}
		return true;
	}

}
