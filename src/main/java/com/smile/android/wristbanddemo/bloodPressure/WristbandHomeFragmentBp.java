/*
 * Runs a single blood pressure read on the connected wristband and shows its progress and result.
 * A tap calls syncData, which sets the global Constants.isInSyncBp flag and calls startSync.
 * startSync arms a two-minute timeout, calls readBpValue on a worker thread and starts the
 * ProgressRunable ring animation. Every end path goes through cancelSync: a result, a timeout, a
 * disconnect, an error, a device cancel or a second tap. cancelSync clears the flag and has
 * initialUI rebuild the list from Constants.nowBpData, reset the ring and show the last reading.
 * The WristbandManager callback is registered in onCreateView and onResume and removed in
 * onDestroy.
 */
package com.smile.android.wristbanddemo.bloodPressure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.debugrawdata.BpDataAdapter;
import com.smile.android.wristbanddemo.backgroundscan.BluetoothScanAutoConnected;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.healthTip.HealthTipsActivity;
import com.smile.android.wristbanddemo.utility.CircleProcessBar;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.util.ArrayList;
import java.util.Calendar;

public class WristbandHomeFragmentBp extends Fragment {
    private final boolean D = true;
    private final String TAG = WristbandHomeFragmentBp.class.getSimpleName();

    private TextView tvHomeCurrentBp;
    private TextView tvStartSampleBp;

    private ImageView mivHealthTipsBp;

    ListView mlvWristBpDataList;
    private BpDataAdapter mBpDataAdapter;

    private WristbandManager mWristbandManager;

    private RelativeLayout rlCircleBackBp;
    private CircleProcessBar cpbBp;

    /**
     * True from onCreateView until the first posted layout pass has run initialUI. It keeps
     * onResume from building the UI before the views have a size.
     */
    private boolean isFirstInitial;

    /**
     * Animation thread for the ring. It exists only while a read is in progress.
     */
    private ProgressRunable mProgressRunable;

    private BroadcastReceiver mResetUIReceiver;

    private Toast mToast;

    /**
     * Last reading received during a read. The value -1 means there is no reading to show;
     * resetProgressBar checks both values before writing the text.
     */
    private int mLastLowValue = -1;
    private int mLastHighValue = -1;
    // 同步超时处理
    Handler mSyncSuperHandler = new Handler();

    /**
     * Fires when a read started by startSync has not ended within the delay. It shows a failure
     * toast and ends the read.
     */
    Runnable mSyncSuperTask = new Runnable() {
        @Override
        public void run() {
            if (D) Log.w(TAG, "Wait Progress Timeout");
            showToast(R.string.syncing_data_fail);
            cancelSync();
        }
    };


