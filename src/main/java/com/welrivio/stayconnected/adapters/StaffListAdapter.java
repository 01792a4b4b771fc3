/*
 * Shows staff rows with a name, an email and a photo, and filters them by a constraint string that
 * encodes a school id and a name. prepareFilter parses that text into a StaffSearch, and
 * passesFilter then judges one Staff against that search. In the search, a school id of -1 places
 * no limit on school, -2 keeps only staff with no school, and any other id of 0 or more requires
 * membership in that school. Rows reuse recycled views and hold their children in a tag-attached
 * holder. Photos are loaded by Picasso over a placeholder image.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.Staff;
import com.squareup.picasso.Picasso;

public class StaffListAdapter extends FilterableAdapter<Staff, StaffListAdapter.StaffSearch> {
    private Context mContext;

    public StaffListAdapter(Context context) {
        super(context, 0);

        mContext = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.staff_list_item, null);
        }

        Staff item = this.getItem(position);
        ViewHolder holder = ViewHolder.getViewHolder(view);

        holder.setValues(item);

        return view;
    }

    @Override
    protected boolean passesFilter(Staff value, StaffSearch search) {
        // The name match is a case-insensitive substring test on "first last", because
        // prepareFilter has already lowercased the search name.
        boolean passes = (value.getFirstName() + " " + value.getLastName()).toLowerCase().contains(search.getName());

        // if they searched for a name and didn't find it
        if (!passes && (search.getName() != null && search.getName() != "")) {
            passes = false;
        } else {
            passes = true;
        }

        // Past this point the name test has passed, so only the school conditions can still reject
        // the item.
        if (!passes) { return false; }

        // if they filtered by school id
        if (search.getSchoolId() > -1) {

            // Example: with the search "3:ann", Ann Lee in schools {1, 3} passes at the second
            // entry, while staff whose array lacks 3 are rejected.
            int[] staffSchool = value.getSchools();

            for (int i = 0; i < staffSchool.length; i++){
                if (staffSchool[i] == search.getSchoolId()) {
                    return true;
                }
            }

            return false;
        }

        // -2 keeps only staff without any school
        if (search.getSchoolId() == -2) {
            return value.getSchools().length == 0;
        }

        // This is reached only for a school id of -1 (or another negative id other than -2) with a
        // passing name test.
        return passes;
    }

    @Override
    protected StaffSearch prepareFilter(CharSequence constraint) {
        StaffSearch search = new StaffSearch();

        // Lowercasing here means passesFilter can compare against a lowercased full name without
        // converting the search name again.
        String lowerCase = constraint == null ? null : constraint.toString().toLowerCase();

        if (lowerCase != null) {
            // constraint has the form "schoolId:name"
            String[] parts = lowerCase.split(":");

            // "3:ann" gives school 3 and name "ann"; "-2:" splits to a single part because
            // trailing empty strings are dropped, so the name becomes "".
            search.setName(parts.length == 2 ? parts[1] : "");
            search.setSchoolId(Integer.parseInt(parts[0]));

        } else {
            // A null constraint means no filtering: any school and an empty name, which every full
            // name contains.
            search.setSchoolId(-1);
            search.setName("");
        }

        return search;
    }

    /**
     * Holds one parsed constraint, with the name already lowercased and the school id using the -1
     * and -2 meanings handled in passesFilter.
     */
    class StaffSearch {
        private String Name;
        private int SchoolId;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            this.Name = name;
        }

        public int getSchoolId() {
            return SchoolId;
        }

        public void setSchoolId(int schoolId) {
            this.SchoolId = schoolId;
        }
    }

    private static class ViewHolder {

        TextView Line1;
        TextView Line2;
        ImageView Photo;

        static ViewHolder getViewHolder(View view) {

            if (view.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.Line1 = view.findViewById(R.id.line1);
                holder.Line2 = view.findViewById(R.id.line2);
                holder.Photo = view.findViewById(R.id.staff_image);
                // The placeholder is set once when the holder is created, so a new row never
                // appears blank before its first bind.
                holder.Photo.setImageResource(R.drawable.staff_image_placeholder);
                view.setTag(holder);
            }

            return (ViewHolder) view.getTag();
        }

        public void setValues(Staff item) {

            String imgUrl = Common.getStaffImageUrl(item.getPhoto());

            // Cancelling any pending load for this ImageView stops a recycled row from later
            // receiving the photo of the item it showed before.
            Picasso.get().cancelRequest(Photo);
            Photo.setImageResource(R.drawable.staff_image_placeholder);

            if (imgUrl != null) {
                // The image is scaled and center-cropped to 72 by 72 pixels, and the placeholder
                // is kept on failure; a null URL leaves only the placeholder showing.
                Picasso
                        .get()
                        .load(imgUrl)
                        .resize(72, 72)
                        .centerCrop()
                        .error(R.drawable.staff_image_placeholder)
                        .placeholder(R.drawable.staff_image_placeholder)
                        .into(Photo);
            }

            String mainText = item.toString();
            String subText = item.getEmail();

            // Null values become empty strings so a recycled row never keeps text from its
            // previous item.
            Line1.setText(mainText == null ? "" : mainText);
            Line2.setText(subText == null ? "" : subText);
        }
    }
}
