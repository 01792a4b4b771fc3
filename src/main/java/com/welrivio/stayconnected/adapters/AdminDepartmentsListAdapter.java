/*
 * ArrayAdapter that shows each admin department's name in a single text row. getView reuses a
 * recycled row when one is given and caches its TextView in a ViewHolder stored as the row's tag,
 * so findViewById runs once per inflated row.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.AdminDepartment;

public class AdminDepartmentsListAdapter extends ArrayAdapter<AdminDepartment> {
    private Context mContext;

    public AdminDepartmentsListAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.admindepartments_list_item, null);
        }

        AdminDepartment item = getItem(position);
        ViewHolder holder = ViewHolder.getViewHolder(convertView);
        holder.setValues(item);

        return convertView;
    }

    private static class ViewHolder {
        public TextView Title;

        public static ViewHolder getViewHolder(View layout) {
            // The holder is built only on a row's first bind; later binds of the same recycled row
            // get the cached holder from its tag.
            if(layout.getTag() == null) {
                ViewHolder holder = new ViewHolder();

                holder.Title = (TextView) layout.findViewById(R.id.title);

                layout.setTag(holder);
            }

            return (ViewHolder) layout.getTag();
        }

        public void setValues(AdminDepartment item) {
            Title.setText(item.getName());
        }
    }

}
