/*
 * Puts hour headers into a list of events. hourOf cuts an event's start, given in seconds, down to
 * the top of its hour in the default time zone. needsSeparator compares these hours between
 * neighbours, and makeSeparator labels the header with the device's time format.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Event;

import java.util.Calendar;

/**
 * A time header ("6:00 PM") before the first event that starts in each hour.
 */
public class EventTimeSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Event> {
    private final Context context;

    public EventTimeSeparatorFactory(Context context) {
        this.context = context;
    }

    private static long hourOf(Event event) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(event.getStart() * 1000L);
        // E.g. a start at 18:45:30 becomes 18:00:00.000, so events at 18:05 and 18:55 share one
        // header and 19:00 starts a new one.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public boolean needsSeparator(Event previous, Event current) {
        // The first row always gets a header; after that a header appears only where the truncated
        // hour changes.
        return previous == null || hourOf(previous) != hourOf(current);
    }

    @Override
    public View makeSeparator(Event item, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.event_time_separator, parent, false);
        // DateFormat also accepts a number of milliseconds, so the hour value is formatted
        // directly.
        view.setText(android.text.format.DateFormat.getTimeFormat(context).format(hourOf(item)));
        return view;
    }
}
