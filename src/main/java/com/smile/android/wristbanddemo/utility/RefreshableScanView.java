/*
 * Vertical LinearLayout that inserts a zero-height TextView header at index 0, above the list
 * child, and grows it as the user drags down. onInterceptTouchEvent claims a downward drag once it
 * passes the touch slop while the list is at its top; onTouchEvent then resizes the header and
 * moves between the status constants; finishRefreshing stores a timestamp and collapses the
 * header. mStatus is the state all three share, and setHeaderHeight reads it to pick the header
 * text.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-to-refresh container for one list. Pulling the list down while it shows its first row
 * opens a header above it; releasing after the header is fully open calls the listener's
 * onRefresh on a worker thread, and the header stays open until finishRefreshing. The id given
 * with the listener keeps a separate "last refreshed" time for each screen.
 */
public class RefreshableScanView extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    private static final String PREFS_NAME = "refreshable_scan_view";
    private static final String KEY_UPDATED_AT = "updated_at_";
    /**
     * PULL while the header is below full height, RELEASE at or above it, REFRESHING while the
     * listener runs, FINISHED when idle; the FINISHED start value makes onTouchEvent ignore
     * touches until an intercept.
     */
    private static final int STATUS_PULL_TO_REFRESH = 0;
    private static final int STATUS_RELEASE_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_REFRESH_FINISHED = 3;

    private TextView mHeader;
    private int mHeaderHeight;
    private int mTouchSlop;
    private float mDownY;
    private int mStatus = STATUS_REFRESH_FINISHED;
    private PullToRefreshListener mListener;
    private int mId;
    private SharedPreferences mPreferences;

    public RefreshableScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp in pixels; at density 3 this is 180 px, the height at which a release starts a
        // refresh.
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        // With the header at index 0, the list declared in the layout becomes child 1, the index
        // isListAtTop reads.
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
        mId = id;
    }

    /**
     * Closes the header and stores the time as this id's last refresh. Callable from any thread.
     */
    public void finishRefreshing() {
        // The key carries the id, so id 2 writes "updated_at_2"; before setOnRefreshListener mId
        // is 0. apply updates memory now and writes to disk later.
        mPreferences.edit().putLong(KEY_UPDATED_AT + mId, System.currentTimeMillis()).apply();
        // Posted so the status change and relayout run on the UI thread even when called from the
        // onRefresh worker thread.
        post(new Runnable() {
            @Override
            public void run() {
                mStatus = STATUS_REFRESH_FINISHED;
                setHeaderHeight(0);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move larger than the slop from the down point is claimed, and
                // never while refreshing, so other touches reach the list.
                if (mStatus != STATUS_REFRESHING && ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
                    mStatus = STATUS_PULL_TO_REFRESH;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A pull status is set only after an intercept claimed the gesture; when idle or
        // refreshing this returns false and the gesture is not consumed.
        if (mStatus == STATUS_REFRESHING || mStatus == STATUS_REFRESH_FINISHED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the drag distance, clamped to 0..2× header height: with a 180 px header, a
                // 400 px drag gives 200 (release status), a 300 px drag gives 150 (pull status),
                // an upward drag gives 0.
                int height = Math.max(0, Math.min((int) (ev.getY() - mDownY) / 2, mHeaderHeight * 2));
                mStatus = height >= mHeaderHeight ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
                setHeaderHeight(height);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mStatus == STATUS_RELEASE_TO_REFRESH) {
                    // The header snaps to exactly its full height and stays there until
                    // finishRefreshing.
                    mStatus = STATUS_REFRESHING;
                    setHeaderHeight(mHeaderHeight);
                    if (mListener != null) {
                        // onRefresh runs on a new thread, so it must not touch views directly;
                        // finishRefreshing posts back to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onRefresh();
                            }
                        }).start();
                    }
                } else {
                    // A release short of full height, or a cancel before it, collapses the header
                    // without calling the listener.
                    mStatus = STATUS_REFRESH_FINISHED;
                    setHeaderHeight(0);
                }
                return true;
        }
        return true;
    }

    /**
     * True when the list below the header shows its first row from the top, or is empty.
     */
    private boolean isListAtTop() {
        View child = getChildAt(1);
        if (!(child instanceof AbsListView)) {
            return true;
        }
        AbsListView list = (AbsListView) child;
        if (list.getChildCount() == 0) {
            return true;
        }
        // At top means adapter position 0 is visible and its top is not above the list's top
        // padding; scrolled a few pixels down, the top is less than the padding and this is false.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private void setHeaderHeight(int height) {
        int textId;
        // The text follows mStatus, so callers set the status before calling this.
        if (mStatus == STATUS_REFRESHING) {
            textId = R.string.refresh_refreshing;
        } else if (mStatus == STATUS_RELEASE_TO_REFRESH) {
            textId = R.string.refresh_release_to_refresh;
        } else {
            textId = R.string.refresh_pull_to_refresh;
        }
        String text = getResources().getString(textId);
        // -1 marks that this id was never refreshed; then only the status line is shown.
        long updatedAt = mPreferences.getLong(KEY_UPDATED_AT + mId, -1);
        if (updatedAt != -1) {
            text += "\n" + getResources().getString(R.string.refresh_last_updated,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(updatedAt)));
        }
        mHeader.setText(text);
        LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
        // Changing the height through the layout params relayouts the container and pushes the
        // list down by that amount.
        params.height = height;
        mHeader.setLayoutParams(params);
    }
}
