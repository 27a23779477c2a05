/*
 * Adds, to each event row of EventsAdapter, a line naming the friends whose shared schedules also
 * contain that event. Each row is inflated from the sharing layout before the base adapter binds
 * the event into it; this class then fills in the friend names.
 */
package com.bridania.master.lineup.schedule.v2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's events, each with the friends whose shared schedules have it too.
 */
public class MyScheduleSharingAdapter extends EventsAdapter {
    private final Activity activity;
    private final List<FacebookSchedule> friendSchedules;

    public MyScheduleSharingAdapter(Activity activity, EventsDataSet data, List<FacebookSchedule> friendSchedules) {
        super(data);
        this.activity = activity;
        // A null list is treated as no friends, so rows show no friend line and nothing fails.
        this.friendSchedules = friendSchedules != null ? friendSchedules : new ArrayList<FacebookSchedule>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated here before super is called, so the base getView binds into a view
        // that holds the friends TextView; a recycled row is passed through unchanged.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.my_schedule_sharing_item, parent, false);
        }
        View view = super.getView(position, convertView, parent);
        List<String> friends = new ArrayList<>();
        for (FacebookSchedule schedule : friendSchedules) {
            String name = schedule.getFacebookFriend().name;
            // The row's item id is looked up in each schedule's event ids. The name check makes a
            // friend with two schedules holding the event appear once, so three schedules from two
            // friends give two names.
            if (schedule.eventIds.contains(getItemId(position)) && !friends.contains(name)) {
                friends.add(name);
            }
        }
        TextView friendsView = (TextView) view.findViewById(R.id.my_schedule_sharing_friends);
        // The view is hidden when no friend has the event, but its text is set in both cases.
        friendsView.setVisibility(friends.isEmpty() ? View.GONE : View.VISIBLE);
        friendsView.setText(activity.getString(R.string.my_schedule_friends, TextUtils.join(", ", friends)));
        return view;
    }
}
