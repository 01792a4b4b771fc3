/*
 * A base fragment that gives subclasses the host activity's progress indicator and retry button,
 * plus a default title that subclasses override. Both getters return null while the fragment is
 * detached, and they assume the host is a WelriVioActivity.
 */
package com.welrivio.stayconnected.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welrivio.stayconnected.activities.WelriVioActivity;

public class WelriVioFragment extends Fragment {
    public WelriVioFragment() {
            // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    }
    
    public ProgressBar getProgressbar() {
    	Activity activity = this.getActivity();
    	
    	// getActivity is null before attach and after detach. A host that is not a
    	// WelriVioActivity makes this cast throw.
    	if(activity != null)
    		return ((WelriVioActivity)activity).getProgressIndicator();
    	
    	return null;
    }
    
    public Button getRetryButton() {
    	Activity activity = this.getActivity();
    	
    	if(activity != null)
    		return ((WelriVioActivity)activity).getRetryButton();
    	
    	return null;
    }
    
    /**
     * The default title is empty. Subclasses return their own, which is used as a transaction tag
     * and a screen title.
     */
    public String getTitle() {
        return "";
    }
}
