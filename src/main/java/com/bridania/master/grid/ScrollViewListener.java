package com.bridania.master.grid;

/**
 * Told when one of the grid's scroll views scrolls, so the others can follow.
 */
public interface ScrollViewListener {
    void onScrollChanged(HorizExtScrollView scrollView, int x, int y, int oldx, int oldy);

    void onScrollChanged(VertExtScrollView scrollView, int x, int y, int oldx, int oldy);
}
