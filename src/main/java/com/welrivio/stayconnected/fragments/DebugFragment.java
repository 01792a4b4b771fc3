/*
 * Debug screen that prints two string resources, one per line, into a TextView; it keeps no state
 * and loads nothing else.
 */
package com.welrivio.stayconnected.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivio.stayconnected.R;

public class DebugFragment extends WelriVioFragment {

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DebugFragment() {
    }

    public static DebugFragment newInstance() {
        DebugFragment fragment = new DebugFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug, container, false);

        TextView textBox = (TextView)view.findViewById(R.id.text1);

        // Appends rather than sets, so the lines follow any text that text1 already has from the
        // layout.
        textBox.append(getResources().getString(R.string.x_api_key) + "\n");
        textBox.append(getResources().getString(R.string.district_list_url) + "\n");

        return view;
    }

    @Override
    public String getTitle() {
        return "Debug";
    }
}
