/*
 * Arranges one centered view (child 0) surrounded by a ring of the remaining children, spaced
 * evenly around it. onMeasure and onLayout run the same sizing search. The ring radius is 0.875 of
 * the center view's half-size, and ring items shrink step by step until an enlarged item fits
 * between its neighbours. One ring child is laid out with the enlarged radius: the one chosen
 * through selectView, or child 1 by default. selectView requests a new layout to move that
 * highlight.
 */
package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * 1 + n模式：中心一个view + 环绕它的n个颜色view
 */
public class SkinColorSelectViewGroup extends ViewGroup {

    private final String TAG = SkinColorSelectViewGroup.class.getSimpleName();
    /**
     * Gates the debug logging in onMeasure and onLayout.
     */
    private final boolean D = true;
    /**
     * Ratio of the ring radius to the center view's half-size.
     */
    private final double pCenterAndMain = 0.875;
    /**
     * Factor by which the selected ring item's radius exceeds the others'.
     */
    private final double pBigAndSmall = 1.25;
    /**
     * Null until selectView is called or the first layout with a ring runs, which falls back to
     * child 1.
     */
    private View selectedView;

    public SkinColorSelectViewGroup(Context context) {
        super(context);
    }

    public SkinColorSelectViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinColorSelectViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by this call is always replaced by one of the setMeasuredDimension calls
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        int maxWidthChild = 0;
        int maxHeightChild = 0;
        int maxSizeChild = 0;
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        //设置子View的宽高和测量模式
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (count == 1) {
            //只有1个子View时取其宽高中的大者
            View child = getChildAt(0);
            maxWidthChild = child.getMeasuredWidth();
            maxHeightChild = child.getMeasuredHeight();
            maxSizeChild = maxWidthChild >= maxHeightChild ? maxWidthChild : maxHeightChild;
            //设置父容器(SkinColorSelectViewGroup)的宽高
            setMeasuredDimension(maxSizeChild, maxSizeChild);
            return;
        }
        View selectedChildView = getChildAt(0);
        maxWidthChild = selectedChildView.getMeasuredWidth();
        maxHeightChild = selectedChildView.getMeasuredHeight();
        maxSizeChild = maxWidthChild >= maxHeightChild ? maxWidthChild : maxHeightChild;
        // The integer division happens before widening to double, so a size of 201 gives 100.
        double wOrHSelectedChild = maxSizeChild / 2;
        //环绕圆半径为 wOrHSelectedChild*p，maxWidth为相邻子View中心之间的弦长
        double maxWidth = wOrHSelectedChild * pCenterAndMain * 2 * Math.sin(2 * Math.PI / (count - 1) / 2);
        // Each pass divides by the next n, starting at 3, until twice the enlarged radius is below
        // the chord; with one ring item (count 2) a single pass runs. Example: center 200px, 6
        // items: half-size 100, ring 87.5, chord 87.5; n=3 gives radius 33.3, enlarged 41.7,
        // diameter 83.3 < 87.5, so the loop stops.
        int n = 3;
        double cMaxRadius;
        do {
            //当前子View的半径
            double cRadius = wOrHSelectedChild / n++;
            //选中时放大后的半径
            cMaxRadius = cRadius * pBigAndSmall;
            if (D) {
                Log.d(TAG, "cRadius = " + cRadius + ",cBigRadius = " + cMaxRadius + ",length = " + maxWidth);
            }
        } while (count > 2 && cMaxRadius * 2 >= maxWidth);
        //宽高取 环绕圆半径+放大半径 与 中心View半径 中的大者的两倍
        width = (int) Math.ceil(2 * (wOrHSelectedChild * pCenterAndMain + cMaxRadius >= wOrHSelectedChild ? wOrHSelectedChild * pCenterAndMain + cMaxRadius : wOrHSelectedChild));
        height = (int) Math.ceil(2 * (wOrHSelectedChild * pCenterAndMain + cMaxRadius >= wOrHSelectedChild ? wOrHSelectedChild * pCenterAndMain + cMaxRadius : wOrHSelectedChild));
        //设置父布局宽高
        setMeasuredDimension(width, height);
    }

    /**
     * 布局该自定义布局(SkinColorSelectViewGroup)的所有子view
     *
     * @param changed
     * @param l       该自定义布局(SkinColorSelectViewGroup)在父布局中的左
     * @param t       该自定义布局(SkinColorSelectViewGroup)在父布局中的上
     * @param r       该自定义布局(SkinColorSelectViewGroup)在父布局中的右
     * @param b       该自定义布局(SkinColorSelectViewGroup)在父布局中的下
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int maxStandardView = width > height ? height : width;
        View child;
        int cMaxWidthChild;
        int cMaxHeightChild;
        int maxSizeChild;
        int radius;
        int wNumber;
        int hNumber;
        double wOrHSelectedChild;
        double maxWidth;

        int n;
        double cRadius;
        double cMaxRadius;
        int cViewLeft;
        int cViewTop;
        int cViewRight;
        int cViewBottom;

        int count = getChildCount();
        if (count == 0) {
            return;
        }
        //第0个子View放在中心
        child = getChildAt(0);
        cMaxWidthChild = child.getMeasuredWidth();
        cMaxHeightChild = child.getMeasuredHeight();
        maxSizeChild = cMaxWidthChild >= cMaxHeightChild ? cMaxWidthChild : cMaxHeightChild;
        // The center view is held to the smaller side, so a 300px child in 259x259 bounds gets
        // radius 129.
        if (maxSizeChild >= maxStandardView) {
            radius = maxStandardView / 2;
        } else {
            radius = maxSizeChild / 2;
        }
        // The center child becomes a square of side 2*radius centered in the actual bounds,
        // whatever its measured aspect.
        wNumber = width / 2;
        hNumber = height / 2;
        cViewLeft = wNumber - radius;
        cViewTop = hNumber - radius;
        cViewRight = wNumber + radius;
        cViewBottom = hNumber + radius;
        //设置selectedChildView视觉位置
        child.layout(cViewLeft, cViewTop, cViewRight, cViewBottom);
        if (count <= 1) {
            return;
        }
        // This fallback also applies after selectView(null).
        if (selectedView == null) {
            selectedView = getChildAt(1);
        }
        // This radius may have been clamped above, so ring sizes here can differ from onMeasure's
        // when the view got less space than it measured.
        wOrHSelectedChild = radius;
        //环绕圆半径为 wOrHSelectedChild*p，maxWidth为相邻子View中心之间的弦长
        maxWidth = wOrHSelectedChild * pCenterAndMain * 2 * Math.sin(2 * Math.PI / (count - 1) / 2);
        n = 3;
        do {
            //当前子View的半径
            cRadius = wOrHSelectedChild / n++;
            //选中时放大后的半径
            cMaxRadius = cRadius * pBigAndSmall;
        } while (count > 2 && cMaxRadius * 2 >= maxWidth);

        //环绕圆圆心在本布局中的坐标
        double cRadiusWH = wOrHSelectedChild * pCenterAndMain + cMaxRadius >= wOrHSelectedChild ? wOrHSelectedChild * pCenterAndMain + cMaxRadius : wOrHSelectedChild;
        for (int i = 1; i < count; i++) {
            child = getChildAt(i);
            //从正上方开始，按顺时针方向布置所有子View
            double x = cRadiusWH + wOrHSelectedChild * pCenterAndMain * Math.sin(2 * Math.PI / (count - 1) * (i - 1));
            double y = cRadiusWH - wOrHSelectedChild * pCenterAndMain * Math.cos(2 * Math.PI / (count - 1) * (i - 1));
            // Matching is by instance or by a set id, so every child sharing the selected view's
            // set id is drawn enlarged.
            double cViewRadius = selectedView == child || (selectedView.getId() != View.NO_ID && selectedView.getId() == child.getId()) ? cMaxRadius : cRadius;
            if (D) Log.d(TAG, "cViewId = " + child.getId() + ",cRadius = " + cViewRadius);
            // Each ring child becomes a square of side about 2*cViewRadius around its point; its
            // own measured size is not used.
            cViewLeft = (int) Math.ceil(x - cViewRadius);
            cViewTop = (int) Math.ceil(y - cViewRadius);
            cViewRight = (int) Math.ceil(x + cViewRadius);
            cViewBottom = (int) Math.ceil(y + cViewRadius);
            child.layout(cViewLeft, cViewTop, cViewRight, cViewBottom);
        }
    }

    /**
     * Any view may be passed, but only ring children matching it by instance or set id are
     * enlarged; null brings back the child-1 default on the next layout.
     */
    public void selectView(View view) {
        this.selectedView = view;
        requestLayout();
    }
}
