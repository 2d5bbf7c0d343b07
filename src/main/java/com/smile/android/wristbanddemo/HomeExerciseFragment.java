/*
 * Shows a paged list of stored exercise records. Each page is read from the local database on a
 * background thread, and the result is handed to the UI thread through a handler that holds the
 * fragment by weak reference. A load asks for every row up to the next page boundary, and a
 * successful load advances offset, so stopping a scroll at the bottom grows the list by up to
 * limit rows. Hiding the fragment resets offset and clears the adapter, as do a unit change from
 * WristbandManager and a sync-complete broadcast; the last two then reload from the first page.
 * isLoading and isStopThread coordinate loads with scrolling and with hiding or destroying the
 * fragment.
 */
package com.smile.android.wristbanddemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smile.android.wristbanddemo.exercise.ExerciseDetailActivity;
import com.smile.android.wristbanddemo.exercise.ExerciseItemAdapter;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;
import com.smile.android.wristbanddemo.view.ExerciseListView;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeExerciseFragment extends Fragment implements AbsListView.OnScrollListener {
    private static final String TAG = "HomeExerciseFragment";
    /**
     * Gates the debug logging calls.
     */
    private static final boolean D = true;
    private TextView tvHomeExerciseTitle;
    ExerciseListView lvExerciseAll;
    RelativeLayout rlExerciseNull;

    /**
     * Counts the pages loaded since the last reset and is incremented only in handleMessage on
     * success; a load asks for (offset + 1) * limit rows, so offset 2 reads the first 300 rows.
     */
    int offset = 0;
    private final int limit = 100;
    /**
     * Written by onScroll and compared in onScrollStateChanged with the adapter's last index to
     * detect that the list's final row is on screen.
     */
    private int visibleLastIndex = 0; // visible index of last
    private int visibleItemCount; // number of visible
    /**
     * Set when init starts and cleared by handleMessage on either outcome; while it is true,
     * reaching the bottom does not start another load.
     */
    private boolean isLoading = false;
    ExerciseItemAdapter exerciseItemAdapter;
    private List<ExerciseStatisticData> statisticDatas;
    /**
     * Read by the background load after its query; once hiding or destroying sets it, that load
     * posts nothing.
     */
    boolean isStopThread = false;
    GlobalGreenDAO mGlobalGreenDAO;

    private SyncDataReceiver mSyncDataReceiver;

    private UiHandler uiHandler;
    private static final int MSG_FIND_DATA_SUCCESS = 1;
    private static final int MSG_FIND_DATA_FAIL = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_exercise, container, false);
        initUI(view);
        WristbandManager.getInstance().registerCallback(mWristbandManagerCallback);

        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so handleMessage can touch views; sendMessage drops results while this is null.
        uiHandler = new UiHandler(HomeExerciseFragment.this);
        exerciseItemAdapter = new ExerciseItemAdapter(getActivity());
        lvExerciseAll.setAdapter(exerciseItemAdapter);
        initEvent();
        registerSyncDataBroadcast();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (D) Log.d(TAG, "onResume");
        // offset is not reset here, so the reload covers the pages already shown plus the next
        // one.
        isStopThread = false;
        init();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (D) Log.d(TAG, "onHiddenChanged,hidden = " + hidden);
        // Hiding stops any load in flight from posting, resets paging and empties the adapter, so
        // showing the fragment again starts from the first page.
        if (hidden == true) {
            isLoading = false;
            isStopThread = true;
            offset = 0;
            exerciseItemAdapter.clean();
        } else {
            isStopThread = false;
            init();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (D) Log.d(TAG, "onPause");

    }

    @Override
    public void onStop() {
        super.onStop();
        if (D) Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (D) Log.d(TAG, "onDestroy");
        isLoading = false;
        isStopThread = true;
        offset = 0;
        WristbandManager.getInstance().unRegisterCallback(mWristbandManagerCallback);
        // Exceptions from unregistering are printed and swallowed so the rest of destroy is not
        // interrupted.
        try {
            unregisterSyncDataBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // For an empty adapter this is -1.
        int itemsLastIndex = exerciseItemAdapter.getCount() - 1;
        // For example, with 100 rows shown the last index is 99; if the list comes to rest with
        // visibleLastIndex 99 and no load pending, init reads the first 200 rows.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == itemsLastIndex
                && !isLoading) {
            if (D) Log.d(TAG, "加载下一页，offset = " + offset);
            init();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // For example, first visible row 90 with 10 rows on screen gives 99.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    private void initUI(View view) {
        tvHomeExerciseTitle = (TextView) view.findViewById(R.id.tvHomeExerciseTitle);
        lvExerciseAll = (ExerciseListView) view.findViewById(R.id.lvExerciseAll);
        rlExerciseNull = (RelativeLayout) view.findViewById(R.id.rlExerciseNull);
    }

    // queries one page in the background, then updates the list on the UI thread
    private void init() {
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ExerciseStatisticData> tempStatisticData;
                // offset counts the pages shown and addItem replaces the whole list, so every page
                // up to this one is read from the first row
                tempStatisticData = mGlobalGreenDAO.loadExerciseStatisticDataAccordPagination(0, (offset + 1) * limit);
                if (D) Log.d(TAG, "tempStatisticData.size() = " + tempStatisticData.size() );
                // Checked after the query, so a result that arrives after the fragment was hidden
                // or destroyed is discarded.
                if (isStopThread) {
                    return;
                }
                if (tempStatisticData != null && tempStatisticData.size() > 0) {
                    if (D) Log.d(TAG, "第一条数据结束时间="+tempStatisticData.get(0).getEndTime());
                    // Adapter and views are touched only on the UI thread, so results are handed
                    // to uiHandler.
                    sendMessage(MSG_FIND_DATA_SUCCESS, tempStatisticData, -1, -1);
                } else {
                    sendMessage(MSG_FIND_DATA_FAIL, null, -1, -1);
                }

            }
        }).start();
    }

    private void initEvent(){
        lvExerciseAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record is taken from the adapter at the clicked position; its id, its
                // exercise type and a source value of 1 are passed to the detail activity.
                ExerciseItemAdapter mExerciseAdapter = (ExerciseItemAdapter) parent.getAdapter();
                ExerciseStatisticData exerciseStatistic = (ExerciseStatisticData) mExerciseAdapter.getItem(position);
                int exerciseType = exerciseStatistic.getExerciseType();
                long exerciseId = exerciseStatistic.getId();
                Intent intent = new Intent();
                intent.setClass(getActivity(), ExerciseDetailActivity.class);
                intent.putExtra("ExericseBundleHistoryId", exerciseId);
                Log.e(TAG, "exerciseId="+exerciseId );
                intent.putExtra("exercise_type", exerciseType);
                Log.w("xxxxxx", "onItemClick6 exerciseType = " + exerciseType + " , exerciseId = " + exerciseId);
                intent.putExtra("exercise_data_from", 1);
                startActivity(intent);
            }
        });
        lvExerciseAll.setOnScrollListener(this);
    }

    /**
     * A value of -1 for arg1 or arg2, or a null obj, leaves that field of the pooled Message at
     * its default.
     */
    public void sendMessage(int what, Object obj, int arg1, int arg2) {
        if (uiHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            if (arg1 != -1) msg.arg1 = arg1;
            if (arg2 != -1) msg.arg2 = arg2;
            if (obj != null) msg.obj = obj;
            uiHandler.sendMessage(msg);
        } else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }

    private WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onUnitChange(int unit) {
            // Resets paging and clears the list before reloading, so the list is rebuilt from the
            // first page.
            offset = 0;
            exerciseItemAdapter.clean();
            init();
        }
    };

    public void registerSyncDataBroadcast() {
        if (D) Log.d(TAG, "registerSyncDataBroadcast");
        // Unregistering first means a repeated call does not leave an earlier receiver registered
        // alongside the new one.
        unregisterSyncDataBroadcast();
        mSyncDataReceiver = new SyncDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SYNC_DATA_OK");
        getActivity().registerReceiver(mSyncDataReceiver, intentFilter);
    }

    public void unregisterSyncDataBroadcast() {
        if (D) Log.d(TAG, "unregisteSyncDataBroadcast");
        if (mSyncDataReceiver != null) {
            getActivity().unregisterReceiver(mSyncDataReceiver);
            // Clearing the field makes a later unregister call do nothing instead of unregistering
            // the same receiver twice.
            mSyncDataReceiver = null;
        }
    }

    class SyncDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The reset is posted with runOnUiThread because it touches the adapter, and init then
            // reloads from the first page.
            if ("ACTION_SYNC_DATA_OK".equals(intent.getAction())) {
                if (D) Log.d(TAG, "data sync ok");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        offset = 0;
                        exerciseItemAdapter.clean();
                        init();
                    }
                });
            }
        }
    }

    /**
     * Static and holding only a weak reference, so messages still queued do not keep the fragment
     * from being collected.
     */
    static class UiHandler extends Handler {

        WeakReference<HomeExerciseFragment> mWeakReference;

        public UiHandler(HomeExerciseFragment homeExreciseFragment) {
            mWeakReference = new WeakReference<HomeExerciseFragment>(homeExreciseFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeExerciseFragment homeExreciseFragment = mWeakReference.get();
            // Cleared for success and failure alike, so scrolling to the bottom can trigger the
            // next load.
            homeExreciseFragment.isLoading = false;
            switch (msg.what) {
                case MSG_FIND_DATA_SUCCESS:
                    // offset advances only on success, so after a failed load the next attempt
                    // asks for the same number of rows.
                    homeExreciseFragment.offset++;
                        homeExreciseFragment.exerciseItemAdapter.addItem((List<ExerciseStatisticData>) msg.obj);
                        homeExreciseFragment.rlExerciseNull.setVisibility(View.GONE);
                        homeExreciseFragment.lvExerciseAll.setVisibility(View.VISIBLE);
                        homeExreciseFragment.lvExerciseAll.requestLayout();
                        homeExreciseFragment.exerciseItemAdapter.notifyDataSetChanged();

                    break;
                case MSG_FIND_DATA_FAIL:
                    // The empty placeholder replaces the list only when nothing is listed; an
                    // empty result with rows already shown leaves them visible.
                    if (homeExreciseFragment.exerciseItemAdapter.getCount() <= 0) {
                        homeExreciseFragment.rlExerciseNull.setVisibility(View.VISIBLE);
                        homeExreciseFragment.lvExerciseAll.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
