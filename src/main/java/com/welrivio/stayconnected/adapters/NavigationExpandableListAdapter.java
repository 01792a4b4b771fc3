/*
 * Binds the rows of an expandable navigation list. Group rows use the layout from getGroupLayout
 * and children use the one from getChildLayout. A group header drawn by bindGroupView has one of
 * two looks. A header that carries a NavigationItem looks like a plain entry, with a white
 * background and its type's icon. A header without one gets an expand/collapse arrow and the
 * header colours. bindChildView fills each child with a title, an optional subtitle and an icon
 * that Picasso loads.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.NavHeader;
import com.welrivio.stayconnected.data.NavigationItem;
import com.squareup.picasso.Picasso;

public class NavigationExpandableListAdapter extends AbstractExpandableListAdapter<NavHeader, NavigationItem> {
    private Context mContext;

    public NavigationExpandableListAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void bindGroupView(View groupView, NavHeader header, int groupPosition, boolean isExpanded) {
        final TextView textView = groupView.findViewById(R.id.title);
        final ImageView imageView = groupView.findViewById((R.id.group_indicator));
        textView.setText(header.getTitle());

        // A non-null item means the header shows that item's type icon instead of an arrow. Both
        // branches set the image, background, text colour and tint. A view bound in one style and
        // then bound again in the other therefore carries nothing over.
        if(header.getItem() != null) {
            imageView.setImageResource(header.getItem().getType().IconResourceId);
            groupView.setBackgroundResource(android.R.color.white);
            textView.setTextColor(Color.DKGRAY);
            imageView.setColorFilter(Color.BLACK);
        }
        else {
            // The arrow points up while the group is expanded and down while it is collapsed.
            imageView.setImageResource(isExpanded ? R.drawable.ic_keyboard_arrow_up_black_24dp : R.drawable.ic_keyboard_arrow_down_black_24dp);
            groupView.setBackgroundResource(R.drawable.drawer_header_select);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.expandable_nav_header));
            imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.expandable_nav_header));
        }
    }

    @Override
    public void bindChildView(View childView, NavigationItem item, int groupPosition, int childPosition) {
        final TextView title = childView.findViewById(R.id.title);
        final TextView subTitle = childView.findViewById(R.id.subTitle);
        final ImageView icon = childView.findViewById(R.id.icon);

        title.setText(item.getTitle());
        subTitle.setText(item.getSubTitle());
        // A subtitle that is blank after trimming, such as "  ", is removed with GONE. getSubTitle
        // must not return null, because trim is called on it.
        subTitle.setVisibility(item.getSubTitle().trim().length() == 0 ? View.GONE : View.VISIBLE);

        // Picasso shows the chevron drawable while the icon loads and also if the load fails.
        Picasso.get().load(item.getIcon())
                .error(R.drawable.ic_chevron_right_black_36dp)
                .placeholder(R.drawable.ic_chevron_right_black_36dp)
                .into(icon);
    }

    @Override
    public int getGroupLayout() {
        return R.layout.navigation_list_item_group_header;
    }

    @Override
    public int getChildLayout() {
        return R.layout.navigation_list_item_group_item;
    }
}
