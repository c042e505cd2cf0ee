/*
 * Reacts to adapter notifications for a HorizontalListView. A change marks the list's data as
 * changed under the list's lock, and an invalidation resets the list. Both then redraw and
 * relayout it.
 */
package de.telmezo.androidapp.frontend;

import android.database.DataSetObserver;

class HorizontalListViewDataObserver extends DataSetObserver {

	final HorizontalListView listView;

	HorizontalListViewDataObserver(HorizontalListView horizontalListView) {
        this.listView = horizontalListView;
	}

	@Override
    public void onChanged() {
		synchronized(listView)
		{
			listView.dataChanged = true;
		}
		listView.invalidate();
		listView.requestLayout();
	}

	@Override
    public void onInvalidated() {
		listView.reset();
		listView.invalidate();
		listView.requestLayout();
	}

}
