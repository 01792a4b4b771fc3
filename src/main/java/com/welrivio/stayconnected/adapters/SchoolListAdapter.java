/*
 * Shows schools as rows with the school's name, first address line and a photo. The ViewHolder
 * caches the three views in the row's tag and starts the photo with a placeholder. setValues first
 * cancels any pending Picasso request on the ImageView. It then either starts a new load or sets
 * the school placeholder, so a reused row does not receive an earlier school's image.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.School;
import com.squareup.picasso.Picasso;

public class SchoolListAdapter extends ArrayAdapter<School> {
	private Context mContext;
	
	public SchoolListAdapter(Context context) {
		super(context, 0);
		mContext = context;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.school_list_item, null);
		}
		
		School school = getItem(position);
		ViewHolder holder = ViewHolder.getViewHolder(v);
        holder.setValues(school);
		return v;
	}
	
	private static class ViewHolder {
	    TextView Line1;
	    TextView Line2;
        ImageView Photo;

        public static ViewHolder getViewHolder(View v) {
            if (v.getTag() == null) {
                ViewHolder result = new ViewHolder();
                result.Line1 = v.findViewById(R.id.line1);
                result.Line2 = v.findViewById(R.id.line2);
                result.Photo = v.findViewById(R.id.photo);
                // This first image is set only when the holder is created. Each call to setValues
                // replaces it.
                result.Photo.setImageResource(R.drawable.staff_image_placeholder);
                v.setTag(result);
            }

            return (ViewHolder)v.getTag();
        }

        public void setValues(School school) {
            String photo = Common.getSchoolImageUrl(school.getPhoto());
            // A reused row may still have a request in flight for the previous school. Without
            // this cancel, when photo is null that late result could replace the placeholder set
            // below.
            Picasso.get().cancelRequest(Photo);
            // A null URL from Common.getSchoolImageUrl means there is no photo, so the placeholder
            // is shown directly.
            if(photo != null)
                Picasso.get().load(photo)
                        .error(R.drawable.school_image_placeholder)
                        .placeholder(R.drawable.school_image_placeholder)
                        .into(Photo);
            else
                Photo.setImageResource(R.drawable.school_image_placeholder);

            // A null name or address line is written as an empty string, so a reused row never
            // shows the previous school's text.
            Line1.setText(school.getName() == null ? "" : school.getName());
            Line2.setText(school.getAddressLine1() != null ? school.getAddressLine1() : "");
        }
	}
}
