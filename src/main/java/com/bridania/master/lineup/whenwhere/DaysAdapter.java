/*
 * Adapts a list of schedule days to a spinner. When the All days entry is on, every position
 * shifts by one, so position 0 maps to a null item with id -1. The closed spinner and its
 * drop-down take their labels from labelOf, and the drop-down checks the row at selectedPosition.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.ScheduleDay;

import java.util.ArrayList;
import java.util.List;

/**
 * The festival days for a day spinner, optionally after an "All days" entry at position 0, whose
 * item is null.
 */
public class DaysAdapter extends BaseAdapter {
    private final Context context;
    private final List<ScheduleDay> days;
    /**
     * Off by default; turning it on moves every day down by one position.
     */
    private boolean hasAllDays;
    /**
     * Starts at 0 and is not adjusted when hasAllDays changes, so after a toggle the checked row
     * is whatever entry now sits at that position.
     */
    private int selectedPosition;

    public DaysAdapter(Context context, List<ScheduleDay> days) {
        this.context = context;
        // A null list becomes empty, which gives a count of 0, or 1 when All days is on.
        this.days = days == null ? new ArrayList<ScheduleDay>() : days;
    }

    public void setHasAllDays(boolean hasAllDays) {
        this.hasAllDays = hasAllDays;
        notifyDataSetChanged();
    }

    public boolean hasAllDays() {
        return hasAllDays;
    }

    /**
     * Marks the entry the user picked; the drop-down list shows it checked.
     */
    public void onDaySelected(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size() + (hasAllDays ? 1 : 0);
    }

    @Override
    public ScheduleDay getItem(int position) {
        if (hasAllDays) {
            // For example, with All days on and days Fri and Sat, position 0 is null, 1 is Fri and
            // 2 is Sat.
            return position == 0 ? null : days.get(position - 1);
        }
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        ScheduleDay day = getItem(position);
        // -1 marks the All days entry, which has no day behind it.
        return day == null ? -1 : day.getId();
    }

    private String labelOf(int position) {
        ScheduleDay day = getItem(position);
        return day == null ? context.getString(R.string.days_all_days) : day.getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.days_spinner_item, parent, false));
        view.setText(labelOf(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        view.setText(labelOf(position));
        ((android.widget.Checkable) view).setChecked(position == selectedPosition);
        return view;
    }
}
