/*
 * Shows one Discover category as a grid of items loaded in a background task. newInstance stores
 * the category code in the fragment's arguments. onViewCreated sets up a two-column grid, forwards
 * scroll deltas to the host's Callback, and starts LoadDiscoverItemsTask, which picks a loader by
 * that code and returns a list of DiscoverModel. When the list arrives, onDiscoverItemParamsLoaded
 * builds the adapter with a header view and sets the column spans. Play requests leave as
 * PlayEvent posts on the default EventBus, and playing-state updates come back through
 * onMessageEvent while the fragment is started.
 */
package com.bridania.master.discover;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.discover.adapter.BaseDiscoverAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base Fragment for the Discover page, laid out as a two-column grid.
 */
public class BaseDiscoverFragment extends BaseFragment implements BaseLoadDiscoverTaskV3.LoadDiscoverTaskCallback {


    public static final String KEY_CATEGORY_CODE = "category_code";
    public static final String KEY_LARGEST_GROUP_SIZE = "largest_group";
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_CATEGORY_LINK = "category_link";
    protected ProgressBar mProgressBar;
    private RecyclerView discoverGrid;
    private GridLayoutManager layoutManager;
    private BaseDiscoverAdapter adapter;

    private View sponsorHeaderView;

    /**
     * This is read from the arguments in onViewCreated and passed to the task, whose checks call
     * equals on it, so it must not be null.
     */
    private String categoryCode;
    /**
     * This is set in onAttach. onScrolled calls it without a null check, so it must be non-null by
     * the time the grid first scrolls.
     */
    private Callback callback;

    public interface Callback {
        void onScroll(int dy);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
       return false;
    }

    public BaseDiscoverFragment() {}

