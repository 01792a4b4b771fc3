/*
 * Generic expandable-list adapter that keeps group keys in a list and each group's children in a
 * map keyed by group, leaving layouts and binding to subclasses. replace copies a new map into
 * both structures and, from then on, lets isEmpty report true for an empty list; clear empties
 * both but leaves that flag set. getGroupView and getChildView inflate a row only when no recycled
 * view is given, then delegate to the abstract bind methods.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractExpandableListAdapter<T, U> extends BaseExpandableListAdapter {
    /**
     * Group order; the groupPosition values used by every position-based lookup are indexes into
     * this list.
     */
    private final List<T> mListDataHeader;
    private final Map<T, List<U>> mListData;

    protected final Context mContext;
    public final LayoutInflater mInflater;

    /**
     * False until the first replace, so before any data arrives isEmpty returns false and no empty
     * view is shown.
     */
    private boolean mShowEmptyText;

    public AbstractExpandableListAdapter(Context context) {
        mListDataHeader = new ArrayList<>();
        mListData = new HashMap<>();
        mShowEmptyText = false;

        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Remove all the current items and notify
     */
    public void clear() {
        mListDataHeader.clear();
        mListData.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null if the group key has no entry in the map.
     */
    public List<U> getChildren(int groupPosition) {
        T item = mListDataHeader.get(groupPosition);
        return mListData.get(item);
    }

    public List<U> getChildren(T item) {
        return mListData.get(item);
    }

    /**
     * Replace the current items with newly supplied items
     *
     * @param data A new instance of the data to show in the expandable list
     */
    public void replace(Map<T, List<U>> data) {
        mListDataHeader.clear();
        // Group order follows the iteration order of data's key set: a LinkedHashMap keeps
        // insertion order, while a HashMap gives no fixed order.
        mListDataHeader.addAll(data.keySet());

        mListData.clear();
        mListData.putAll(data);

        mShowEmptyText = true;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * @return True when mShowEmptyText is true and the base implementation returns true
     */
    @Override
    public boolean isEmpty() {
        return mShowEmptyText && super.isEmpty();
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws NullPointerException if a header has no list in the map; replace fills the keys
        // and the map from the same data, so they stay in step.
        return mListData.get(mListDataHeader.get(groupPosition)).size();
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    /**
     * @inheritDoc
     */
    @Override
    public U getChild(int groupPosition, int childPosition) {
        return mListData.get(mListDataHeader.get(groupPosition)).get(childPosition);
    }

    /**
     * @inheritDoc
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the child's hashCode, so equal children share an id and stable ids hold
        // only while those hash codes do not change.
        return getChild(groupPosition, childPosition).hashCode();
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * @inheritDoc
     */
    @Override
    public T getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    /**
     * @inheritDoc
     */
    @Override
    public long getGroupId(int groupPosition) {
        T item = mListDataHeader.get(groupPosition);
        return item.hashCode();
    }

    /**
     * @inheritDoc
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Inflated with a null parent, so the layout's root layout parameters are not applied.
            convertView = mInflater.inflate(getGroupLayout(), null);
        }

        T item = getGroup(groupPosition);
        bindGroupView(convertView, item, groupPosition, isExpanded);
        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = mInflater.inflate(getChildLayout(), null);
        }

        U item = getChild(groupPosition, childPosition);
        bindChildView(convertView, item, groupPosition, childPosition);
        return convertView;
    }

    public abstract int getGroupLayout();
    public abstract void bindGroupView(View view, T item, int groupPosition, boolean isExpanded);

    public abstract int getChildLayout();
    public abstract void bindChildView(View view, U item, int groupPosition, int childPosition);
}
