/*
 * Array adapter that builds each row once and keeps it for the adapter's lifetime, labelled and
 * tagged with the item's toString().
 */
package de.telmezo.androidapp.frontend;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.telmezo.androidapp.R;

import java.util.ArrayList;

public class RecipeCategoryListAdapter2<T> extends ArrayAdapter<T> {

    private Context context;
    /**
     * Row cache indexed by position; null marks a position whose row is not built yet.
     */
    private ArrayList<View> rowViews;

    public RecipeCategoryListAdapter2(Context context, T[] objects) {
        super(context, 0, objects);
        rowViews = new ArrayList<View>();
        this.context = context;
        Log.d("ExtendedArrayListAdapter", "created.");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout rowView = null;
        // convertView is ignored. A position's row is inflated only on its first request, and
        // later calls return the stored row unchanged.
        if (rowViews.size() <= position || rowViews.get(position) == null) {
            rowView = (RelativeLayout) RelativeLayout.inflate(context,
                    R.layout.recipe_category_list_row, null);
            rowView.setTag(getItem(position).toString());

            TextView v = (TextView) rowView
                    .findViewById(R.id.tv_recipe_category);
            v.setText(getItem(position).toString());
            // Positions may be requested out of order, so the list is padded up to this position.
            while (rowViews.size() <= position) {
                // Example: if position 3 is asked for first on an empty list, three nulls fill
                // positions 0 to 2, then set stores the row at 3.
                rowViews.add(null);
            }
            rowViews.set(position, rowView);
        }
        return rowViews.get(position);
    }
}
