/*
 * Draws sleep phases as coloured bars on a shared minute axis, scaled so the earliest start meets
 * the left padding and the latest end meets the right padding, with each bar's height set by its Y
 * within the y range. Callers fill the chart with setData and the setters, then call startChart to
 * redraw; the list is stored as given, not copied. A finger lifted over a bar reports that bar to
 * the tap listener.
 */
package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sleep chart: one bar per sleep phase, x in minutes from 18:00 of the day before, the bar's
 * height its level between the y minimum and maximum, in its own colour. The first and last
 * times are written under the bars. A tap on a bar is reported to the OnTapPointListener.
 */
public class SleepChart extends View {

    /** One bar: from startX to endX (minutes from 18:00), height Y, colour. */
    public static class SleepChartAxes {
        public float startX;
        public float endX;
        public float Y;
        public int color;

        public SleepChartAxes(float startX, float endX, float Y, int color) {
            this.startX = startX;
            this.endX = endX;
            this.Y = Y;
            this.color = color;
        }
    }

    public interface OnTapPointListener {
        void onTap(SleepChartAxes point);
    }

    private List<SleepChartAxes> mData = new ArrayList<>();
    private float mLeftPadding;
    private float mRightPadding;
    private int mYMaxValue = 10;
    private int mYMinValue = 0;
    private OnTapPointListener mListener;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SleepChart(Context context) {
        super(context);
        mTextPaint.setColor(Color.GRAY);
    }

    public SleepChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.GRAY);
    }

    public void setData(List<SleepChartAxes> data) {
        // Null becomes an empty list, so the isEmpty checks in onDraw and onTouchEvent hold;
        // nothing is redrawn until startChart or clear.
        mData = data == null ? new ArrayList<SleepChartAxes>() : data;
    }

    public List<SleepChartAxes> getData() {
        return mData;
    }

    public void clear() {
        mData = new ArrayList<>();
        invalidate();
    }

    public void startChart() {
        invalidate();
    }

    public void setLeftPadding(float leftPadding) {
        mLeftPadding = leftPadding;
    }

    public void setRightPadding(float rightPadding) {
        mRightPadding = rightPadding;
    }

    public void setyMaxValue(int yMaxValue) {
        mYMaxValue = yMaxValue;
    }

    public void setyMinValue(int yMinValue) {
        mYMinValue = yMinValue;
    }

    public void setBottomTextSize(float textSize) {
        mTextPaint.setTextSize(textSize);
    }

    public void setOnTapPointListener(OnTapPointListener listener) {
        mListener = listener;
    }

    private float minX() {
        // Float.MAX_VALUE on an empty list; callers reach this only after the isEmpty checks.
        float min = Float.MAX_VALUE;
        for (SleepChartAxes bar : mData) {
            min = Math.min(min, bar.startX);
        }
        return min;
    }

    private float maxX() {
        float max = -Float.MAX_VALUE;
        for (SleepChartAxes bar : mData) {
            max = Math.max(max, bar.endX);
        }
        return max;
    }

    private float toPixel(float x) {
        // The span is at least 1, so bars that all share one x do not divide by zero. With bars
        // from 0 to 600, width 1000 and paddings of 50, x = 300 maps to 50 + 900 * 300 / 600 =
        // 500.
        float span = Math.max(1f, maxX() - minX());
        return mLeftPadding + (getWidth() - mLeftPadding - mRightPadding) * (x - minX()) / span;
    }

    private float chartBottom() {
        // Leaves one and a half text heights below the bars for the time labels.
        return getHeight() - mTextPaint.getTextSize() * 1.5f;
    }

    /** "HH:mm" of a minute counted from 18:00. */
    private static String timeOf(float x) {
        // The second add and modulo keep negative minutes in 0..1439: x = 390 gives 1470 % 1440 =
        // 30, "00:30"; x = -1200 gives -120, then 1320, "22:00". The int cast drops fractions.
        int minute = (((int) x + 18 * 60) % (24 * 60) + 24 * 60) % (24 * 60);
        return String.format(Locale.US, "%02d:%02d", minute / 60, minute % 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty()) {
            return;
        }
        float bottom = chartBottom();
        float range = Math.max(1, mYMaxValue - mYMinValue);
        for (SleepChartAxes bar : mData) {
            mBarPaint.setColor(bar.color);
            // Y at the minimum gives a zero-height bar on the bottom line, and Y at the maximum
            // reaches the view top; with bottom 400 and a range of 0..10, Y = 5 gives top 200.
            float top = bottom - bottom * (bar.Y - mYMinValue) / range;
            canvas.drawRect(toPixel(bar.startX), top, toPixel(bar.endX), bottom, mBarPaint);
        }
        String first = timeOf(minX());
        String last = timeOf(maxX());
        canvas.drawText(first, mLeftPadding, getHeight() - mTextPaint.descent(), mTextPaint);
        canvas.drawText(last, getWidth() - mRightPadding - mTextPaint.measureText(last),
                getHeight() - mTextPaint.descent(), mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no bars lets the touch go elsewhere; otherwise true keeps the
        // gesture here until ACTION_UP.
        if (mData.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            for (SleepChartAxes bar : mData) {
                // Bars are tested in list order and the loop stops at the first hit, so where two
                // bars share an edge pixel the earlier one is reported.
                if (event.getX() >= toPixel(bar.startX) && event.getX() <= toPixel(bar.endX)) {
                    mListener.onTap(bar);
                    break;
                }
            }
        }
        return true;
    }
}
