/*
 * A ListView that claims every touch gesture for itself, so touches are never passed on to its
 * item views.
 */
package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ExerciseListView extends ListView {

    public ExerciseListView(Context context) {
        super(context);
    }

    public ExerciseListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ExerciseListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Returning true on every event routes the whole gesture, from the first down event on, to the
     * list's own onTouchEvent, and child rows never receive touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

}
