/*
 * Presents the notification topics from a string array as a multi-choice list in a dialog. The
 * rows start checked according to the topics GcmSubscriptionService reports as selected. The
 * positive button gathers the checked rows into a set and passes it back to
 * GcmSubscriptionService; the negative button only logs.
 */
package com.welrivio.stayconnected.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.service.GcmSubscriptionService;

import java.util.HashSet;
import java.util.Set;

public class TopicNotificationsDialogPreference extends DialogPreference implements DialogInterface.OnClickListener {

    private ListView mTopicsListView;
    private ArrayAdapter<String> mTopicsAdapter;

    public TopicNotificationsDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The Preference framework stores nothing for this preference; GcmSubscriptionService
        // keeps the selection.
        setPersistent(false);
        setDialogLayoutResource(R.layout.dialog_select_topics);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Runs each time the dialog opens, so the list is rebuilt and rechecked from the current
        // selection.
        mTopicsListView = (ListView) view.findViewById(R.id.topics);
        mTopicsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mTopicsAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_multiple_choice,
                getContext().getResources().getStringArray(R.array.notification_topics));

        mTopicsListView.setAdapter(mTopicsAdapter);

        Set<String> selected = GcmSubscriptionService.getSelectedTopics();

        // A row is checked only when its exact string is in the selected set.
        for (int i = 0; i < mTopicsAdapter.getCount(); i++) {
            String item = mTopicsAdapter.getItem(i);
            mTopicsListView.setItemChecked(i, selected.contains(item));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {

            SparseBooleanArray checked = mTopicsListView.getCheckedItemPositions();
            Set<String> topics = new HashSet<String>();

            if (checked != null) {

                // getCheckedItemPositions can keep entries whose value is false after a row is
                // unchecked, so each value is tested. Only true entries count, and their keys are
                // list positions used to look up the topic string.
                for (int i = 0; i < checked.size(); i++) {

                    boolean isChecked = checked.valueAt(i);

                    if (isChecked) {
                        int key = checked.keyAt(i);
                        String topic = mTopicsAdapter.getItem(key);
                        topics.add(topic);
                    }
                }
            }

            // Replaces the saved selection with this set, which is empty when nothing is checked.
            GcmSubscriptionService.saveSelectedTopics(topics);

        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            Log.d(App.getTag(), "Cancel");
        }
    }
}
