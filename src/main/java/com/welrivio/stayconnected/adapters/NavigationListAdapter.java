/*
 * Adapts a flat list of navigation items. getView inflates navigation_list_item only when no view
 * is passed in, and otherwise reuses the given view. ViewHolder caches the row's child views in
 * the view's tag. setValues then writes the title, the subtitle and the item type's icon resource.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.NavigationItem;

public class NavigationListAdapter extends ArrayAdapter<NavigationItem> {
    private Context mContext;

    public NavigationListAdapter(Context context) {
        // The resource id is 0 because getView inflates the rows itself.
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the row. The list adds the row itself.
            v = vi.inflate(R.layout.navigation_list_item, parent, false);
        }

        NavigationItem item = getItem(position);
        ViewHolder holder = ViewHolder.getViewHolder(v);
        holder.setValues(item);
        return v;
    }

	private static class ViewHolder {
        public TextView Title;
        public TextView SubTitle;
        public ImageView Icon;

		/**
		 * The holder is built only when the tag is empty, so the findViewById lookups run once per
		 * row view. Later calls cast and return the cached tag, so nothing else may store a
		 * different object there.
		 */
		public static ViewHolder getViewHolder(View v) {
            if (v.getTag() == null) {
                ViewHolder result = new ViewHolder();
                result.Title = v.findViewById(R.id.title);
                result.SubTitle = v.findViewById(R.id.subTitle);
                result.Icon = v.findViewById(R.id.icon);
                v.setTag(result);
            }

		    return (ViewHolder)v.getTag();
        }

        public void setValues(NavigationItem item) {
            Title.setText(item.getTitle());
            SubTitle.setText(item.getSubTitle());
            // A blank subtitle is hidden, and a non-blank one is made visible again on a reused
            // row.
            SubTitle.setVisibility(item.getSubTitle().trim().length() == 0 ? View.GONE : View.VISIBLE);
            // The icon is a local drawable resource taken from the item's type, so no image
            // loading is involved.
            Icon.setImageResource(item.getType().IconResourceId);
        }
	}
}
