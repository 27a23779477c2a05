package com.bridania.master.lineup.event;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The rows of a list of events: time, title (the artist's name when the event has none), stage
 * and the event type's colour. filter narrows the rows to one stage and a range of days.
 */
public class EventsAdapter extends BaseAdapter {

    public interface OnEventClickListener {
        void onEventItemClicked(long selectedEventId, long artistId);
    }

    private final EventsDataSet allEvents;
    /** The rows shown: all events, or those filter kept. */
    private final EventsDataSet shownEvents = new EventsDataSet();
    private OnEventClickListener listener;

    public EventsAdapter(EventsDataSet data) {
        allEvents = data;
        shownEvents.eventList = new ArrayList<>(data.eventList);
    }

    public EventsDataSet getData() {
        return shownEvents;
    }

    /**
     * Rows get clicked through the listener once one is set; without one, the list's own item
     * click is left to work.
     */
    public void setOnEventClickListener(OnEventClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the events at the stage that start from the first day's start to the last day's end;
     * a null day leaves that end open.
     */
    public void filter(long stageId, ScheduleDay from, ScheduleDay to) {
        shownEvents.eventList = new ArrayList<>();
        for (Event event : allEvents.eventList) {
            if (event.getStageId() == stageId
                    && (from == null || event.getStart() >= from.getStart())
                    && (to == null || event.getStart() < to.getEnd())) {
                shownEvents.eventList.add(event);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The screen is shown again: rows are bound anew.
     */
    public void onResume() {
        notifyDataSetChanged();
    }

    /**
     * Nothing is held while the screen is away.
     */
    public void onPause() {
    }

    @Override
    public int getCount() {
        return shownEvents.eventList.size();
    }

    @Override
    public Event getItem(int position) {
        return shownEvents.eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
        }
        final Event event = getItem(position);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(parent.getContext());
        ((TextView) view.findViewById(R.id.event_list_item_time)).setText(
                timeFormat.format(new Date(event.getStart() * 1000L)) + " - " + timeFormat.format(new Date(event.getEnd() * 1000L)));
        ((TextView) view.findViewById(R.id.event_list_item_title)).setText(titleOf(event));
        ((TextView) view.findViewById(R.id.event_list_item_stage)).setText(stageNameOf(event));

        String color = ModelQueries.getEventTypeColor(DatabaseFactory.getAppDatabase(), event.getEventTypeId());
        View colorBar = view.findViewById(R.id.event_list_item_color);
        if (TextUtils.isEmpty(color)) {
            colorBar.setVisibility(View.INVISIBLE);
        } else {
            colorBar.setVisibility(View.VISIBLE);
            colorBar.setBackgroundColor(Color.parseColor(color));
        }

        if (listener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEventItemClicked(event.getId(), event.getArtistId());
                }
            });
        }
        return view;
    }

    private static String titleOf(Event event) {
        if (!TextUtils.isEmpty(event.getTitle())) {
            return event.getTitle();
        }
        try {
            return ((Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, event.getArtistId())).getName();
        } catch (ModelCore.ModelNotFoundException e) {
            return "";
        }
    }

    private static String stageNameOf(Event event) {
        try {
            return ((Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, event.getStageId())).getName();
        } catch (ModelCore.ModelNotFoundException e) {
            return "";
        }
    }
}
