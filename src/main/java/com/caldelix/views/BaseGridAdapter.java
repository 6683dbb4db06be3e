// Base adapter of a DynamicGridView: holds the grid's items; subclasses supply getView.
package com.caldelix.views;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Base adapter of a DynamicGridView: holds the grid's items; subclasses supply getView. */
public abstract class BaseGridAdapter extends BaseAdapter {

    private final ArrayList<Object> items = new ArrayList<Object>();

    /** columnCount is the grid's column count; the grid itself sets its columns from the layout. */
    public BaseGridAdapter(Context context, List<?> items, int columnCount) {
        // The list is copied, so later changes to the caller's list do not show in the grid.
        // context and columnCount are not kept.
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    /** Appends an item to the end of the grid. */
    public void addItem(Object item) {
        items.add(item);
        notifyDataSetChanged();
    }
}
