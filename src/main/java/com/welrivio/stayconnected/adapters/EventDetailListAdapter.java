/*
 * ArrayAdapter of event detail rows, each with a title and a detail shown either as plain text or
 * as HTML in a WebViewFixed. Each row is inflated once, its views are cached in a ViewHolder in
 * the row's tag, and setValues picks the detail view from row.isHtml().
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.EventDetailRow;
import com.welrivio.stayconnected.views.WebViewFixed;

public class EventDetailListAdapter extends ArrayAdapter<EventDetailRow> {
    private LayoutInflater mInflater;

    public EventDetailListAdapter(Context context) {
        super(context, 0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.event_detail_row, null);
        }

        EventDetailRow item = getItem(position);
        ViewHolder holder = ViewHolder.getViewHolder(convertView);
        holder.setValues(item);

        return convertView;
    }

    private static class ViewHolder {
        TextView Title;
        TextView Detail;
        WebViewFixed DetailWebView;

        static ViewHolder getViewHolder(View layout) {
            if(layout.getTag() == null) {
                ViewHolder holder = new ViewHolder();

                holder.Title = (TextView)layout.findViewById(R.id.title);
                holder.Detail = (TextView)layout.findViewById(R.id.detail);
                holder.DetailWebView = (WebViewFixed)layout.findViewById(R.id.detailWebView);

                layout.setTag(holder);
            }

            return (ViewHolder) layout.getTag();
        }

        public void setValues(EventDetailRow row) {
            Title.setText(row.getTitle());
            // Both visibilities are set on every bind because a recycled row may last have shown
            // the other kind of detail.
            Detail.setVisibility(row.isHtml() ? View.GONE : View.VISIBLE);
            DetailWebView.setVisibility(row.isHtml() ? View.VISIBLE : View.GONE);

            if(row.isHtml()) {
                // The asset base URL lets the HTML refer to files in the app's assets folder by
                // relative path; the last argument is the history URL, built from the event id.
                DetailWebView.loadDataWithBaseURL("file:///android_asset/", row.getDetail().toString(), "text/html", "utf-8", "event/" + row.getEventId());
            } else {
                Detail.setText(row.getDetail());
            }
        }


    }
}