    @Override
    public void onResume() {
        Log.e(TAG,"onResume");
        if (D) Log.e(TAG, "onResume,isInSync:" + Constants.isInSync);
        // initialUI is skipped while a read is running, so the ring thread is not restarted. It is
        // also skipped before the first layout, which the posted runnable in onCreateView handles.
        if (!Constants.isInSyncBp && !isFirstInitial) {
            initialUI();
        }

        // The check avoids registering the same callback twice. The callback is already registered
        // in onCreateView.
        if (!mWristbandManager.isCallbackRegisted(mWristbandManagerCallback)) {
            mWristbandManager.registerCallback(mWristbandManagerCallback);
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (D) Log.d(TAG, "onDestroyView");
        // Stops the ring thread and frees the receiver together with the views they update.
        if (mProgressRunable != null) {
            mProgressRunable.stopThread();
            mProgressRunable.interrupt();
        }
        if (mResetUIReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mResetUIReceiver);
            mResetUIReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (D) Log.d(TAG, "onDestroy");
        // Removes a pending timeout, so it cannot fire on a destroyed fragment.
        mSyncSuperHandler.removeCallbacks(mSyncSuperTask);
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
    }

    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onConnectionStateChange(boolean status) {
            Log.e(TAG,"onConnectionStateChange, status: " + status);
            // A lost connection ends the read only while a blood pressure read runs.
            if (status == false) {
                // A disconnect ends the read only while a blood pressure read is running.
                if (Constants.isInSyncBp) {
                    cancelSync();
                }
            }
        }

        @Override
        public void onBpDataReceiveIndication(int lowBp, int highBp) {
            Log.e(TAG,"onHrpDataReceiveIndication");
            if (D) Log.e(TAG, "onBpDataReceiveIndication，highBp = " + highBp + ",lowBp = " + lowBp);

            // A reading is accepted only during a read. It is stored before cancelSync, whose
            // initialUI then shows it, for example 128/82.
            if (Constants.isInSyncBp) {
                mLastLowValue = lowBp;
                mLastHighValue = highBp;
                cancelSync();
            }
        }

        @Override
        public void onDeviceCancelSingleBpRead() {
            if (D) Log.d(TAG, "onDeviceCancelSingleBpRead,取消单次测血压");
            showToast(R.string.hrp_stop_sample_stop_by_remote);
            cancelSync();
        }

        @Override
        public void onError(int errorCode) {
            Log.e(TAG,"出错");
            if (D) Log.d(TAG, "onError, error: " + errorCode);
            // The failure toast appears only if a read was running. cancelSync still resets the UI
            // in every case.
            if (Constants.isInSyncBp) {
                showToast(R.string.syncing_data_fail);
                Constants.isInSyncBp = false;
            }
            cancelSync();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG,"onCreateView");
        View mView = inflater.inflate(R.layout.fragment_bp, container, false);
        //先加载页面布局，加载完成以后，去加载显示进度圈
        mWristbandManager = WristbandManager.getInstance();
        mWristbandManager.registerCallback(mWristbandManagerCallback);

        rlCircleBackBp = (RelativeLayout) mView.findViewById(R.id.rlCircleBackBp);

        tvStartSampleBp = (TextView) mView.findViewById(R.id.tvStartSampleBp);
        tvHomeCurrentBp = (TextView) mView.findViewById(R.id.tvHomeCurrentBp);
        cpbBp = (CircleProcessBar) mView.findViewById(R.id.cpbBp);
        tvStartSampleBp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are refused while a background read runs. Otherwise the button toggles
                // between starting and stopping a read.
                if (!Constants.isBpBackgroundInSync) {

                    if (Constants.isInSyncBp) {
                        cancelSync();
                    } else {
                        syncData();
                    }
                } else {
                    showToast(getResources().getString(R.string.hrp_backgrounding));
                }

            }
        });

        mivHealthTipsBp = (ImageView) mView.findViewById(R.id.ivHealthTipsBp);
        mivHealthTipsBp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HealthTipsActivity.class);
                intent.putExtra(Constants.HEALTH_TIPS_DATA_TYPE, Constants.HEALTH_TIPS_DATA_BP);
                getActivity().startActivity(intent);

            }
        });


        //获取fragment宽和高
        isFirstInitial = true;
        // The post runs after layout, so rlCircleBackBp has real width and height when
        // initialProgressUi sizes the ring.
        cpbBp.post(new Runnable() {
            @Override
            public void run() {
                initialProgressUi();
                initialUI();
                if (D)
                    Log.d(TAG, "isFirstInitial");
                isFirstInitial = false;
            }
        });
        mBpDataAdapter = new BpDataAdapter(getContext());
        mlvWristBpDataList = (ListView) mView.findViewById(R.id.lvWristBpDataList);
        mlvWristBpDataList.setAdapter(mBpDataAdapter);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ResetUI");
        mResetUIReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG,"ResetUIFore");
                // Only ISRESTART == 1 clears the stored reading and shows "--". Any other value
                // leaves the screen unchanged.
                if (intent.getIntExtra("ISRESTART", 0) == 1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLastLowValue = -1;
                            mLastHighValue = -1;
                            tvHomeCurrentBp.setText("--");
                        }
                    });
                }
            }
        };
        localBroadcastManager.registerReceiver(mResetUIReceiver, intentFilter);

        return mView;
    }

    /**
     * Rebuilds the screen from shared state. It is called on the UI thread by onResume, the first
     * layout post and cancelSync. The order matters: the old ring thread is stopped before the
     * ring is reset, and a new one is started only if Constants.isInSyncBp is still set.
     */
    private void initialUI() {
        stopProgressRunable();

        Calendar nowCalendar = Calendar.getInstance();

        mBpDataAdapter.clear();

        // Rows are added in the reverse of the order in Constants.nowBpData, after the adapter is
        // cleared.
        if (Constants.nowBpData.size() != 0) {
                ArrayList<BpData> bpDatas = new ArrayList<>();

                for(int i=Constants.nowBpData.size()-1;i>=0;i--){
                    bpDatas.add(Constants.nowBpData.get(i));
                }
                for (BpData rpEntity : bpDatas) {
                    mBpDataAdapter.addBpData(rpEntity);
                }
            }
            mBpDataAdapter.notifyDataSetChanged();

        //设置开始测量默认显示文字
        tvStartSampleBp.setText(R.string.heart_test);

        // Resets the ring to full and rewrites the last reading, if there is one.
        resetProgressBar();

        if (Constants.isInSyncBp) {
            startProgressRunable();

            tvStartSampleBp.setText(R.string.stop_heart_test);
        }

    }

    private void startProgressRunable() {
        if (D)
            Log.d(TAG, "startProgressRunable");
        mProgressRunable = new ProgressRunable();
        mProgressRunable.start();
    }

    /**
     * Does nothing when no thread was ever started. Otherwise it signals and interrupts the
     * thread, then resets the ring.
     */
    private void stopProgressRunable() {
        if (D)
            Log.d(TAG, "stopProgressRunable");
        if (mProgressRunable != null) {
            mProgressRunable.stopThread();
            mProgressRunable.interrupt();
            //进度表恢复初始状态
            resetProgressBar();
        }
    }


    /**
     * Sleeps 100 ms on the calling thread before redrawing the ring full at progress 100. It then
     * posts the "high/low" text when both last values are set.
     */
    private void resetProgressBar() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        initialProgressUi();
        cpbBp.setProgress(100);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mLastLowValue != -1 && mLastHighValue != -1) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvHomeCurrentBp.setText(String.valueOf(mLastHighValue) + "/" + String.valueOf(mLastLowValue));
                }
            }
        });
    }


    /**
     * Each 50 ms tick advances the ring by 1. Progress goes 0 to 100 and then wraps, so one sweep
     * is 101 ticks, about 5 s. The status text cycles through three states every 21 ticks.
     */
    class ProgressRunable extends Thread {
        private boolean _run = true;

        private int currentProgress;

        private int lastState;
        private int currentStateCount;

        public void stopThread() {
            _run = false;
        }

        public void run() {
            currentProgress = 0;
            lastState = 0;
            // Starting at 100 makes the first tick exceed 20, so the first status text appears at
            // once with lastState 1. After that it changes every 21 ticks.
            currentStateCount = 100;

            while (true) {

                //进度条显示
                initialProgressUi();
                cpbBp.setProgress(currentProgress);

                currentStateCount++;
                if (currentStateCount > 20) {
                    currentStateCount = 0;
                    lastState++;
                    lastState = lastState % 3;
                    updateState(lastState);
                }

                //控制每次进度条进度增加的长度
                currentProgress += 1;

                //如果进度走完从头开始
                if (currentProgress > 100) {
                    currentProgress = 0;
                }

                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The stop flag is checked only after the sleep. interrupt() cuts the sleep short,
                // so the loop exits within one tick.
                if (!_run)
                    break;
            }

            if (D) Log.w(TAG, "ProgressRunable interrupted.");
        }
    }


    /**
     * Fits the ring inside the smaller side of rlCircleBackBp, less 2 px for the stroke. For
     * example, 300x240 gives a radius of 240 / 2 - 2 = 118. It returns at once when the fragment
     * is detached.
     */
    private void initialProgressUi() {
        if (getActivity() == null) {
            return;
        }

        int min = 0;

        if (rlCircleBackBp.getWidth() > rlCircleBackBp.getHeight()) {
            min = rlCircleBackBp.getHeight();
        } else {
            min = rlCircleBackBp.getWidth();
        }

        float radius = min / 2.0f;
        radius = radius - 2;

        cpbBp.setRingColor(getResources().getColor(R.color.white));

        cpbBp.setRadius(radius);
        cpbBp.setStrokeWidth(2f);

    }


    /**
     * The flag is set before the connection check. When the band is not connected, cancelSync
     * clears it again, resets the UI, restarts auto-connect and asks the user to connect.
     */
    private void syncData() {
        Constants.isInSyncBp = true;
        if (mWristbandManager.isConnect()) {
            // Stops any ring thread left over from a previous read before startSync starts a new
            // one.
            stopProgressRunable();
            if (!mWristbandManager.isCallbackRegisted(mWristbandManagerCallback)) {
                mWristbandManager.registerCallback(mWristbandManagerCallback);
            }
            startSync();
        } else {
            cancelSync();
            //重启蓝牙自动连接
            BluetoothScanAutoConnected.getInstance().startAutoConnect();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.please_connect_band);
                }
            });


        }
    }

    private void startSync() {
        // Timeout of 1000 * 120 ms, that is two minutes. cancelSync removes it when the read ends
        // earlier.
        mSyncSuperHandler.postDelayed(mSyncSuperTask, 1000 * 120);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStartSampleBp.setText(R.string.stop_heart_test);
            }
        });

        // readBpValue runs on its own thread, not on the thread that called startSync.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mWristbandManager.readBpValue();
            }
        }).start();
        startProgressRunable();
    }


    /**
     * Ends a read from any path. It can be called from non-UI threads, so the UI rebuild goes
     * through runOnUiThread.
     */
    private void cancelSync() {
        if (D) Log.e(TAG, "cancelSync");
        new Thread(new Runnable() {
            @Override
            public void run() {
                mWristbandManager.stopReadBpValue();
            }
        }).start();
        mSyncSuperHandler.removeCallbacks(mSyncSuperTask);

        Constants.isInSyncBp = false;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initialUI();
            }
        });
    }


    private void updateState(final int state) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Constants.isInSyncBp) // the read has ended: a state posted late must not hide its result
                    return;
                // state is always 0, 1 or 2, because ProgressRunable takes lastState modulo 3.
                switch (state) {
                    case 0:
                        tvHomeCurrentBp.setText(R.string.hrp_sync_state_0);
                        break;
                    case 1:
                        tvHomeCurrentBp.setText(R.string.hrp_sync_state_1);
                        break;
                    case 2:
                        tvHomeCurrentBp.setText(R.string.hrp_sync_state_2);
                        ;

                        break;
                }
            }
        });
    }

    /**
     * Reuses one Toast. A new message replaces the text of the one on screen instead of queuing
     * another.
     */
    private void showToast(String messageInfo) {
        if (null == mToast) {
            mToast = Toast.makeText(getActivity(), messageInfo, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(messageInfo);
        }
        mToast.show();
    }

    private void showToast(int resourseId) {
        if (null == mToast) {
            mToast = Toast.makeText(getActivity(), resourseId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resourseId);
        }
        mToast.show();
    }

}
