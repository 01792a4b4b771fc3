/*
 * Fills a staff detail list with one row per StaffDetailItem, reusing recycled row views and
 * caching their child views in a holder stored on the row's tag. Each row shows either a web view
 * or a text view, chosen by the item's type. Profile items are wrapped in a small HTML page that
 * uses a bundled stylesheet and resolves relative links against the website base URL. Other items
 * get a type-specific left icon and plain text, and site-relative link values are made absolute
 * first.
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
import com.welrivio.stayconnected.data.StaffDetailItem;
import com.welrivio.stayconnected.views.WebViewFixed;

public class StaffDetailListAdapter extends ArrayAdapter<StaffDetailItem> {

    private Context mContext;

    public StaffDetailListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout instead of using
        // ArrayAdapter's default view creation.
        super(context, 0);

        mContext = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A null view means there is no recycled row to reuse, so a new one is inflated; otherwise
        // the old row is simply rebound.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.staff_detail_listview_item, null);
        }

        StaffDetailItem item = getItem(position);
        ViewHolder holder = ViewHolder.getViewHolder(view);

        holder.setValues(item);

        return view;
    }

    private static class ViewHolder {

        TextView Text1;
        WebViewFixed WebView;

        static ViewHolder getViewHolder(View view) {

            // Only a freshly inflated row lacks a tag, so the findViewById lookups run once per
            // row view rather than on every bind.
            if (view.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.Text1 = view.findViewById(R.id.text1);
                holder.WebView = view.findViewById(R.id.webView);
                view.setTag(holder);
            }

            return (ViewHolder) view.getTag();
        }

        public void setValues(StaffDetailItem item) {

            if (item.getType() == StaffDetailItem.StaffDetailItemType.PROFILE) {

                // Both children are toggled on every bind because a recycled row may last have
                // shown the other item type.
                WebView.setVisibility(View.VISIBLE);
                Text1.setVisibility(View.GONE);

                // The base element makes relative links and images in the profile HTML resolve
                // against the site root, for example the base URL followed by "/".
                String header = String.format("<html><head><link rel='stylesheet' type='text/css' href='file:///android_asset/news.css' /><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /><base href=\"%s\"></head><body><div>",
                        Common.getBaseWebsiteUrl() + "/");

                String html = header + item.getValue() + "</div></body></html>";

                try {
                    // The asset base URL lets the stylesheet link under android_asset load, and
                    // the final argument is the history URL recorded for this content.
                    WebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "staff-profile/1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                WebView.setVisibility(View.GONE);
                Text1.setVisibility(View.VISIBLE);

                // The icon comes from the item's type; the zeros leave the top, right and bottom
                // drawables empty.
                Text1.setCompoundDrawablesWithIntrinsicBounds(item.getType().drawableResourceId, 0, 0, 0);
                String value = item.getValue();

                // Only LINK values that start with "/" are prefixed, so "/staff" becomes the base
                // URL plus "/staff" while absolute URLs are shown unchanged.
                if (item.getType() == StaffDetailItem.StaffDetailItemType.LINK && value.startsWith("/")) {
                    value = Common.getBaseWebsiteUrl() + value;
                }

                Text1.setText(value);
            }
        }

    }
}
