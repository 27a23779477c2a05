/*
 * Decides where a list of events gets day headers and builds those headers. needsSeparator
 * compares a key for each pair of neighbours: the id of the ScheduleDay whose range holds the
 * event's start, or else the calendar date. makeSeparator shows that day's name, or the date
 * formatted for the device locale. Only neighbours are compared, so the list must be ordered by
 * time for each day to get a single header.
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
import com.bridania.master.model.ScheduleDay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A day header before the first event of each festival day (an event outside every ScheduleDay
 * counts by its calendar date).
 */
public class EventDaySeparatorFactory implements SeparatorAdapter.SeparatorFactory<Event> {
    private final Context context;
    private final List<ScheduleDay> days;

    public EventDaySeparatorFactory(Context context) {
        this.context = context;
        // Read once when the factory is made; days added later are not seen by this instance.
        this.days = ScheduleDay.getDaysWithEvents();
    }

    private ScheduleDay findDay(Event event) {
        for (ScheduleDay day : days) {
            // The start is inclusive and the end exclusive, so an event starting exactly at one
            // day's end belongs to the next day; the first matching day wins.
            if (day.getStart() <= event.getStart() && event.getStart() < day.getEnd()) {
                return day;
            }
        }
        return null;
    }

    private String dayLabel(Event event) {
        ScheduleDay day = findDay(event);
        if (day != null) {
            return day.getName();
        }
        // Event times are in seconds, hence the *1000 for Date; the text uses the default locale
        // and time zone.
        return new SimpleDateFormat("EEEE, MMM d", Locale.getDefault()).format(new Date(event.getStart() * 1000L));
    }

    /**
     * The festival day's id, or the calendar date.
     */
    private String dayKey(Event event) {
        ScheduleDay day = findDay(event);
        // The "day " prefix keeps festival-day keys apart from date strings; the fixed Locale.US
        // keeps date keys comparable whatever the device locale.
        return day != null ? "day " + day.getId() : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(event.getStart() * 1000L));
    }

    @Override
    public boolean needsSeparator(Event previous, Event current) {
        // A null previous means the first row, which always gets a header.
        return previous == null || !dayKey(previous).equals(dayKey(current));
    }

    @Override
    public View makeSeparator(Event item, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.event_day_separator, parent, false);
        view.setText(dayLabel(item));
        return view;
    }
}
