/*
 * Base list adapter for the settings dialogs: rows are single-choice text items, and subclasses
 * supply only which index is marked.
 */
package com.ixvodor.netspeedindicator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * The rows of a settings dialog: each name, with a mark on the selected one. The mark follows
 * selectedItem(), the settings screen's static field, which a tap changes before it calls
 * notifyDataSetChanged.
 */
public abstract class SelectableItemsAdapter extends BaseAdapter {
    private final Context context;
    private final String[] names;

    SelectableItemsAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    abstract int selectedItem();

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they stay stable only while names is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one, and otherwise inflates the platform
        // single-choice layout, whose root is a CheckedTextView.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        // Names are trimmed for display, while getItem returns them untrimmed.
        row.setText(names[position].trim());
        row.setChecked(position == selectedItem());
        return row;
    }
}
