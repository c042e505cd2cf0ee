/*
 * Keeps a FilterItem's set flag equal to its row checkbox: each check change writes isChecked into
 * the item bound when this listener was created.
 */
package de.telmezo.androidapp.frontend;

import android.util.Log;
import android.widget.CompoundButton;

import de.telmezo.androidapp.api.FilterItem;

class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {

    final FilterSetAdapter adapter;
    final int position;
    /**
     * Bound at construction, so a reused row needs a new listener before it updates its new item.
     */
    final FilterItem item;

    FilterCheckListener(FilterSetAdapter adapter, int position, FilterItem fi) {
        this.adapter = adapter;
        this.position = position;
        this.item = fi;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("MarketsFilterListAdapter", "onCheckedChanged(): position: " + position + " Item: " + item.getName());
        if (isChecked) {
            item.setSet(true);
        } else {
            item.setSet(false);
        }
    }

}
