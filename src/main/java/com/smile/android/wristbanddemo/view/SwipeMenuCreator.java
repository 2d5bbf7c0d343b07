package com.smile.android.wristbanddemo.view;

/**
 * Fills the swipe menu of one list row. SwipeMenuListView calls it once for every row view it
 * builds, with a menu whose view type is the row's adapter view type.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
