/*
 * ArrayAdapter of events, where each row shows the event name, a colored marker, a date-time line
 * with an optional location, and optionally the list of schools. The selected district is read
 * once in the constructor and passed to every bind; its show-schools setting decides whether the
 * school list appears. setValues fills a missing time or end date with a default before handing
 * them to Common.formatEventDateTime.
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
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.EventData;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class EventsListAdapter extends ArrayAdapter<EventData> {
    private Context mContext;
    private LayoutInflater mInflater;
    private District mDistrict;


    public EventsListAdapter(Context context) {
        super(context, 0);
        mContext = context;
        // Read once here, so a district selected later does not reach rows bound by this adapter.
        mDistrict = Common.getSelectedDistrict();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.events_list_item, null);
        }

        EventData item = getItem(position);
        ViewHolder holder = ViewHolder.getViewHolder(convertView);
        holder.setValues(item, mDistrict);

        return convertView;
    }

    private static class ViewHolder {
        public TextView Title;
        public TextView SubTitle;
        public TextView Schools;
        public View EventColor;

        public static ViewHolder getViewHolder(View layout) {
            if(layout.getTag() == null) {
                ViewHolder holder = new ViewHolder();

                holder.Title = (TextView) layout.findViewById(R.id.title);
                holder.SubTitle = (TextView) layout.findViewById(R.id.subTitle);
                holder.EventColor = layout.findViewById(R.id.event_color);
                holder.Schools = (TextView)layout.findViewById(R.id.school_list);

                layout.setTag(holder);
            }

            return (ViewHolder) layout.getTag();
        }

        public void setValues(EventData item, District district) {
            Title.setText(item.getEventName());

            LocalDate startDate;
            LocalDate endDate;

            LocalTime startTime;
            LocalTime endTime;

            boolean hasEndDate = item.getEndDate() != null;
            boolean hasEndTime = item.getEndTime() != null;
            boolean hasStartTime = item.getStartTime() != null;


            // A missing start or end time becomes midnight, so an event with no times reaches
            // formatEventDateTime as 00:00 to 00:00.
            if(hasStartTime) {
                startTime = item.getStartTime().toLocalTime();
            } else {
                startTime = LocalTime.MIDNIGHT;
            }

            if(hasEndTime) {
                endTime = item.getEndTime().toLocalTime();
            } else {
                endTime = LocalTime.MIDNIGHT;
            }

            // The start date is always read, while the end date may be null; in that case it
            // equals the start date, making a one-day range.
            startDate = item.getStartDate().toLocalDate();

            if(hasEndDate) {
                endDate = item.getEndDate().toLocalDate();
            } else {
                endDate = startDate;
            }

            String location = null;

            if(item.getLocationName() != null) {
                location = item.getLocationName();
            }

            String color = item.getColor();

            // Color.parseColor throws IllegalArgumentException for strings it does not recognise;
            // the marker then turns gray, as it does when no color is given.
            if(color != null) {
                try {
                    EventColor.setBackgroundColor(Color.parseColor(color));
                } catch(Exception ex) {
                    ex.printStackTrace();
                    EventColor.setBackgroundColor(Color.GRAY);
                }

            } else {
                EventColor.setBackgroundColor(Color.GRAY);
            }

            String dateText = Common.formatEventDateTime(startDate, endDate, startTime, endTime);

            // A null, empty or whitespace-only location adds nothing; otherwise the line becomes
            // the date text, then " : ", then the location.
            if((location != null) && (location.trim().length() > 0)) {
               dateText += " : " + location;
            }

            SubTitle.setText(dateText);


            String schoolsList = item.getSchoolsList();

            // The school list is shown only when the district enables it and the list has
            // non-whitespace text; otherwise it is set to GONE, so a recycled row drops its
            // earlier list.
            if(district.getShowSchoolsOnEvents() && !Common.isNullOrWhitespace(schoolsList)) {

                Schools.setVisibility(View.VISIBLE);
                Schools.setText(schoolsList);

            } else {
                Schools.setVisibility(View.GONE);
            }
        }
    }
}
