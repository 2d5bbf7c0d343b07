package com.smile.android.wristbanddemo.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * First-run guide: darkens the whole screen except the view the guide points at, writes the
 * guide text next to it, and on a tap removes itself and hands the pointed-at view to the
 * listener (the callers forward the tap to that view).
 */
public class HighLightView {
    /** Shape of the cut-out around the pointed-at view. */
    public static final int SHAPE_RECTANGLE = 1;
    public static final int SHAPE_OVAL = 2;

    private final Activity mActivity;
    private GuideView mGuideView;

    public HighLightView(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param view     the view left uncovered
     * @param text     guide text
     * @param shape    SHAPE_RECTANGLE or SHAPE_OVAL
     * @param listener called with {@code view} when the guide is tapped
     */
    public void showTipForView(View view, String text, int shape, View.OnClickListener listener) {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        if (mGuideView != null) {
            decor.removeView(mGuideView);
        }
        mGuideView = new GuideView(mActivity, view, text, shape, listener);
        decor.addView(mGuideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class GuideView extends View {
        private final View mTarget;
        private final String mText;
        private final int mShape;
        private final View.OnClickListener mListener;
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideView(Context context, View target, String text, int shape, View.OnClickListener listener) {
            super(context);
            mTarget = target;
            mText = text;
            mShape = shape;
            mListener = listener;
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int[] target = new int[2];
            int[] self = new int[2];
            mTarget.getLocationInWindow(target);
            getLocationInWindow(self);
            RectF hole = new RectF(target[0] - self[0], target[1] - self[1],
                    target[0] - self[0] + mTarget.getWidth(), target[1] - self[1] + mTarget.getHeight());
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (mShape == SHAPE_OVAL) {
                path.addOval(hole, Path.Direction.CW);
            } else {
                path.addRect(hole, Path.Direction.CW);
            }
            Paint shade = new Paint();
            shade.setColor(0xB0000000);
            canvas.drawPath(path, shade);
            // The text goes on the side of the hole with more room.
            float textWidth = mTextPaint.measureText(mText);
            float x = Math.max(0, Math.min(hole.centerX() - textWidth / 2, getWidth() - textWidth));
            float y = hole.centerY() > getHeight() / 2f
                    ? hole.top - mTextPaint.getTextSize()
                    : hole.bottom + mTextPaint.getTextSize() * 2;
            canvas.drawText(mText, x, y, mTextPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }

        @Override
        public boolean performClick() {
            super.performClick();
            ((ViewGroup) getParent()).removeView(this);
            mGuideView = null;
            if (mListener != null) {
                mListener.onClick(mTarget);
            }
            return true;
        }
    }
}