    /**
     * The code goes into the arguments Bundle, which Android keeps when it recreates the fragment,
     * unlike a value set through a constructor.
     */
    public static BaseDiscoverFragment newInstance(String categoryCode) {
        BaseDiscoverFragment fragment = new BaseDiscoverFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_CATEGORY_CODE, categoryCode);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_base_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        discoverGrid = (RecyclerView) view.findViewById(R.id.discover_grid);
        // The grid starts with two columns; onDiscoverItemParamsLoaded may later drop it to one.
        layoutManager = new TwoColumnLayoutManager(getActivity());
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);
        discoverGrid.setLayoutManager(layoutManager);
        discoverGrid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each vertical delta in pixels goes to the host activity. The delta is positive
                // when the list moves toward later items and negative when it moves back.
                callback.onScroll(dy);
            }
        });

        categoryCode = BundleChecker.getExtra(KEY_CATEGORY_CODE, null, getArguments());

        // The task holds this fragment as its callback, and its result reaches
        // onDiscoverItemParamsLoaded from onPostExecute.
        new LoadDiscoverItemsTask(categoryCode, this).execute();

    }

    /**
     * Extend GridLayoutManager so that we can specify the dimensions of each Discover Item, based on screen size
     */
    private final class TwoColumnLayoutManager extends GridLayoutManager {

        public TwoColumnLayoutManager(Context context) {
            super(context, 2);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
        }

        /**
         * Each discover item is as tall as half the screen width, so items come out square
         */
        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            // On a 1080-pixel-wide screen every item is 540 pixels tall. After the grid drops to
            // one column, the same item is 1080 by 540 instead of square.
            int height = getActivity().getResources().getDisplayMetrics().widthPixels / 2;
            return new LayoutParams(LayoutParams.MATCH_PARENT, height);
        }
    }


    @Override
    public void onDiscoverItemParamsLoaded(List<DiscoverModel> discoverModels) {

        // The task can finish after the fragment has left its activity. In that case there is
        // nothing to inflate into, and the result is dropped.
        if (getActivity() == null) {
            return;
        }

        final View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.discover_header_view, discoverGrid, false);
        // Any Error raised while finding or fading the sponsor header is caught, so the grid still
        // gets its adapter. The sponsor header starts fully transparent.
        try {
            sponsorHeaderView = headerView.findViewById(R.id.discover_header_sponsor);
            if (sponsorHeaderView != null) {
                sponsorHeaderView.setAlpha(0f);
            }
        } catch (Error e) {
        }

        // The fourth argument is true only when more than five models were loaded. Each onPlay
        // from the adapter becomes a PlayEvent on the default EventBus.
        adapter = new BaseDiscoverAdapter(getContext(), headerView, discoverModels, discoverModels.size() > 5, new BaseDiscoverAdapter.OnSoundcloudPlayListener() {
            @Override
            public void onPlay(String soundCloudName) {
                EventBus.getDefault().post(new PlayEvent(soundCloudName));
            }
        });
        discoverGrid.setAdapter(adapter);

        // With fewer than 6 adapter items the grid switches to one column, so every item takes a
        // full row no matter what the span lookup returns.
        if (adapter.getItemCount() < 6) {
            layoutManager.setSpanCount(1);
        }
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Example: with a count of 8 and one header at position 0, positions 0 and 1 each
                // fill a row and positions 2 to 7 fill three rows of two. With a count of 7, only
                // the header fills a row.
                if (adapter.getItemCount() % 2 == 0) {
                    return adapter.isHeader(i) || i == 1 ? layoutManager.getSpanCount() : 1;
                } else {
                    return adapter.isHeader(i) ? layoutManager.getSpanCount() : 1;
                }
            }
        });


        // The spinner is hidden once the adapter is set, even when the loaded list is empty.
        mProgressBar.setVisibility(View.GONE);

    }



    /**
     * Carries the name that the adapter passes to onPlay. This fragment only posts the event; it
     * never handles it.
     */
    public static class PlayEvent {

        public String soundCloudName;

        public PlayEvent(String soundCloudName) {
            this.soundCloudName = soundCloudName;
        }
    }

    /**
     * This is delivered on the main thread, and only between onStart and onStop. The adapter is
     * null until the load finishes, so any update that arrives earlier is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DiscoverMultiActivityV3.UpdateDiscoverItemEvent updateEvent) {
        String soundCloudName = updateEvent.soundCloudName;
        boolean isPlaying = updateEvent.isPlaying;
        if (adapter != null) {
            adapter.setPlayingSoundcloud(soundCloudName, isPlaying);
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with registering in onStart, so the fragment receives events
        // only while it is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Loads the discover items for the given category code in the background
     */
    private final class LoadDiscoverItemsTask extends BaseLoadDiscoverTaskV3 {

        String category;

        public LoadDiscoverItemsTask(String category, LoadDiscoverTaskCallback callback) {
            super(callback);
            this.category = category;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            AppPreferences mAppPreferences = PreferencesFactory.getActiveAppPreferences();

            // The limit is passed to the loaders as text. The FEATURED_EVENTS, LINEUP and
            // FEATURED_NEWS branches do not use it.
            String itemsPerCategory = String.valueOf(PreferencesFactory.getActiveAppPreferences().getItemsPerCategory());

            List<DiscoverModel> items = new ArrayList<>();

            if (category.equals("MOST_SCHEDULED_EVENTS")) {
                ArrayList <Event> mostScheduled = Event.LOADER.loadDiscoverMostScheduled(itemsPerCategory, true);

                for (Event e : mostScheduled) {
                    items.add(e);
                }

                // The shuffle affects only this category's items, because the list starts empty
                // and a single branch fills it.
                if (mAppPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(items);
                }
            }

            if (category.equals("FEATURED_EVENTS")) {
                ArrayList <Event> featuredEvents = Event.LOADER.loadDiscoverFeaturedEvents();

                for (Event e : featuredEvents) {
                    items.add(e);
                }

                if (mAppPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(items);
                }
            }

            if (category.equals("FEATURED_ARTISTS")) {
                ArrayList<Artist> featuredArtists = Artist.LOADER.loadDiscoverFeaturedArtists(itemsPerCategory, true, PreferencesFactory.getActiveAppPreferences().isLoadDiscoverFeaturedArtistsRandom());

                for (Artist a : featuredArtists) {
                    items.add(a);
                }
                // Featured artists are shuffled when either the random-artist flag or the general
                // shuffle flag is set. The random flag is also passed to the loader itself.
                if (mAppPreferences.isLoadDiscoverFeaturedArtistsRandom() || mAppPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(items);
                }
            }

            if (category.equals("POI_CATEGORIES")) {
                ArrayList <POI> poiCategories = POI.LOADER.loadDiscoverPOICategories(itemsPerCategory, true, mAppPreferences.getDiscoverPOICategoryId());

                for (POI p : poiCategories) {
                    items.add(p);
                }

                if (mAppPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(items);
                }
            }

            if (category.equals("MOST_LIKED_ARTISTS")) {
                ArrayList <Artist> mostLikedItems = Artist.LOADER.loadDiscoverMostLiked(itemsPerCategory, true);

                for (Artist a : mostLikedItems) {
                    items.add(a);
                }

                if (mAppPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(items);
                }
            }

            if (category.equals("HIGHEST_RATED_VENDORS")) {
                ArrayList <POI> highestRatedVendorsItems = POI.LOADER.loadDiscoverHighestRatedVendors(itemsPerCategory, true);

                for (POI p : highestRatedVendorsItems) {
                    items.add(p);
                }

                if (mAppPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(items);
                }
            }

            if (category.equals("LINEUP")) {
                // The lineup loads every artist, with no per-category limit.
                ArrayList <Artist> lineupArtists = Artist.LOADER.loadAll();

                for (Artist a : lineupArtists) {
                    items.add(a);
                }

                if (mAppPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(items);
                }
            }

            if (category.equals("FEATURED_POIS")) {
                // Unlike the other loaders that take a limit, this one gets false as its second
                // argument.
                ArrayList<POI> featuredPOIs = POI.LOADER.loadDiscoverFeaturedVendors(itemsPerCategory, false);

                for (POI p : featuredPOIs) {
                    items.add(p);
                }

                if (mAppPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(items);
                }
            }

            if (category.equals("FEATURED_NEWS")) {
                ArrayList<News> featuredNews = News.LOADER.loadDiscoverFeaturedNews();

                for (News n : featuredNews) {
                    items.add(n);
                }

                if (mAppPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(items);
                }
            }

            return items;
        }

        @Override
        protected void onPostExecute(Object o) {
            // This unchecked cast relies on doInBackground, which returns only the list of
            // DiscoverModel it builds.
            List<DiscoverModel> discoverModels = (List<DiscoverModel>) o;
            super.onPostExecute(discoverModels);

            onDiscoverItemParamsLoaded(discoverModels);

        }
    }


}
