package com.bridania.master.discover;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Discover screen: one tab with a grid per category code of R.array.discover_category_codes.
 * It answers the grids' SoundCloud play requests with the item's playing state (this build has no
 * SoundCloud player, so no sound plays); the toolbar hides while a grid scrolls down and comes back
 * when it scrolls up.
 */
public class DiscoverMultiActivityV3 extends BaseActivity implements BaseDiscoverFragment.Callback {

    /**
     * Tells the grids whether the item with this SoundCloud page is playing.
     */
    public static class UpdateDiscoverItemEvent {
        public String soundCloudName;
        public boolean isPlaying;

        public UpdateDiscoverItemEvent(String soundCloudName, boolean isPlaying) {
            this.soundCloudName = soundCloudName;
            this.isPlaying = isPlaying;
        }
    }

    private String playingSoundCloud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.main_menu_discover);
        setContentView(R.layout.activity_discover);

        final String[] codes = getResources().getStringArray(R.array.discover_category_codes);
        final String[] titles = getResources().getStringArray(R.array.discover_category_titles);
        ViewPager pager = (ViewPager) findViewById(R.id.discover_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return BaseDiscoverFragment.newInstance(codes[position]);
            }

            @Override
            public int getCount() {
                return codes.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.discover_tabs)).setupWithViewPager(pager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onScroll(int dy) {
        if (dy > 0) {
            getSupportActionBar().hide();
        } else if (dy < 0) {
            getSupportActionBar().show();
        }
    }

    /**
     * A play tap on the playing item stops it; on any other item, that one plays instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayEvent(BaseDiscoverFragment.PlayEvent playEvent) {
        boolean isPlaying = !playEvent.soundCloudName.equals(playingSoundCloud);
        playingSoundCloud = isPlaying ? playEvent.soundCloudName : null;
        EventBus.getDefault().post(new UpdateDiscoverItemEvent(playEvent.soundCloudName, isPlaying));
    }
}
