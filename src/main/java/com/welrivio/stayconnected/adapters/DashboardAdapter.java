/*
 * RecyclerView adapter that shows navigation items as a grid of icon-and-title tiles and reports
 * taps through OnItemClickedListener. onBindViewHolder writes the title, stores the bound position
 * in the holder and loads the icon with Picasso. The click listener attached in each holder's
 * constructor later reads that stored position to look up the item in mItems. update changes that
 * list in place and then refreshes the grid.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.NavigationItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardViewHolder> {
    /**
     * The caller's list is kept by reference, so update's clear and addAll also change the list
     * the caller passed in.
     */
    private List<NavigationItem>mItems;
    private Context mContext;
    private OnItemClickedListener mItemClickedListener;



    public DashboardAdapter(Context context, List<NavigationItem> items) {
        mItems = items;
        mContext = context;
    }

    /**
     * Update the data set and notify the underlying observers
     */
    public void update(List<NavigationItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mItemClickedListener = listener;
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.dashboard_grid_item, viewGroup, false);
        return new DashboardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DashboardViewHolder dashboardHolder, int position) {
            NavigationItem item = mItems.get(position);
            dashboardHolder.txtItem.setText(item.getTitle());
            // The click handler reads this value, so a tap resolves to the item at the position
            // from the holder's latest bind.
            dashboardHolder.position = position;

        // error swaps in the chevron drawable when the icon cannot be loaded.
        Picasso
            .get()
            .load(item.getIcon())
            .error(R.drawable.ic_chevron_right_black_36dp)
            .into(dashboardHolder.imgItem);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class DashboardViewHolder extends RecyclerView.ViewHolder {
        ImageView imgItem;
        TextView txtItem;
        LinearLayout container;
        int position;

        public DashboardViewHolder(View v)  {
            super(v);

            imgItem = (ImageView)v.findViewById(R.id.icon);
            txtItem = (TextView)v.findViewById(R.id.text);
            container = (LinearLayout)v.findViewById(R.id.container);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a listener has been set.
                    if(mItemClickedListener != null) {
                        NavigationItem item = mItems.get(position);
                        mItemClickedListener.itemClicked(item);
                    }
                }
            });
        }
    }

    public interface OnItemClickedListener {
        void itemClicked(NavigationItem item);
    }
}
