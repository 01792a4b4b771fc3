/*
 * ArrayAdapter that shows school closings, one row per closing, with the school name as title and
 * the formatted affected date beneath. Rows are recycled and their two TextViews are cached in a
 * ViewHolder kept in the row's tag.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.SchoolClosing;

import java.net.URISyntaxException;

public class ClosingsListAdapter extends ArrayAdapter<SchoolClosing> {
    private Context mContext;

    public ClosingsListAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.closings_list_item, null);
        }

        SchoolClosing item = getItem(position);

        // When setValues throws URISyntaxException, the stack trace is printed and the row is
        // returned with whatever text was set before the failure.
        try {
            ViewHolder holder = ViewHolder.getViewHolder(convertView);
            holder.setValues(item);
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView Title;
        public TextView SubTitle;

        public static ViewHolder getViewHolder(View layout) {
            if(layout.getTag() == null) {
                ViewHolder holder = new ViewHolder();

                holder.Title = (TextView) layout.findViewById(R.id.title);
                holder.SubTitle = (TextView) layout.findViewById(R.id.subTitle);

                layout.setTag(holder);
            }

            return (ViewHolder) layout.getTag();
        }

        public void setValues(SchoolClosing item) throws URISyntaxException {
            String schoolName = item.getSchoolName();

            if(schoolName == null) {
                // A null school name is shown as this fixed label instead of an empty title.
                schoolName = "All Buildings Affected";
            }

            Title.setText(schoolName);
            SubTitle.setText(Common.formatDate(item.getAffectedDate()));
        }
    }

}
