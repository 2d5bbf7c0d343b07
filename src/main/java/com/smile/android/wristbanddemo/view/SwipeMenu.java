package com.smile.android.wristbanddemo.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one list row, in the order they were added (index 0 is the leftmost button).
 * The view type is the adapter view type of the row, so a creator can give rows of different
 * kinds different menus; a menu with no items leaves its row unswipeable.
 */
public class SwipeMenu {
    private List<SwipeMenuItem> mItems = new ArrayList<>();
    private int mViewType;

    SwipeMenu(int viewType) {
        mViewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    public int getViewType() {
        return mViewType;
    }
}
