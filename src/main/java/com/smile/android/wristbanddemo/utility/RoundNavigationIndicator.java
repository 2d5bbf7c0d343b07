/*
 * Custom View that draws mLength circles centred in a row, spaced three radii apart, with index
 * mSelected filled white and the rest outlined light grey. The setters only store values; draw()
 * invalidates so onDraw picks them up.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot per page, the selected page's dot filled. Set the page count and the
 * selected page, then call draw() to show them.
 */
public class RoundNavigationIndicator extends View {
    private int mLength;
    private int mSelected;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundNavigationIndicator(Context context) {
        super(context);
    }

    public RoundNavigationIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLenght(int length) {
        mLength = length;
    }

    public void setSelected(int position) {
        mSelected = position;
    }

    public int getLenght() {
        return mLength;
    }

    public int getSelected() {
        return mSelected;
    }

    public void draw() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLength <= 0) {
            return;
        }
        // 4dp capped at half the view height: at density 2 and a 20 px tall view this is 8 px, so
        // the gap is 24 px.
        float radius = Math.min(getHeight() / 2f, 4 * getResources().getDisplayMetrics().density);
        float gap = radius * 3;
        // x of the first centre, chosen so the row is centred: width 200, 3 dots, gap 24 gives
        // (200 − 48) / 2 = 76, centres at 76, 100 and 124.
        float start = (getWidth() - (mLength - 1) * gap) / 2f;
        for (int i = 0; i < mLength; i++) {
            // A selected index outside 0..mLength−1 leaves every dot outlined.
            if (i == mSelected) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.WHITE);
            } else {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.LTGRAY);
            }
            canvas.drawCircle(start + i * gap, getHeight() / 2f, radius - 1, mPaint);
        }
    }
}
