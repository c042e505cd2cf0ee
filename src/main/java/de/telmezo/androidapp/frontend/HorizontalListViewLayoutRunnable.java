/*
 * Runnable whose only effect, when run, is to request a new layout of the given horizontal list.
 */
package de.telmezo.androidapp.frontend;

class HorizontalListViewLayoutRunnable implements Runnable {

	final HorizontalListView listView;

	HorizontalListViewLayoutRunnable(HorizontalListView horizontalListView) {
        this.listView = horizontalListView;
	}

	@Override
	public void run() {
		listView.requestLayout();
	}

}
