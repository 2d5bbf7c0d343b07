/*
 * Lays out an arc menu. Child 0 is a main button centered in the view, and every later child is a
 * menu item placed on the upper half of a circle of radius mRadius around that center. Tapping the
 * main button reports the current status to the main-button listener, spins the button and runs
 * toggleMenu. toggleMenu slides each item out from the center or back to it, then flips
 * mCurrentStatus. Item clicks reach the item listener with the child index, but those click
 * handlers are only attached during a toggle. Layout alone shows or hides items from
 * mCurrentStatus.
 */
package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.smile.android.wristbanddemo.R;

public class RunMapArcMenu extends ViewGroup implements View.OnClickListener {

    private static final String TAG = "RunMapArcMenu";
    private static final boolean D = true;
    /**
     * Main button, taken from child 0 in layoutCButton, which also makes this view its click
     * listener.
     */
    private View mCButton;
    /**
     * 按钮方位
     */
    private Position mPosition = Position.CENTER;
    /**
     * 默认半径80dp
     */
    private int mRadius;

    private OnMenuItemClickListener mMenuItemClickListener;
    private OnMenuMainButtonClickListener mMenuMainButtonClickListener;
    /**
     * 位置
     */
    private static final int POS_CENTER = 0;

    /**
     * Starts CLOSE, so items are laid out GONE until the first toggle; only changeStatus changes
     * it.
     */
    private Status mCurrentStatus = Status.CLOSE;

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.mMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnMenuMainButtonClickListener(OnMenuMainButtonClickListener onMenuMainButtonClickListener) {
        this.mMenuMainButtonClickListener = onMenuMainButtonClickListener;
    }

    public RunMapArcMenu(Context context) {
        this(context, null);
    }

    public RunMapArcMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunMapArcMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The 80dp default is converted to pixels here and is replaced below by the styled radius
        // attribute when one is set.
        mRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

        // Attributes come from the RunMapArcMenu styleable; index 0 is read as the position code
        // and index 1 as the radius dimension.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RunMapArcMenu, defStyle, 0);

        int pos = a.getInt(0, POS_CENTER);

        // Only code 0 maps to a position; any other value leaves the CENTER default in place.
        switch (pos) {
            case POS_CENTER:
                mPosition = Position.CENTER;
                break;
        }

        // getDimension already returns pixels, so 100dp on a density-2 screen gives mRadius 200;
        // the int cast drops any fraction.
        mRadius = (int) a.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        Log.e(TAG, "position = " + mPosition + " , radius =  " + mRadius);

