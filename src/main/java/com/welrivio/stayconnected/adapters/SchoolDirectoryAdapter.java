/*
 * Shows school directory entries as rows holding the entry's type name and phone number. No holder
 * is used, so both TextViews are looked up by id on every getView call, even when an old row view
 * is reused.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.DirectoryEntry;

public class SchoolDirectoryAdapter extends ArrayAdapter<DirectoryEntry> {
	private Context mContext;
	
	public SchoolDirectoryAdapter(Context context) {
		super(context, 0);
		mContext = context;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.directory_list_item, null);
		}
		
		TextView phoneNumber = v.findViewById(R.id.phone);
		TextView type = v.findViewById(R.id.entry_type);
		
		// The entry at this position fills both fields every time, so a reused row keeps none of
		// its old text.
		DirectoryEntry entry = getItem(position);
		type.setText(entry.getTypeName());
		phoneNumber.setText(entry.getPhone());
		
		return v;
	}
}
