/*
 * The constructor keeps only the events that overlap dayStart to dayEnd, looks up each stage once
 * and sorts the stages by order; an event's row is its stage's index in that sorted list. Columns
 * start at dayStart rounded down to a whole hour and run to dayEnd rounded up. setStages,
 * setTimes, setDividers and setEvents draw into layouts the caller passes, all with the same
 * hourWidth and rowHeight pixel sizes, so labels, blocks and lines line up. scheduled starts
 * empty, so onResume must run before setEvents for the highlight to show. setEvents clears the
 * grid, so setDividers has to come after it.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.userdb.ScheduledEvent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lays out one festival day as a timetable: a row per stage of the day's events (in stage order),
 * a column per hour, and each event a block from its start to its end. Blocks of events on the
 * user's schedule stand out.
 */
public class GridAdapter {

    public interface OnItemClickListener {
        void onStageClick(long stageId);

        void onEventClick(long eventId);
    }

    private final Context context;
    private final OnItemClickListener listener;
    private final List<Event> events = new ArrayList<>();
    private final List<Stage> stages = new ArrayList<>();
    /** The day's start down to the hour, in seconds. */
    private final long gridStart;
    private final int hours;
    private final int hourWidth;
    private final int rowHeight;
    private List<Long> scheduled = new ArrayList<>();

    public GridAdapter(Context context, EventsDataSet data, long dayStart, long dayEnd, int mode, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Rounds down to the hour. For example, a dayStart of 37800 gives 37800 - 1800 = 36000.
        gridStart = dayStart - dayStart % 3600;
        // Ceiling division by an hour. For example, gridStart 36000 and dayEnd 45000 give (9000 +
        // 3599) / 3600 = 3 columns.
        hours = (int) ((dayEnd - gridStart + 3599) / 3600);
        hourWidth = context.getResources().getDimensionPixelSize(R.dimen.grid_hour_width);
        rowHeight = context.getResources().getDimensionPixelSize(R.dimen.grid_row_height);

        List<Long> stageIds = new ArrayList<>();
        for (Event event : data.eventList) {
            // An event ending exactly at dayStart, or starting exactly at dayEnd, is left out.
            if (event.getEnd() <= dayStart || event.getStart() >= dayEnd) {
                continue;
            }
            events.add(event);
            if (!stageIds.contains(event.getStageId())) {
                try {
                    stages.add((Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, event.getStageId()));
                    stageIds.add(event.getStageId());
                } catch (ModelCore.ModelNotFoundException e) {
                    // The stage id is not remembered on failure, so every later event of the same
                    // missing stage tries the lookup again and is dropped too. Every kept event
                    // therefore has its stage in stages.
                    events.remove(event);
                }
            }
        }
        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return Long.compare(lhs.getOrder(), rhs.getOrder());
            }
        });
    }

    /**
     * Reads which events are on the user's schedule.
     */
    public void onResume() {
        // Replaces the list; setEvents reads it when it colors the blocks.
        scheduled = ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase());
    }

    private int rowOf(long stageId) {
        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i).getId() == stageId) {
                return i;
            }
        }
        return -1;
    }

    private static RelativeLayout.LayoutParams place(int left, int top, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        return params;
    }

    /**
     * One label a stage; tapping it opens the stage.
     */
    public void setStages(RelativeLayout sideLayout) {
        sideLayout.removeAllViews();
        for (int i = 0; i < stages.size(); i++) {
            final Stage stage = stages.get(i);
            TextView label = new TextView(context);
            label.setText(stage.getName());
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setPadding(8, 0, 8, 0);
            label.setTextColor(ContextCompat.getColor(context, R.color.black));
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStageClick(stage.getId());
                }
            });
            // Label i sits at i * rowHeight, matching the row of the event blocks for that stage.
            sideLayout.addView(label, place(0, i * rowHeight, RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    /**
     * One block an event, in its stage's row from its start to its end; tapping it opens it.
     */
    public void setEvents(RelativeLayout grid) {
        grid.removeAllViews();
        grid.setMinimumWidth(hours * hourWidth);
        grid.setMinimumHeight(stages.size() * rowHeight);
        for (final Event event : events) {
            // An event that starts before the grid is drawn from the left edge. For example, with
            // hourWidth 200, gridStart 36000 and a start of 37800, left is 1800 * 200 / 3600 =
            // 100.
            long start = Math.max(event.getStart(), gridStart);
            int left = (int) ((start - gridStart) * hourWidth / 3600);
            // Short events get at least a quarter hour of width. For example, 600 s at hourWidth
            // 200 gives 33 px, which is raised to 50.
            int width = Math.max((int) ((event.getEnd() - start) * hourWidth / 3600), hourWidth / 4);
            boolean isScheduled = scheduled.contains(event.getId());

            TextView block = new TextView(context);
            block.setTag(event.getId());
            block.setText(event.getTitle());
            block.setPadding(6, 6, 6, 6);
            block.setBackgroundColor(ContextCompat.getColor(context, isScheduled ? R.color.grid_event_scheduled : R.color.grid_event));
            block.setTextColor(ContextCompat.getColor(context, isScheduled ? R.color.black : R.color.white));
            block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEventClick(event.getId());
                }
            });
            // The 2 px top offset and the reduced width and height leave gaps between neighboring
            // blocks and rows.
            grid.addView(block, place(left, rowOf(event.getStageId()) * rowHeight + 2, width - 2, rowHeight - 4));
        }
    }

    /**
     * Labels the hour cells of the time row with the day's hours and hides the cells left over.
     */
    public void setTimes(List<TextView> times) {
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        for (int i = 0; i < times.size(); i++) {
            // The parent cell is what gets placed and hidden, so it must sit in a RelativeLayout,
            // since its params are RelativeLayout params.
            View cell = (View) times.get(i).getParent();
            if (i < hours) {
                // Cell i shows the hour starting at gridStart + i * 3600 seconds.
                times.get(i).setText(timeFormat.format(new Date((gridStart + i * 3600L) * 1000L)));
                cell.setLayoutParams(place(i * hourWidth, 0, hourWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
                cell.setVisibility(View.VISIBLE);
            } else {
                cell.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lines between the hours and between the stage rows, under the event blocks.
     */
    public void setDividers(RelativeLayout grid) {
        int color = ContextCompat.getColor(context, R.color.grid_divider);
        // There are hours - 1 lines between columns and stages.size() - 1 lines between rows, with
        // none on the outer edges.
        for (int hour = 1; hour < hours; hour++) {
            View line = new View(context);
            line.setBackgroundColor(color);
            // Adding at index 0 puts each line beneath the blocks that setEvents already added.
            grid.addView(line, 0, place(hour * hourWidth, 0, 1, stages.size() * rowHeight));
        }
        for (int row = 1; row < stages.size(); row++) {
            View line = new View(context);
            line.setBackgroundColor(color);
            grid.addView(line, 0, place(0, row * rowHeight, hours * hourWidth, 1));
        }
    }
}
