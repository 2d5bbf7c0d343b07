/*
 * A LinearLayout that measures each child a second time with its own incoming specs, and passes
 * every size change to an optional listener.
 */
package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpendLinearLayout extends LinearLayout {

    private OnSizeChangedListener listener;

    public ExpendLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpendLinearLayout(Context context) {
        super(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal LinearLayout pass runs first and fixes this layout's size. The loop below
        // then replaces the children's measured sizes without changing that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount(); // Measure every child with the parent's specs
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size changes are dropped when no listener is set.
        if(listener!=null){
            listener.onSizeChanged(w,h,oldw,oldh);
        }
    }

    public interface OnSizeChangedListener{
        public void onSizeChanged(int w,int h,int oldw, int oldh);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener){
        this.listener = listener;
    }
}
