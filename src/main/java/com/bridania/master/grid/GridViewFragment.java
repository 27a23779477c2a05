/*
 * Shows one schedule day as a grid of events laid out by stage and time, in one of four modes
 * chosen through the fragment arguments. onCreate reads the mode, the day and an optional
 * event-type filter. onCreateView then inflates either a placeholder, when the my-schedule view
 * has nothing in that day, or the grid layout, which bindGridData fills. bindGridData picks event
 * ids by mode, sorts them by stage order and start time except in my-schedule mode, hands them to
 * GridAdapter, and then keeps the header panes scrolling in step with the body. Stage taps open
 * StageActivity with the same filter, and event taps go to the host activity's Callback.
 */
package com.bridania.master.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.nowandnext.NowAndNextListAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.BundleChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridViewFragment extends BaseFragment {

    private static final String TAG = "GridViewFragment";

    /**
     * Grid modes passed in through ARG_GRID_MODE. bindGridData loads events only for these four
     * values, so any other mode inflates the grid layout but leaves it unpopulated.
     */
    public static final int MODE_DEFAULT        = -1;
    public static final int MODE_MY_SCHEDULE    = 10;
    public static final int MODE_WHEN_WHERE     = 20;
    public static final int MODE_NOW_NEXT 		= 30;
    public static final String ARG_GRID_MODE = "grid_mode";
    public static final String ARG_DAY = "day";

    /**
     * Set once in onCreate from the arguments and read by both onCreateView and bindGridData,
     * which branch on it.
     */
    protected int mMode;
    protected ScheduleDay mDay;
    protected EventTypeFilteringManager mEventTypeFilteringManager;

    protected Callback mCallback;

    /**
     * Puts mode and day in the arguments bundle so they survive re-creation of the fragment and
     * are read back in onCreate. No filter keys are set here.
     */
    public static GridViewFragment newInstance(int mode, ScheduleDay day) {
        GridViewFragment fragment = new GridViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_GRID_MODE, mode);
        args.putParcelable(ARG_DAY, day);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds on the two-argument factory and adds the event-type filter under the keys onCreate
     * reads back. The key strings must stay identical in both places.
     */
    public static GridViewFragment newInstance(int mode, ScheduleDay day, long[] eventTypeFilterIds, String eventFilterType) {
    	GridViewFragment fragment = newInstance(mode, day);
    	fragment.getArguments().putLongArray("event_type_filter_ids", eventTypeFilterIds);
    	fragment.getArguments().putString("event_filter_type", eventFilterType);
    	return fragment;
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
    	return false;
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        // The host activity must implement Callback, since event taps in the grid are forwarded to
        // it.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are unpacked here, before onCreateView, because onCreateView and bindGridData
        // both depend on mMode, mDay and the filter manager.
        mMode = BundleChecker.getExtra(ARG_GRID_MODE, MODE_DEFAULT, getArguments());
        mDay = BundleChecker.getExtraOrThrow(ARG_DAY, ScheduleDay.class, getArguments());
        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = getArguments().getString("event_filter_type");
        mEventTypeFilteringManager = new EventTypeFilteringManager(eventTypeFilterIds, eventFilterType);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Database AppDB = DatabaseFactory.getAppDatabase();

        View convertView;
        // In MY_SCHEDULE mode with no scheduled events inside the day's start–end window, a
        // placeholder layout replaces the grid and bindGridData is skipped.
        if (ScheduledEvent.getScheduledEventsByTime(
                DatabaseFactory.getUserDatabase(), AppDB, mDay.getStart(), mDay.getEnd()).size() <= 0
                && mMode == MODE_MY_SCHEDULE) {
            convertView = inflater.inflate(R.layout.lineup_nothing_here, container, false);
            convertView.setTag(mDay);
        } else {
            convertView = inflater.inflate(R.layout.grid_view_activity, container, false);
            // The tag must be set before bindGridData runs, since that method reads the day back
            // from the view's tag rather than from mDay.
            convertView.setTag(mDay);
            bindGridData(convertView);
        }

        return convertView;
    }

    public interface Callback {
        void onClickEvent(long eventId, long artistId);
    }

    /**
     * Fills an inflated grid layout in fixed steps: it picks event ids by mode, loads them into an
     * EventsDataSet and sorts them. It then lets GridAdapter populate the stage column, event
     * area, time labels and dividers, and finally links the scroll views. It expects the
     * grid_view_activity layout with a ScheduleDay in its tag. When no events are found, it
     * returns and leaves the layout unpopulated.
     */
    public void bindGridData(View gridView) {

        Database AppDB = DatabaseFactory.getAppDatabase();
        Database UserDB = DatabaseFactory.getUserDatabase();

        ScheduleDay day = (ScheduleDay) gridView.getTag();
        long dayStart = day.getStart();
        long dayEnd = day.getEnd();

        List<Long> events = new ArrayList<>();

        if (mMode == MODE_MY_SCHEDULE) {
            events = ScheduledEvent.getScheduledEventsByTime(UserDB, AppDB, dayStart, dayEnd);
        } else if (mMode == MODE_WHEN_WHERE || mMode == MODE_DEFAULT) {
        	// When a filter is active, isIncluding decides whether the id list selects only those
        	// event types or excludes them. Without a filter, every event in the day window is
        	// loaded.
        	if(mEventTypeFilteringManager.isFiltering()) {
        		if(mEventTypeFilteringManager.isIncluding()) {
        			events = ModelQueries.getEventsByTimeWithEventFilterIds(AppDB, dayStart, dayEnd, mEventTypeFilteringManager.getIdListString());
        		}
        		else {
        			events = ModelQueries.getEventsByTimeNotWithEventFilterIds(AppDB, dayStart, dayEnd, mEventTypeFilteringManager.getIdListString());
        		}
        	}
        	else {
        		events = ModelQueries.getEventsByTime(AppDB, dayStart, dayEnd);
        	}
        } else if (mMode == MODE_NOW_NEXT) {
        	// Now-and-next takes its ids from NowAndNextListAdapter instead of a query over
        	// dayStart and dayEnd, though the day bounds are still passed on to GridAdapter.
        	events = new NowAndNextListAdapter().getEvents();
        }

        EventsDataSet currentEvents = EventsDataSet.makeWithEventIds(events, AppDB);

        //Sort the events list by the 'order' of the events' stages
        //and then by event start time for any events on the same stage
        if (events.size() > 0) {
            // My-schedule results are not re-sorted and keep the order in which ScheduledEvent
            // returns them.
            if (mMode == MODE_WHEN_WHERE || mMode == MODE_DEFAULT || mMode == MODE_NOW_NEXT) {
                // The sort reorders currentEvents.eventList in place. The raw id list is used only
                // for the size check above.
                Collections.sort(currentEvents.eventList, new Comparator<Event>() {

                    public int compare(Event object1, Event object2) {
                        try {
                            Stage s1 = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, object1.getStageId());
                            Stage s2 = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, object2.getStageId());

                            // Example: stage orders 2 and 5 give -3, so object1 comes first. On
                            // the same stage, starts 1000 and 1600 give -600, so the earlier event
                            // comes first.
                            int delta = (int) (s1.getOrder() - s2.getOrder());
                            if (delta != 0) return delta;
                            else return (int) (object1.getStart()- object2.getStart());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached only when a stage lookup throws, in which case the pair is
                        // ordered by start time alone.
                        return (int) (object1.getStart() - object2.getStart());
                    }
                });
            }

            // The adapter receives the day bounds and mode alongside the sorted events, and the
            // listener handles both kinds of tap.
            GridAdapter gridAdapter = new GridAdapter(
                    getActivity(),
                    currentEvents,
                    dayStart,
                    dayEnd,
                    mMode,
                    new GridAdapter.OnItemClickListener() {
						public void onStageClick(long stageId) {
			                Intent intent = new Intent(getActivity(), StageActivity.class);
			                intent.putExtra("StageId", stageId);
			                // The fragment's event-type filter is passed on under the same key
			                // names this class uses for its own arguments, so the stage screen can
			                // apply the same filter.
			                intent.putExtra("event_type_filter_ids", mEventTypeFilteringManager.getEventTypeIds());
			                intent.putExtra("event_filter_type", mEventTypeFilteringManager.getEventFilterType());
			                startActivity(intent);
						}

						public void onEventClick(long eventId) {
			                try {
			                    Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
			                    // Looks up the event to supply its artist id with the tap. A
			                    // failed lookup is printed and the tap is dropped.
			                    mCallback.onClickEvent(eventId, event.getArtistId());
			                } catch (Exception e) {
			                    e.printStackTrace();
			                }
			            }
                    });

            // Called once here, before any of the set calls that fill the layout.
            gridAdapter.onResume();
            RelativeLayout stageLayout = (RelativeLayout) gridView.findViewById(R.id.sideLayout);

            gridAdapter.setStages(stageLayout);

            RelativeLayout mRelativeLayoutGrid = (RelativeLayout) gridView.findViewById(R.id.relativeLayoutGrid);
            RelativeLayout timeLayout = (RelativeLayout) gridView.findViewById(R.id.relativeLayoutTime);

            gridAdapter.setEvents(mRelativeLayoutGrid);
            List<TextView> timeItems = new ArrayList<>();
            // Each row in the time column must be a RelativeLayout whose second child is the
            // TextView showing the time, or these casts throw.
            for (int i = 0; i < timeLayout.getChildCount(); i++) {
                timeItems.add((TextView) ((RelativeLayout) timeLayout.getChildAt(i)).getChildAt(1));
            }
            gridAdapter.setTimes(timeItems);
            gridAdapter.setDividers(mRelativeLayoutGrid);

            final VertExtScrollView vertRightScrollView = (VertExtScrollView) gridView.findViewById(R.id.vertRightSv);
            final HorizExtScrollView horizRightScrollView = (HorizExtScrollView) gridView.findViewById(R.id.horizRightSv);
            final VertExtScrollView leftScrollView = (VertExtScrollView) gridView.findViewById(R.id.leftScrollView);
            final HorizontalScrollView topScrollView = (HorizontalScrollView) gridView.findViewById(R.id.topScrollView);

            // Mirrors scrolling between panes: horizontal scrolling of the body moves the top
            // header, and vertical scrolling moves the left stage column and the body in step. A
            // scrollTo to the current position fires no further change, so the echo back to the
            // source stops after one step.
            ScrollViewListener gridViewListener = new ScrollViewListener() {
                @Override
                public void onScrollChanged(HorizExtScrollView scrollView,
                                            int x, int y, int oldx, int oldy) {
                    if (scrollView == horizRightScrollView) {
                        topScrollView.scrollTo(x, y);
                    } else if (scrollView == topScrollView) {
                        horizRightScrollView.scrollTo(x, y);
                    }
                }

                @Override
                public void onScrollChanged(VertExtScrollView scrollView,
                                            int x, int y, int oldx, int oldy) {
                    if (scrollView == vertRightScrollView) {
                        leftScrollView.scrollTo(x, y);
                    } else if (scrollView == leftScrollView) {
                        vertRightScrollView.scrollTo(x, y);
                    }

                }
            };
            // Only the three custom scroll views report changes. The top header is a plain
            // HorizontalScrollView and is never registered as a source.
            vertRightScrollView.setScrollViewListener(gridViewListener);
            horizRightScrollView.setScrollViewListener(gridViewListener);
            leftScrollView.setScrollViewListener(gridViewListener);

            // Returning true consumes every touch on the header, so it moves only when the body
            // scrolls.
            topScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

}
