/*
 * Shows adapter items side by side and scrolls them horizontally, creating only the children that
 * reach into view. Each layout pass turns the wanted scroll position into a shift dx = currentX -
 * scrollOffset. It then drops the children pushed fully out, adds new ones from the adapter at
 * either end, and places all of them starting at displayOffset. leftViewIndex and rightViewIndex
 * bound the adapter range of the attached children. Touches go to a GestureDetector whose fling
 * starts the Scroller, and layout reposts itself until the Scroller finishes.
 */
package de.telmezo.androidapp.frontend;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its children out side by side and scrolls horizontally; used for the
 * Bestseller gallery.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	ListAdapter adapter;
	/** Set by the data observer; the next layout starts over. */
	boolean dataChanged = false;
	/** The scroll position that the next layout moves to. */
	int scrollOffset;
	/** Adapter index of the item left of the first child. */
	int leftViewIndex = -1;
	OnItemClickListener itemClickListener;
	OnItemSelectedListener itemSelectedListener;

	/**
	 * Adapter index of the next item to add on the right; the children hold indexes leftViewIndex
	 * + 1 to rightViewIndex - 1.
	 */
	private int rightViewIndex = 0;
	/**
	 * Scroll position the current children are laid out for; onLayout compares it with
	 * scrollOffset to get the shift.
	 */
	private int currentX;
	/**
	 * Largest scroll position; it stays Integer.MAX_VALUE, so no right clamp applies, until
	 * fillList has added the last item.
	 */
	private int maxX = Integer.MAX_VALUE;
	/** Left edge of the first child relative to the left edge of this view. */
	private int displayOffset = 0;
	/**
	 * Position asked for by setSelection, or -1 when none is waiting.
	 */
	private int pendingSelection = -1;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * Views taken out at either end, given back to adapter.getView for reuse.
	 */
	private final LinkedList<View> removedViews = new LinkedList<View>();
	private final DataSetObserver dataObserver = new HorizontalListViewDataObserver(this);

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new HorizontalListViewGestureListener(this));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = newAdapter;
		adapter.registerDataSetObserver(dataObserver);
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at the position is the first one shown.
	 */
	@Override
	public void setSelection(int position) {
		pendingSelection = position;
		requestLayout();
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	/**
	 * Drops every child and all scroll state, so the next layout starts again at the first item.
	 */
	synchronized void reset() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		scrollOffset = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// reset sets scrollOffset to 0, so the old position is saved first and restored, keeping
		// the list where it was after a data change.
		if (dataChanged) {
			int oldX = currentX;
			reset();
			scrollOffset = oldX;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset()) {
			scrollOffset = scroller.getCurrX();
		}
		// The offset is the item's position times the first child's width; with no child yet the
		// selection waits, and the repost below tries again.
		if (pendingSelection >= 0 && getChildCount() > 0) {
			scrollOffset = pendingSelection * getChildAt(0).getMeasuredWidth();
			pendingSelection = -1;
		}
		// Keeps scrollOffset within 0 to maxX and stops a fling at either end.
		if (scrollOffset <= 0) {
			scrollOffset = 0;
			scroller.forceFinished(true);
		}
		if (scrollOffset >= maxX) {
			scrollOffset = maxX;
			scroller.forceFinished(true);
		}

		// dx is negative when scrolling right: going from 0 to 350 gives dx -350.
		int dx = currentX - scrollOffset;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = scrollOffset;

		// Another layout runs while a fling moves or a selection waits.
		if (!scroller.isFinished() || pendingSelection >= 0) {
			post(new HorizontalListViewLayoutRunnable(this));
		}
	}

	private void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, params.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST), 0, params.height));
	}

	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		// Example: width 720 and three items of 300 pixels, from the start: the edges become 300,
		// 600 and 900, and at the last item maxX = max(0, 0 + 900 - 720) = 180.
		while (edge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			child = adapter.getView(rightViewIndex, removedViews.poll(), this);
			addAndMeasureChild(child, -1);
			edge += child.getMeasuredWidth();
			// The last item reached: the list can scroll no further than its right edge.
			if (rightViewIndex == adapter.getCount() - 1) {
				maxX = Math.max(0, currentX + edge - getWidth());
			}
			rightViewIndex++;
		}

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		// Items are added on the left while the first child's left edge, after the shift, lies
		// inside the view; displayOffset moves left by each added width.
		while (edge + dx > 0 && leftViewIndex >= 0) {
			child = adapter.getView(leftViewIndex, removedViews.poll(), this);
			addAndMeasureChild(child, 0);
			edge -= child.getMeasuredWidth();
			leftViewIndex--;
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// With dx -350, a first child ending at 300 would end at -50, so it goes; displayOffset
		// grows by 300 and leftViewIndex moves from -1 to 0.
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			removedViews.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removedViews.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			// Continuing the example, displayOffset 300 plus dx -350 gives -50, so the remaining
			// first child starts 50 pixels left of the view.
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first; the gesture detector sees every event as well, and either
		// one handling it counts.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}

	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (this) {
			// Velocity is negated because a swipe to the left, with negative velocityX, must
			// increase the scroll position; the fling stays within 0 to maxX.
			scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	boolean onDown(MotionEvent e) {
		// A touch stops a running fling.
		scroller.forceFinished(true);
		return true;
	}
}
