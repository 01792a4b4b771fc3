/*
 * Joins several adapters into one ListView adapter. Each section takes one header row plus its
 * adapter's count, and a position is reduced by each section's length until it falls inside one
 * section. getItem, getItemViewType and getView each repeat this walk. View types are numbered
 * with 0 for headers and each section's own types shifted past those of the sections before it, so
 * the ListView hands a recycled view only to a row of the same kind.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrivio.stayconnected.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of sections, each a header row followed by the rows of its own adapter. Header
 * rows are not clickable; getItem gives the section adapter's item for the other rows.
 */
public class SeparatedListAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;

    private final LayoutInflater mInflater;
    private final List<String> mHeaders = new ArrayList<>();
    private final List<Adapter> mSections = new ArrayList<>();

    public SeparatedListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addSection(String header, Adapter adapter) {
        mHeaders.add(header);
        mSections.add(adapter);
    }

    @Override
    public int getCount() {
        int count = 0;
        // Adds one for each section's header, even when that section has no items.
        for (Adapter section : mSections) count += section.getCount() + 1;
        return count;
    }

    /**
     * Returns the header text for a header row, else the item of the section's adapter.
     */
    @Override
    public Object getItem(int position) {
        // Example with sections of 2 and 3 items: position 0 is the first header, 1 and 2 are its
        // items, 3 is the second header, and 4 is item 0 of the second section.
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            if (position == 0) return mHeaders.get(i);
            if (position <= section.getCount()) return section.getItem(position - 1);
            position -= section.getCount() + 1;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (Adapter section : mSections) count += section.getViewTypeCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: if the first section has 2 types, they become 1 and 2, and the next section's
        // types start at 3.
        int typeOffset = TYPE_HEADER + 1;
        for (Adapter section : mSections) {
            if (position == 0) return TYPE_HEADER;
            if (position <= section.getCount()) return typeOffset + section.getItemViewType(position - 1);
            position -= section.getCount() + 1;
            typeOffset += section.getViewTypeCount();
        }
        // Positions past the end get IGNORE_ITEM_VIEW_TYPE, so their views are not recycled.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled, so they do not respond to clicks.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            if (position == 0) {
                // A convert view that reaches this point has the header type, so it already
                // contains list_header_title.
                if (convertView == null) convertView = mInflater.inflate(R.layout.list_header, parent, false);
                ((TextView) convertView.findViewById(R.id.list_header_title)).setText(mHeaders.get(i));
                return convertView;
            }
            if (position <= section.getCount()) return section.getView(position - 1, convertView, parent);
            position -= section.getCount() + 1;
        }
        return null;
    }
}
