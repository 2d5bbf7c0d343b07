/*
 * Shows a single heart-rate reading taken from the wristband and the list of stored readings, and
 * lets the user start or stop a reading. A tap runs syncData, which sets the shared
 * Constants.isInSync flag, arms a timeout on mSyncSuperHandler, asks WristbandManager for a value
 * on a worker thread and starts a ProgressRunable thread that animates the ring and cycles the
 * status text. A value received during a read, a remote stop, an error, a disconnect, the timeout
 * or a second tap all end in cancelSync, which clears the flag and rebuilds the screen on the UI
 * thread through initialUI. The last value is kept in mLastSampleData and redrawn by
 * resetProgressBar, and a local ResetUI broadcast clears it.
 */
package com.smile.android.wristbanddemo.hrp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.backgroundscan.BluetoothScanAutoConnected;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.healthTip.HealthTipsActivity;
import com.smile.android.wristbanddemo.utility.CircleProcessBar;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class WristbandHomeFragmentHrp extends Fragment {

    private LinearLayout mLlWristHrpDataList;
    private RelativeLayout mRlStartSample;
    private TextView mtvStartSample;
    private ImageView mivHealthTipsHrp;
    private GlobalGreenDAO mGlobalGreenDAO;
    /**
     * True from onCreateView until the posted first build runs; while it is true, onResume skips
     * its own initialUI so the screen is not built before the ring container has a size.
     */
    private boolean isFirstInitial;
    private Timer timer = new Timer();
    private TimerTask task;
    private BroadcastReceiver mResetUIReceiver;
    /**
     * Last heart-rate value received during a read; -1 means there is none, and then
     * resetProgressBar leaves the centre text as it is.
     */
    private int mLastSampleData = -1;

    private TextView mtvStartHrpBackground;

    private WristbandManager mWristbandManager;
    private static final String TAG = "WristbandHomeFragmentHrp";
    private static final boolean D = true;

    TextView mtvHomeCurrentHrp;

    ListView mlvWristHrpDataList;
    private HrpDataAdapter mHrpDataAdapter;

    /**
     * Animation thread of the current read; a new one is created for each start and this reference
     * is replaced, while stopThread plus interrupt ends it.
     */
    private ProgressRunable mProgressRunable;
    RelativeLayout mrlCircleBack;
    ImageView mivHrpCircle;
    CircleProcessBar mcpbHrp;

    private Toast mToast;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hrp, container, false);
        if(D)Log.e(TAG, "onCreateView");
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        // 初始化获得本期平均值
        HrpCalculation.getInstance().getAverageHrp();

        mWristbandManager = WristbandManager.getInstance();
        // The callback is held by the WristbandManager singleton, so registration is checked first
        // to avoid adding it twice; onResume and onHiddenChanged repeat the same guarded call.
        if (!mWristbandManager.isCallbackRegisted(mWristbandManagerCallback)) {
            mWristbandManager.registerCallback(mWristbandManagerCallback);
        }

        mtvHomeCurrentHrp = (TextView) view.findViewById(R.id.tvHomeCurrentHrp);
        mLlWristHrpDataList = (LinearLayout) view.findViewById(R.id.llWristHrpDataList);
        mRlStartSample = (RelativeLayout) view.findViewById(R.id.rlStartSample);
        mtvStartSample = (TextView) view.findViewById(R.id.tvStartSample);
        mtvStartSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// While a background heart-rate read is running the button only shows a notice;
            	// otherwise it toggles, stopping the read when Constants.isInSync is set and
            	// starting one when it is not.
            	if(!Constants.isHrpBackgroundInSync){
            		if (Constants.isInSync) {
                        cancelSync();
                    } else {
                        syncData();
                    }
            	}else{
            		showToast(getResources().getString(R.string.hrp_backgrounding));
            	}
                
            }
        });

        mivHealthTipsHrp = (ImageView) view.findViewById(R.id.ivHealthTipsHrp);
        mivHealthTipsHrp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), HealthTipsActivity.class);
                i.putExtra(Constants.HEALTH_TIPS_DATA_TYPE, Constants.HEALTH_TIPS_DATA_HRP);
                getActivity().startActivity(i);
            }
        });

        initialStringFormat();
        isFirstInitial = true;

        mHrpDataAdapter = new HrpDataAdapter(getContext());
        mlvWristHrpDataList = (ListView) view.findViewById(R.id.lvWristHrpDataList);
        mlvWristHrpDataList.setAdapter(mHrpDataAdapter);

        mcpbHrp = (CircleProcessBar) view.findViewById(R.id.cpbHrp);
        mrlCircleBack = (RelativeLayout) view.findViewById(R.id.rlCircleBack);

        // Deferred with post so it runs on the UI thread after the view is attached, when
        // rlCircleBack can report the width and height that initialProgressUi needs; clearing
        // isFirstInitial afterwards lets later onResume calls rebuild the screen.
        mcpbHrp.post(new Runnable() {

            @Override
            public void run() {
                initialProgressUi();
                initialUI();
                Log.d(TAG, "isFirstInitial");
                isFirstInitial = false;
            }
        });

        // 注册界面重置广播监听
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ResetUI");
        mResetUIReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "ResetUIFore");
                // Only an ISRESTART extra of 1 acts; a missing extra reads as 0 and is ignored.
                // Setting mLastSampleData to -1 also keeps a later resetProgressBar from putting
                // the old number back over the dashes.
                int isRestart = intent.getIntExtra("ISRESTART", 0);
                if (isRestart == 1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLastSampleData = -1;
                            mtvHomeCurrentHrp.setText("--");
                        }
                    });
                }
            }
        };
        localBroadcastManager.registerReceiver(mResetUIReceiver, intentFilter);

        return view;
    }

    // 根据提取的数据初始化界面
    private void initialUI() {
        // Stopping the animation first ends any thread still drawing the ring before the list and
        // labels are reset.
        stopProgressRunable();

        Calendar now_calendar = Calendar.getInstance();

        mHrpDataAdapter.clear();
        if (Constants.nowHrpData.size() != 0) {
            // Copies Constants.nowHrpData in reverse, so its last entry is shown first; stored
            // readings A, B, C are listed as C, B, A. An empty list leaves the adapter cleared.
            ArrayList<HrpData> h = new ArrayList<HrpData>();
            for (int i = Constants.nowHrpData.size() - 1; i >= 0; i--) {
                h.add(Constants.nowHrpData.get(i));
            }
            for (HrpData hrpData : h) {
                mHrpDataAdapter.addHrpData(hrpData);
            }
        }
        mHrpDataAdapter.notifyDataSetChanged();

        mtvStartSample.setText(R.string.heart_test);
        resetProgressBar();

        // If a read is still in progress, as after a configuration change or a view rebuilt
        // mid-read, the animation is restarted and the button keeps its stop label.
        if (Constants.isInSync) {
            startProgressRunable();
            mtvStartSample.setText(R.string.stop_heart_test);

        }
    }

    private void initialStringFormat() {
    }

    private void syncData() {
        // The flag is set before the connection check; when the band is not connected, cancelSync
        // clears it again and rebuilds the screen, and the auto-connect scan is started.
        Constants.isInSync = true;
        if (mWristbandManager.isConnect()) {
            stopProgressRunable();
            if (!mWristbandManager.isCallbackRegisted(mWristbandManagerCallback)) {
                mWristbandManager.registerCallback(mWristbandManagerCallback);
            }
            startSync();
        } else {
            cancelSync();
            BluetoothScanAutoConnected.getInstance().startAutoConnect();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.please_connect_band);
                }
            });
        }
    }

    private void sleep(int timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void startSync() {
        // The timeout is armed first, so a read that never answers is still ended by
        // mSyncSuperTask; cancelSync removes it when a result arrives.
        mSyncSuperHandler.postDelayed(mSyncSuperTask, 30000L);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mtvStartSample.setText(R.string.stop_heart_test);
            }
        });
        // The band request runs on its own short-lived thread, off the thread that called
        // startSync, which is the UI thread when it comes from the click.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mWristbandManager.readHrpValue();
            }
        }).start();
        startProgressRunable();
    }

    private void cancelSync() {
        if (D) Log.e(TAG, "cancelSync");
        // Stopping the band read also runs on a worker thread; the timeout is removed and the flag
        // cleared before initialUI is posted, so initialUI sees the read as ended and does not
        // restart the animation, and updateState drops any state text still queued.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mWristbandManager.stopReadHrpValue();
            }
        }).start();
        mSyncSuperHandler.removeCallbacks(mSyncSuperTask);
        Constants.isInSync = false;
        // cancelSync is reached from WristbandManager callbacks and the timeout as well as from
        // clicks, so the view rebuild is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initialUI();
            }
        });
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the one on screen instead of
     * queueing another.
     */
    private void showToast(String s) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(s);
        }
        mToast.show();
    }

    private void showToast(int resid) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), resid, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resid);
        }
        mToast.show();
    }
    /**
     * Animation loop for a running read: every 50 ms it resizes the ring, advances progress by one
     * step, and every 21 steps moves the centre text to the next of three states.
     */
    class ProgressRunable extends Thread {

        private int currentProgress;
        private int currentStateCount;
        private int lastState;
        /**
         * Cleared by stopThread from another thread and checked once per step, after the sleep.
         */
        private boolean _run = true;

        public void stopThread() {
            _run = false;
        }

        @Override
        public void run() {
            currentProgress = 0;
            lastState = 0;
            // Starting the counter at 100 makes the first step switch state at once, from 0 to 1,
            // so the text order is 1, 2, 0, 1 and so on; afterwards the counter climbs from 0 to
            // 21, which at 50 ms per step is about 1.05 s.
            currentStateCount = 100;
            while (true) {
                initialProgressUi();
                mcpbHrp.setProgress(currentProgress);
                currentStateCount++;
                if (currentStateCount > 20) {// 约每秒切换一次状态
                    lastState = (lastState + 1) % 3;
                    updateState(lastState);
                    currentStateCount = 0;
                }

                currentProgress++;
                // Progress runs from 0 to 100 and wraps, so one lap takes 101 steps, about 5 s.
                if (currentProgress > 100) {
                    currentProgress = 0;
                }

                try {
                    // Inside this Thread subclass, sleep resolves to Thread.sleep; interrupt()
                    // cuts it short, the exception is caught, and the _run check below then ends
                    // the loop without waiting out the rest of the step.
                    sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!_run) {
                    break;
                }
            }

            Log.w(TAG, "ProgressRunable interrupted.");
        }
    }

    private void updateState(final int state) {
        // The animation thread can outlive the fragment's activity, so a null activity makes this
        // a no-op.
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!Constants.isInSync) // the read has ended: a state posted late must not hide its result
                    return;
                // Only states 0 to 2 exist, matching the modulo 3 in ProgressRunable; any other
                // value leaves the text unchanged.
                switch (state) {
                    case 0:
                        mtvHomeCurrentHrp.setText(R.string.hrp_sync_state_0);
                        break;
                    case 1:
                        mtvHomeCurrentHrp.setText(R.string.hrp_sync_state_1);
                        break;
                    case 2:
                        mtvHomeCurrentHrp.setText(R.string.hrp_sync_state_2);
                        break;
                }
            }
        });

    }

    private void initialProgressUi() {

        float radius = 0;
        if (getActivity() == null) // 防止callback时fragment已销毁
            return;

        RelativeLayout relativeLayout = (RelativeLayout) mrlCircleBack;
        float width = relativeLayout.getWidth();
        float height = relativeLayout.getHeight();

        // The radius is half the smaller side of rlCircleBack minus 2; a 300 x 200 container gives
        // 200 / 2 - 2 = 98.
        if (width > height) {
            radius = (height / 2) - 2;
        } else {
            radius = (width / 2) - 2;
        }

        this.mcpbHrp.setRingColor(getResources().getColor(R.color.white));
        this.mcpbHrp.setRadius(radius);

        this.mcpbHrp.setStrokeWidth(2);
    }

    private void resetProgressBar() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } // progress条不能一下子跑到100到0

        initialProgressUi();
        // A full ring is the resting state once a read is over.
        mcpbHrp.setProgress(100);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "mLastSampleData = " + mLastSampleData);
                // The number is redrawn only when a reading exists; -1, set initially and by the
                // ResetUI broadcast, leaves the current text, such as the dashes or the last
                // status message.
                if (mLastSampleData != -1) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mtvHomeCurrentHrp.setText(String.valueOf(mLastSampleData));
                }
            }
        });
    }

    private void startProgressRunable() {
        Log.d(TAG, "startProgressRunable");
        // Each start creates a fresh thread, since a Thread that has run cannot be started again.
        mProgressRunable = new ProgressRunable();
        mProgressRunable.start();
    }

    private void stopProgressRunable() {
        Log.d(TAG, "stopProgressRunable");
        // Null before the first read; otherwise the thread is told to stop and interrupted, and
        // the bar is reset even if that thread had already ended.
        if (mProgressRunable != null) {
            mProgressRunable.stopThread();
            mProgressRunable.interrupt();
            resetProgressBar();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (D) Log.e(TAG, "onDestroyView");
        // Undoes the receiver registered in onCreateView; the animation thread is stopped without
        // resetting the bar because the view is being torn down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mResetUIReceiver);
        if (mProgressRunable != null) {
            mProgressRunable.stopThread();
            mProgressRunable.interrupt();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (D) Log.e(TAG, "onDestroy");
        // The callback outlives the view, so it is removed only here, together with the pending
        // timeout and the Timer.
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
        mSyncSuperHandler.removeCallbacks(mSyncSuperTask);
        timer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (D) Log.e(TAG, "onPause");
    }

    @Override
    public void onResume() {
        if (D) Log.e(TAG, "onResume");
        if (D) Log.e(TAG, "onResume,isInSync:" + Constants.isInSync);
        // On the first resume isFirstInitial is still true and the posted first build runs
        // instead; during a read the screen is left to the running animation.
        if (!Constants.isInSync && !isFirstInitial) {
            initialUI();
        }

        if (!mWristbandManager.isCallbackRegisted(mWristbandManagerCallback)) {
            mWristbandManager.registerCallback(mWristbandManagerCallback);
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (D) Log.e(TAG, "隐藏或显示chart，hidden = " + hidden);
        // Becoming visible re-registers the callback if it is missing; hiding does nothing.
        if (!hidden) {// 显示的
            if (!mWristbandManager.isCallbackRegisted(mWristbandManagerCallback)) {
                mWristbandManager.registerCallback(mWristbandManagerCallback);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (D) Log.e(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        // Rebuilding reads the size of rlCircleBack again through resetProgressBar and, when a
        // read is running, restarts the animation.
        initialUI();
    }

    /**
     * 心跳同步的场合，监听心跳测量返回值，30秒连接超时
     */
    Handler mSyncSuperHandler = new Handler();
    /**
     * Runs when the timeout armed in startSync expires with no result: it reports failure and ends
     * the read the same way a manual stop does.
     */
    Runnable mSyncSuperTask = new Runnable() {
        public void run() {
            Log.w(TAG, "Wait Progress Timeout");
            showToast(R.string.syncing_data_fail);
            cancelSync();
        }
    };

    /**
     * Each result handler funnels into cancelSync; they differ in whether they store a value and
     * whether they need a read to be running.
     */
    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {

        @Override
        public void onConnectionStateChange(boolean status) {
        		if(D) Log.e(TAG, "onConnectionStateChange, status: " + status);
            // Losing the connection ends a read in progress; a connect event, or a disconnect
            // while idle, changes nothing.
            if (!status) {
                if (Constants.isInSync) {
                    cancelSync();
                }
            }
        }

		@Override
		public void onHrpDataReceiveIndication(int hrp) {
			if(D) Log.e(TAG,"onHrpDataReceiveIndication");
			// The value is kept and the read ended only while a read is running; outside one, this
			// indication is ignored.
			if(Constants.isInSync){
				mLastSampleData = hrp;
				cancelSync();
			}
		}
		@Override
		public void onHrpValueReceive(int data) {
			if(D) Log.e(TAG,"onHrpValueReceive");
			// Unlike the indication above, the value is stored only during a read, but cancelSync
			// always runs, which also rebuilds the screen.
			if(Constants.isInSync){
				mLastSampleData = data;
			}
			cancelSync();
			
		}
        @Override
        public void onDeviceCancelSingleHrpRead() {
            if(D) Log.d(TAG,"onDeviceCancelSingleHrpRead");
            showToast(R.string.hrp_stop_sample_stop_by_remote);
            cancelSync();
        }
		@Override
		public void onError(final int error) {
            if(D) Log.d(TAG, "onError, error: " + error);
            // Because the flag is cleared here, the failure notice appears only when a read was
            // running; cancelSync still runs either way to stop the band read and rebuild the
            // screen.
            if (Constants.isInSync) {
	            Constants.isInSync = false;
                showToast(R.string.syncing_data_fail);
            }
            cancelSync();
		}

    };

}
