/*
 * Lets each list row be dragged left to reveal a strip of menu buttons. setAdapter wraps the
 * caller's adapter in MenuAdapter, which puts each row view into a SwipeRow that holds the content
 * and a menu filled by the SwipeMenuCreator. dispatchTouchEvent finds the touched SwipeRow on
 * ACTION_DOWN and turns a mostly horizontal move past the touch slop into a swipe that scrolls
 * that row. On release the row opens or closes. mOpenRow tracks the row left open so that a touch
 * elsewhere closes it.
 */
package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows can be swiped to the left to show a menu of buttons on their right side.
 * The menu of each row is filled by the SwipeMenuCreator from the row's adapter view type. A
 * swipe that passes half the menu width leaves the menu open; touching another row closes it.
 * Taps on a row that is not being swiped still reach the OnItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Adapter position under the gesture, from pointToPosition on ACTION_DOWN; INVALID_POSITION
     * when the touch misses every row.
     */
    private int mTouchPosition = INVALID_POSITION;
    /**
     * The SwipeRow under the finger, or null off a row; only this row scrolls during a swipe.
     */
    private SwipeRow mTouchRow;
    /**
     * At most one row is held here as open, and a touch on any other row closes it.
     */
    private SwipeRow mOpenRow;
    /**
     * Scroll offset when the swipe began, so dragging an already open row continues from its open
     * position.
     */
    private int mStartScrollX;
    /**
     * Set from the move that starts a swipe until the gesture ends; while set, moves no longer
     * reach the ListView.
     */
    private boolean mSwiping = false;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    /**
     * The given adapter is wrapped, so every row view it returns is put into a row that also
     * holds that row's menu. Positions and ids stay those of the given adapter.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiping = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                // With INVALID_POSITION the index falls outside the visible children and
                // getChildAt yields null, so mTouchRow is null and no swipe can start.
                View child = getChildAt(mTouchPosition - getFirstVisiblePosition());
                mTouchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
                // The open row closes on the down of any other touch, but the event still goes on
                // to the list, so this same tap can also click or scroll it.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.close();
                    mOpenRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Negative when the finger moves left; the abs checks below let a right drag on an
                // open row start a swipe that closes it.
                float dx = ev.getX() - mDownX;
                // A swipe starts at most once per gesture, only on a row with a non-empty menu,
                // once horizontal travel exceeds both the touch slop and the vertical travel.
                if (!mSwiping && mTouchRow != null && mTouchRow.hasMenu()
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    mStartScrollX = mTouchRow.getScrollX();
                    // The list and the row under the finger drop the press they started.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeStart(mTouchPosition);
                    }
                }
                if (mSwiping) {
                    // A left drag scrolls the row right: from a closed row (start 0), a 60 px drag
                    // left gives dx -60 and a scroll of 60, which reveals 60 px of menu;
                    // scrollMenu clamps this to 0..menu width.
                    mTouchRow.scrollMenu(mStartScrollX - (int) dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // More than half the menu showing opens it: with a 200 px menu, a scroll of
                    // 120 gives 240 > 200 and opens, while 100 gives 200 and closes.
                    if (mTouchRow.getScrollX() * 2 > mTouchRow.getMenuWidth()) {
                        mTouchRow.open();
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.close();
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    // The release is consumed, so the list, already cancelled, sees no click for
                    // this gesture.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A list row: the adapter's view at full width, with the menu buttons laid out just past its
     * right edge. Scrolling the row to the right by the menu width shows the whole menu.
     */
    class SwipeRow extends ViewGroup {
        private final View mContent;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        /**
         * Adapter position the row shows now, set by MenuAdapter.getView on every bind and
         * reported with menu clicks.
         */
        private int mPosition;

        /**
         * Builds one TextView per menu item in item order, each as wide as the item's width in
         * pixels and as tall as the row.
         */
        SwipeRow(Context context, View content, SwipeMenu menu) {
            super(context);
            mContent = content;
            mMenu = menu;
            addView(content);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setBackground(item.getBackground());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is closed and mOpenRow cleared before the listener runs, so a
                        // listener that changes the adapter finds no row left open.
                        close();
                        if (mOpenRow == SwipeRow.this) {
                            mOpenRow = null;
                        }
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        }
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(mMenuView);
        }

        boolean hasMenu() {
            // A row whose items add up to zero width counts as having no menu and never starts a
            // swipe.
            return getMenuWidth() > 0;
        }

        int getMenuWidth() {
            int width = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        void scrollMenu(int x) {
            // Clamped so the row never scrolls left of its content or past the full menu.
            scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
        }

        void open() {
            scrollTo(getMenuWidth(), 0);
        }

        void close() {
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            // Under an UNSPECIFIED width the row takes the content's width; otherwise it takes the
            // full width offered.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? mContent.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
            int height = mContent.getMeasuredHeight();
            // The menu is forced to exactly the summed item widths and the content's height, so
            // the buttons fill the row height.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            // The content fills the row and the menu starts at x = width, out of view until the
            // row scrolls; a 1080 px row with a 200 px menu lays it at 1080..1280, fully shown at
            // a scroll of 200.
            mContent.layout(0, 0, width, b - t);
            mMenuView.layout(width, 0, width + getMenuWidth(), b - t);
        }
    }

    /**
     * Hands the wrapped adapter's rows to the list inside SwipeRows. Observers are registered on
     * the wrapped adapter itself, so its notifyDataSetChanged refreshes the list directly.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView hands back only a convertView of the same view type, so a reused SwipeRow
            // already holds a menu made for this row's type.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            // A new row is built when there is none to reuse or when the adapter returned a
            // content view other than the one the row wraps; the creator then fills a fresh menu
            // for this position's view type.
            if (row == null || content != row.mContent) {
                SwipeMenu menu = new SwipeMenu(mAdapter.getItemViewType(position));
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new SwipeRow(getContext(), content, menu);
            } else {
                // A reused row may have been left open for another position, so it is scrolled
                // shut before it shows this one.
                row.close();
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
