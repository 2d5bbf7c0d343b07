/*
 * Custom view that draws a progress ring: a faint full circle as the track and a full-alpha arc
 * over it for the progress. Each setter stores its value and asks for a redraw. onDraw reads every
 * field afresh, so values can be set in any order.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the progress (0..100). The measuring screens drive
 * it from their animation thread, so every setter only asks for a redraw (postInvalidate).
 */
public class CircleProcessBar extends View {
    private int mProgress;
    private float mRadius;
    private int mRingColor = Color.WHITE;
    private float mStrokeWidth = 2;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProcessBar(Context context) {
        super(context);
    }

    public CircleProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 130 draws a full ring and -5 an empty one.
        mProgress = Math.max(0, Math.min(100, progress));
        // postInvalidate may be called from any thread.
        postInvalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setRadius(float radius) {
        mRadius = radius;
        postInvalidate();
    }

    public void setRingColor(int ringColor) {
        mRingColor = ringColor;
        postInvalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
        postInvalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        setStrokeWidth((float) strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a set radius the ring fits the view: half the smaller side minus the stroke
        // width. A 200 × 160 view with stroke 2 gives 78.
        float radius = mRadius > 0 ? mRadius : Math.min(getWidth(), getHeight()) / 2f - mStrokeWidth;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(mRingColor);
        // The track uses alpha 70 of the ring colour; alpha goes back to 255 for the arc.
        mPaint.setAlpha(70);
        canvas.drawOval(oval, mPaint);
        mPaint.setAlpha(255);
        // Starts at -90 degrees, the top, and sweeps clockwise 3.6 degrees per percent, so 25
        // draws a quarter ring.
        canvas.drawArc(oval, -90, 360f * mProgress / 100f, false, mPaint);
    }
}
