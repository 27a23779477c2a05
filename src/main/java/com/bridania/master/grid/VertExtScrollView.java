/*
 * Extends ScrollView so that a listener set through setScrollViewListener hears every vertical
 * scroll change. With no listener set, scrolling behaves as in the plain view.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A vertical scroll view that reports its scrolling to a ScrollViewListener.
 */
public class VertExtScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener;

    public VertExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // The listener is null until setScrollViewListener is called, and scroll changes before
        // then go unreported.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
