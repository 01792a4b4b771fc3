/*
 * FilterableAdapter of districts, each shown with name, state and a 72x72 center-cropped logo
 * loaded by Picasso. The filter hooks lower-case the query once in prepareFilter. passesFilter
 * then checks it as a substring of the district's name and state joined by a space. When these
 * hooks are called is decided by FilterableAdapter.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.District;
import com.squareup.picasso.Picasso;

public class DistrictListAdapter extends FilterableAdapter<District, String> {
    private Context mContext;

    public DistrictListAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.districts_list_item, null);
        }

        District item = getItem(position);
        ViewHolder holder = ViewHolder.getViewHolder(convertView);
        holder.setValues(item);

        return convertView;
    }

    @Override
    protected String prepareFilter(CharSequence charSequence) {
        // A null query stays null rather than becoming an empty string.
        String filter = charSequence == null ? null : charSequence.toString().toLowerCase();
        return filter;
    }

    @Override
    protected boolean passesFilter(District district, String filter) {
        // Example: name "Oak Valley" and state "OH" give "oak valley oh", so the queries "valley
        // oh" and "y o" both match, but "valleyoh" does not.
        String searchText = (district.getName() + " " + district.getState()).toLowerCase();
        return searchText.contains(filter);
    }

    private static class ViewHolder {
        public TextView State;
        public TextView Name;
        public ImageView Logo;

        public static ViewHolder getViewHolder(View layout) {
            if(layout.getTag() == null) {
                ViewHolder holder = new ViewHolder();

                holder.State = (TextView) layout.findViewById(R.id.state);
                holder.Name = (TextView) layout.findViewById(R.id.name);
                holder.Logo = (ImageView) layout.findViewById(R.id.logo);

                layout.setTag(holder);
            }

            return (ViewHolder) layout.getTag();
        }

        public void setValues(District item) {
            State.setText(item.getState());
            Name.setText(item.getName());

            // The placeholder is shown while the logo loads, so a recycled row does not keep the
            // previous district's logo; the same image is used on failure.
            Picasso
                .get()
                .load(item.getLogoUrl())
                .resize(72, 72)
                .centerCrop()
                .error(R.drawable.news_placeholder)
                .placeholder(R.drawable.news_placeholder)
                .into(Logo);
        }
    }
}
