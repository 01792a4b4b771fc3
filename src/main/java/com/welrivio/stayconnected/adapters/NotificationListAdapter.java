/*
 * Shows notifications as rows holding a short message and the time sent. A ViewHolder is cached in
 * each row view's tag so the views are looked up once per row. Titles are blue or black depending
 * on whether Common reports the notification's id as read.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.Notification;

public class NotificationListAdapter extends ArrayAdapter<Notification> {
	private Context mContext;
	
	public NotificationListAdapter(Context context) {
		super(context, 0);
		mContext = context;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.notification_list_item, null);
		}

		Notification notification = getItem(position);
		ViewHolder holder = ViewHolder.getViewHolder(v);
		holder.setValues(notification);
		return v;
	}

	private static class ViewHolder {
        public TextView Title;
        public TextView Date;

		public static ViewHolder getViewHolder(View v) {
            // The two TextViews are looked up only when the tag is empty. After that the cached
            // holder is returned.
            if (v.getTag() == null) {
                ViewHolder result = new ViewHolder();
                result.Title = v.findViewById(R.id.title);
                result.Date = v.findViewById(R.id.date);
                v.setTag(result);
            }

		    return (ViewHolder)v.getTag();
        }

        public void setValues(Notification notification) {
            Title.setText(notification.getMessageShort());
            // sentOn is handed to Common to convert from UTC to local time and format it.
            Date.setText(Common.formatDateTimeToLocalFromUtc(notification.getSentOn()));
			// The read flag is looked up by id on every bind, so a change to it shows the next
			// time this row is bound.
			Title.setTextColor(Common.getNotificationRead(notification.getId()) ? Color.BLACK : Color.BLUE);
        }
	}
}
