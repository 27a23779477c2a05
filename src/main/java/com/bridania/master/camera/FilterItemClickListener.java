/*
 * Handles clicks in the filter list: the filter at the clicked position is passed to the outer
 * fragment's applyFilter.
 */
package com.bridania.master.camera;

import android.view.View;

import com.bridania.master.camera.filters.Filter;

import java.util.List;

/**
 * Applies the clicked filter unless the fragment is busy or has no image.
 */
final class FilterItemClickListener implements FilterAdapter.OnItemClickListener {

    final FilterFragment.FilterListBinder holder;
    final List<Filter> filters;

    FilterItemClickListener(FilterFragment.FilterListBinder holder, List<Filter> filters) {
       this.holder = holder;
       this.filters = filters;
    }

    @Override
    public final void onItemClick(View view, int position) {
        // Clicks during a running filter or before an image exists are dropped, not queued.
        if(!holder.outer.mBusy && holder.outer.mImage != null) {
            Filter filter = this.filters.get(position);
            holder.outer.applyFilter(filter);
        }
    }
}
