package com.smile.android.wristbanddemo.view;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Base of the second-level screens: a drag to the right that starts at the left edge of the
 * screen slides the page away and closes it, as the back key would.
 */
public abstract class SwipeBackActivity extends FragmentActivity {
    private static final int EDGE_DP = 24;

    private boolean mDragAllowed = true;
    private boolean mTracking = false;
    private boolean mDragging = false;
    private float mDownX;
    private float mDownY;

    /**
     * Asked when a back drag is about to start.
     *
     * @param canDrag true when the touch would start the back drag
     * @return true to keep the touch for the screen's own views (the drag does not start)
     */
    protected abstract boolean onInterceptTouchEvent(boolean canDrag);

    /**
     * @return false for a screen that must not be closed by a drag
     */
    protected boolean isSupportSwipeBack() {
        return true;
    }

    /**
     * Turns the back drag on or off, e.g. while a list row is being swiped.
     */
    public void allowDrag(boolean allow) {
        mDragAllowed = allow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View page = getWindow().getDecorView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mTracking = isSupportSwipeBack() && mDragAllowed
                        && mDownX < EDGE_DP * getResources().getDisplayMetrics().density;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragging) {
                    float dx = ev.getRawX() - mDownX;
                    float dy = Math.abs(ev.getRawY() - mDownY);
                    if (dx > ViewConfiguration.get(this).getScaledTouchSlop() && dx > dy) {
                        mTracking = !onInterceptTouchEvent(true) && mDragAllowed;
                        mDragging = mTracking;
                        if (mDragging) {
                            // the views below get a cancel, the page follows the finger from now on
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                    }
                }
                if (mDragging) {
                    page.setTranslationX(Math.max(0, ev.getRawX() - mDownX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mTracking = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && ev.getRawX() - mDownX > page.getWidth() / 3) {
                        finish();
                    } else {
                        page.setTranslationX(0);
                    }
                    return true;
                }
                mTracking = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
