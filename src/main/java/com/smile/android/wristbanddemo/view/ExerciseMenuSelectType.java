/*
 * A horizontal pop-out menu. Child 0 is the main button, placed at the left edge and centred
 * vertically. Every later child is an item placed to its right. Each item's offset is the sum of
 * the widths of all children before it, plus mSpace for each of them. A click on the main button
 * only counts when SPWristbandConfigInfo reports exercise state 0. It notifies the main listener
 * with the current status, then toggleMenu slides the items out or back with staggered durations
 * and flips mCurrentStatus at once. Item clicks report the item's index and toggle the menu the
 * same way.
 */
package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

public class ExerciseMenuSelectType extends ViewGroup implements View.OnClickListener{

    private static final String TAG = "ExerciseMenuSelectType";
    private static final boolean D = true;
    private OnMainButtonClickListener onMainButtonClickListener;
    private OnItemClickListener onItemClickListener;
    private Position mPosition = Position.left;
    private Status mCurrentStatus = Status.CLOSE;
    private View mCButton;
    private int mSpace;
    private Context mContext;

    private final static int POS_LEFT = 0;

    private CircularImageView civExerciseSelectedType;

    public ExerciseMenuSelectType(Context context) {
        this(context, null);
    }

    public ExerciseMenuSelectType(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExerciseMenuSelectType(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mSpace = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        // Attribute index 0 picks the position. Only value 0 (POS_LEFT) is mapped, so any other
        // value leaves the default Position.left.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ExerciseMenuSelectType, defStyleAttr, 0);
        int position = a.getInt(0, POS_LEFT);
        switch (position){
            case POS_LEFT:
                mPosition = Position.left;
                break;
        }
        // Attribute index 1 gives the gap between children in pixels. It defaults to 40dp
        // converted for this display, and this value replaces the one assigned above.
        mSpace = (int) a.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
        if (D) Log.d(TAG, "mPosition = " + mPosition + ",mSpace = " + mSpace);
        // Recycling must come after the last read from the TypedArray.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with this view's own specs before super.onMeasure sets this
        // view's size, so onLayout and toggleMenu can rely on getMeasuredWidth/Height.
        int count = getChildCount();
        for(int i = 0; i < count; i++){
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are positioned only when the bounds change; otherwise they keep their last
        // positions and visibility.
        if(changed){
            layoutCButton();
            int count = getChildCount();
            for(int i = 1; i < count; i++){
                View child = getChildAt(i);
                int cl = 0, ct = 0, cr, cb;
                cl = 0;
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                switch (mPosition){
                    case left:
                        ct = (getMeasuredHeight() - height) / 2;
                        break;
                }
                if (D) Log.d(TAG, "onLayout,t = " + ct);
                // Example: child 0 is 100px wide, child 1 is 60px and mSpace is 40. Child 1 then
                // starts at 140 and child 2 at 140+60+40=240.
                for(int j = 0; j < i; j++){
                    cl += getChildAt(j).getMeasuredWidth() + mSpace;
                }
                cr = cl + width;
                cb = ct + height;
                child.layout(cl, ct, cr, cb);
                // Items are shown only while open; a closed menu hides them with GONE.
                if(mCurrentStatus == Status.OPEN){
                    child.setVisibility(View.VISIBLE);
                }else{
                    child.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless the stored exercise state is 0.
        if(SPWristbandConfigInfo.getExerciseExerciseState(mContext)==0) {
            if (D) Log.d(TAG, "onClick");
            // A main-button listener must be set before the first click, because it is called
            // without a null check. It receives the status from before the toggle.
            onMainButtonClickListener.onClick(v, mCurrentStatus);
            toggleMenu(100);
        }
    }

    private void layoutCButton(){
        // The first child must contain a CircularImageView with id civExerciseSelectedType, and it
        // gets this view as its click listener.
        mCButton = getChildAt(0);
        mCButton.setOnClickListener(this);
        civExerciseSelectedType = (CircularImageView) mCButton.findViewById(R.id.civExerciseSelectedType);
        int cl = 0, ct = 0, cr, cb;
        int width = mCButton.getMeasuredWidth();
        int height = mCButton.getMeasuredHeight();
        switch (mPosition){
            case left:
                ct = (getMeasuredHeight() - height) / 2;
                break;
        }
        cr = cl + width;
        cb = ct + height;
        mCButton.layout(cl, ct, cr, cb);
        // The selected-type image is hidden while the menu is open and shown while it is closed.
        if(mCurrentStatus == Status.OPEN){
            civExerciseSelectedType.setVisibility(View.INVISIBLE);
        }else{
            civExerciseSelectedType.setVisibility(View.VISIBLE);
        }
    }

    private void toggleMenu(int duration){
        if (D) Log.d(TAG, "toggleMenu,duration = " + duration);
        int count = getChildCount();
        if (D) Log.d(TAG, "count = " + count);
        for(int i = 1; i < count; i++){
            final View child = getChildAt(i);
            // Items are made visible before animating in both directions, because closed items are
            // GONE and would not draw the slide.
            child.setVisibility(View.VISIBLE);
            int height = child.getMeasuredHeight();
            int width = child.getMeasuredWidth();
            int cl = 0, ct = 0, cr, cb;
            ct = (getMeasuredHeight() - height) / 2;
            final int position = i;
            for(int j = 0; j < i; j++){
                cl += getChildAt(j).getMeasuredWidth() + mSpace;
            }
            if (D) Log.d(TAG, "toggleMenu,ct = " + ct);
            AnimationSet set = new AnimationSet(true);
            Animation animation = null;
            if(mCurrentStatus == Status.CLOSE){
                switch (mPosition){
                    case left:
                        // The start offset is -cl + (w0 - width). With cl=140, a 100px main button
                        // and a 60px item, that is -100, so the item starts with its right edge on
                        // the main button's right edge and slides to its laid-out place.
                        animation = new TranslateAnimation(-cl + (getChildAt(0).getMeasuredWidth() - width), 0, 0, 0);
                        break;
                }
            }else if(mCurrentStatus == Status.OPEN){
                switch (mPosition){
                    case left:
                        animation = new TranslateAnimation(0, -cl + (getChildAt(0).getMeasuredWidth() - width), 0, 0);
                        break;
                }
            }
            // fillAfter keeps the end position after the animation finishes, so a closing item
            // stays over the main button until it is set GONE.
            animation.setFillAfter(true);
            // Duration grows with the index, so with 100 the items take 100, 200, 300 ms, and the
            // last item finishes last.
            animation.setDuration(duration * i);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (D) Log.d(TAG, "onAnimationEnd");
                    // mCurrentStatus has already been flipped by changeStatus when this runs, so
                    // CLOSE here means the menu has just closed.
                    if (mCurrentStatus == Status.CLOSE) {
                        child.setVisibility(View.GONE);
                        // Only the last item, which has the longest animation, restores the
                        // selected-type image once everything is back.
                        if (position == count - 1) {
                            civExerciseSelectedType.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if (position == count - 1) {
                            civExerciseSelectedType.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            set.addAnimation(animation);
            child.startAnimation(set);
            // Tapping an item toggles the menu with the same animation as the main button.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item listener is optional.
                    if(onItemClickListener != null){
                        onItemClickListener.onClick(ExerciseMenuSelectType.this, position);
                    }
                    toggleMenu(100);
                }
            });
        }
        // The status flips as soon as the animations start, not when they end, so a click during
        // an animation starts the reverse toggle.
        changeStatus();
    }

    public void changeStatus(){
        if (D) Log.d(TAG, "mCurrentStatus = " + mCurrentStatus);
        // CLOSE becomes OPEN and OPEN becomes CLOSE.
        mCurrentStatus = (mCurrentStatus == Status.CLOSE ? Status.OPEN : Status.CLOSE);
    }

    public Status getmCurrentStatus(){
        return mCurrentStatus;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnMainButtonClickListener(OnMainButtonClickListener onMainButtonClickListener){
        this.onMainButtonClickListener = onMainButtonClickListener;
    }

    public enum Status{
        OPEN, CLOSE
    }

    public enum Position{
        left
    }

    public interface OnItemClickListener{
        /**
         * pos is the child index, so the first item is 1, because child 0 is the main button.
         */
        public void onClick(ViewGroup parent, int pos);
    }

    public interface OnMainButtonClickListener{
        public void onClick(View v, Status mCurrentStatus);
    }

}