        // recycle must come after the last read from the TypedArray.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against this view's own specs, while the group's own size comes
        // from super.onMeasure rather than from the children.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // 计算每个子视图
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are recomputed only when the bounds change; toggleMenu sets item visibility
        // itself, so a status change does not depend on a new layout.
        if (changed) {
            layoutCButton();

            int count = getChildCount();
            // Item i (1 to count-1) sits at angle PI/count*i from the positive x axis, so no item
            // lies on the horizontal line; with count 4 the three items are at 45, 90 and 135
            // degrees.
            for (int i = 1; i < count; i++) {
                View child = getChildAt(i);

                // 子项在半圆上相对中心的横向、纵向偏移
                int cl = (int) (mRadius * Math.cos(Math.PI / count * i));
                int ct = (int) (mRadius * Math.sin(Math.PI / count * i));

                int cWidth = child.getMeasuredWidth();
                int cHeight = child.getMeasuredHeight();
                // 中心位置时以布局中心为原点调整子项位置
                if (mPosition == Position.CENTER) {
                    cl = getMeasuredWidth() / 2 + cl - cWidth / 2;
                    // ct is subtracted because screen y grows downward, which puts items above the
                    // center; e.g. radius 200, item at 90 degrees, 600x600 view, 100px child: top
                    // = 300-200-50 = 50, left = 300+0-50 = 250.
                    ct = getMeasuredHeight() / 2 - ct - cHeight / 2;
                }
                child.layout(cl, ct, cl + cWidth, ct + cHeight);

                if (mCurrentStatus == Status.OPEN) {
                    child.setVisibility(View.VISIBLE);
                } else {
                    child.setVisibility(View.GONE);
                }
            }

        }

    }

    private void layoutCButton() {
        mCButton = getChildAt(0);
        // Because the listener is set here, the button only responds to clicks after its first
        // layout.
        mCButton.setOnClickListener(this);

        int l = 0;
        int t = 0;

        int width = mCButton.getMeasuredWidth();
        int height = mCButton.getMeasuredHeight();

        // Only CENTER exists, so the button is centered; l and t would stay 0 for any other
        // position.
        switch (mPosition) {
            case CENTER:
                l = (getMeasuredWidth() - width) / 2;
                t = (getMeasuredHeight() - height) / 2;
                break;
        }
        mCButton.layout(l, t, l + width, t + height);
    }

    @Override
    public void onClick(View v) {
        // The listener sees the status before the toggle, so CLOSE means the menu is about to
        // open.
        if (mMenuMainButtonClickListener != null) {
            mMenuMainButtonClickListener.onClick(v, mCurrentStatus);
        }
        // The spin and the item movement both last 300ms, so they finish together.
        rotateCButton(v, 0f, 360f, 300);
        toggleMenu(300);
    }

    private void rotateCButton(View v, float start, float end, int duration) {
        // Pivot is the button's own center; fillAfter keeps the end angle, which for 360 degrees
        // looks like the start.
        RotateAnimation anim = new RotateAnimation(start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    /**
     * 展开、合并菜单
     */
    private void toggleMenu(int duration) {
        int count = getChildCount();
        // Loop index i maps to child i+1 because child 0 is the main button.
        for (int i = 0; i < count - 1; i++) { // 注意要减去主按钮
            final int position = i + 1;
            final View childView = getChildAt(i + 1);
            // Items must be visible in both directions: opening items start GONE, and closing ones
            // have to stay on screen until onAnimationEnd hides them.
            childView.setVisibility(View.VISIBLE);
            // 子view相对主按钮的横向偏移
            int cl = (int) (mRadius * Math.cos(Math.PI / count * (i + 1)));
            // 横向偏移取反
            int xflag = -1;
            // 子view相对主按钮的纵向偏移
            int ct = (int) (mRadius * Math.sin(Math.PI / count * (i + 1)));
            int yflag = 1;
            // AnimationSet(true) makes the rotation and the translation share one interpolator.
            AnimationSet animset = new AnimationSet(true);
            Animation anim = null;
            if (mCurrentStatus == Status.CLOSE) { // 展开
                // The offset (-cl, ct) exactly undoes the arc offset applied in onLayout, so
                // opening starts the item at the main button's center and slides it to its arc
                // slot; closing runs the same path backwards.
                anim = new TranslateAnimation(xflag * cl, 0, yflag * ct, 0);

            } else { // 合并
                anim = new TranslateAnimation(0, xflag * cl, 0, yflag * ct);
            }
            // 设置动画执行后的状态
            anim.setFillAfter(true);
            anim.setDuration(duration);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 如果是合并动画执行完成后应该把子项隐藏起来！
                    if (mCurrentStatus == Status.CLOSE) {
                        childView.setVisibility(View.GONE);
                    }
                }
            });

            // 同时子项要旋转720°
            RotateAnimation rotate = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(duration);
            rotate.setFillAfter(true);
            animset.addAnimation(rotate);

            animset.addAnimation(anim);
            childView.setAnimation(animset);

            // Handlers are attached again on every toggle; position is the child index, so the
            // first item reports 1.
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onClick(childView, position);
                    }
                }
            });
        }
        // The status flips once per toggle, after every item's animation has been set up.
        changeStatus();
    }

    /**
     * 切换菜单状态
     */
    private void changeStatus() {
        mCurrentStatus = (mCurrentStatus == Status.CLOSE ? Status.OPEN : Status.CLOSE);
    }

    /**
     * 添加菜单项的动画
     *
     * @param position
     */
    private void menuItemAnim(int position) {
        // position is a child index, and child 0 is skipped. The matching item grows 4x and fades,
        // while every other item shrinks to nothing and fades, each over 300ms.
        for (int i = 1; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (i == position) {
                childAt.startAnimation(scaleBigAnim(300));
            } else {
                childAt.startAnimation(scaleSmallAnim(300));
            }
        }
    }

    /**
     * 菜单项放大消失动画
     *
     * @param duration
     * @return
     */
    private Animation scaleBigAnim(int duration) {
        AnimationSet set = new AnimationSet(true);
        // Scaling pivots on the item's center, and fillAfter holds the faded end state.
        ScaleAnimation scale = new ScaleAnimation(1.0f, 4.0f, 1.0f, 4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(1f, 0.0f);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setDuration(duration);
        set.setFillAfter(true);
        return set;
    }

    /**
     * 菜单项缩小消失动画
     *
     * @param duration
     * @return
     */
    private Animation scaleSmallAnim(int duration) {
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(1f, 0.0f);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setDuration(duration);
        set.setFillAfter(true);
        return set;
    }

    /**
     * 菜单的状态
     */
    public enum Status {
        /**
         * 打开还是关闭状态
         */
        OPEN, CLOSE
    }

    /**
     * 主按钮的位置
     */
    public enum Position {
        /**
         * 当前仅有中央位置
         */
        CENTER,
    }

    /**
     * 菜单按钮点击回调
     */
    public interface OnMenuMainButtonClickListener {
        void onClick(View view, Status mCurrentStatus);
    }

    /**
     * 菜单条目点击回调
     */
    public interface OnMenuItemClickListener {
        /**
         * pos is the child index, starting at 1 for the first item.
         */
        void onClick(View view, int pos);
    }
}
