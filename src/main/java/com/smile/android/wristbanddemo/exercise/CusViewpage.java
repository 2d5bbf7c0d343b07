package com.smile.android.wristbanddemo.exercise;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so that a map page keeps its own drag gestures.
 * Pages can still be changed from code (e.g. by the tabs) while swiping is off.
 */
public class CusViewpage extends ViewPager {

    private boolean noScroll = false;

    public CusViewpage(Context context) {
        super(context);
    }

    public CusViewpage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
