/*
 * Keeps a master list of every item added, so that filtering always starts from the full set,
 * while the ArrayAdapter's own list holds only the items that pass. addAll records items in the
 * master list and hands on either all of them or, once a filter result has been published, only
 * those that match the last constraint; clear empties both lists. The Filter copies the master
 * list under its lock in performFiltering and replaces the shown list in publishResults, which
 * also stores the constraint that later addAll calls use.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An ArrayAdapter that keeps the full list of items and shows those that pass the current filter.
 * Subclasses turn the constraint into a search value once (prepareFilter) and test each item
 * against it (passesFilter).
 */
public abstract class FilterableAdapter<T, S> extends ArrayAdapter<T> {
    private final List<T> mAllItems = new ArrayList<>();
    /**
     * Null until the first filter result is published. After that, addAll tests new items against
     * it so that the shown list stays in line with the search.
     */
    private CharSequence mConstraint;
    private Filter mFilter;

    public FilterableAdapter(Context context, int resource) {
        super(context, resource);
    }

    protected abstract S prepareFilter(CharSequence constraint);

    protected abstract boolean passesFilter(T item, S filter);

    @Override
    public void clear() {
        // The lock is needed because performFiltering reads mAllItems on the filter's worker
        // thread while clear and addAll run on the caller's thread.
        synchronized (mAllItems) {
            mAllItems.clear();
        }
        super.clear();
    }

    @Override
    public void addAll(Collection<? extends T> items) {
        synchronized (mAllItems) {
            mAllItems.addAll(items);
        }
        // Only the shown list is changed here; the unfiltered items are already in mAllItems.
        super.addAll(mConstraint == null ? items : filterItems(items, mConstraint));
    }

    @Override
    public void addAll(T... items) {
        addAll(Arrays.asList(items));
    }

    private List<T> filterItems(Collection<? extends T> items, CharSequence constraint) {
        // prepareFilter runs once for each call, not once for each item.
        S search = prepareFilter(constraint);
        List<T> passed = new ArrayList<>();

        for (T item : items) {
            if (passesFilter(item, search)) passed.add(item);
        }

        return passed;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> items;
                    synchronized (mAllItems) {
                        // The copy is taken under the lock so that the filtering loop never walks
                        // a list that addAll or clear may be changing meanwhile.
                        items = new ArrayList<>(mAllItems);
                    }

                    FilterResults results = new FilterResults();
                    results.values = filterItems(items, constraint);
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mConstraint = constraint;
                    // The ArrayAdapter methods are called directly, because this class's own clear
                    // and addAll would also empty or grow the master list.
                    FilterableAdapter.super.clear();
                    FilterableAdapter.super.addAll((List<T>) results.values);
                }
            };
        }

        return mFilter;
    }
}
