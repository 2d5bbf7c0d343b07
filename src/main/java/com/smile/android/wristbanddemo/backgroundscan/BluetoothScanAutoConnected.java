/*
 * Runs LE scans and an auto-connect loop for the stored band on a private handler thread.
 * startAutoConnect posts a task that scans for SCAN_PERIOD when no login runs, the manager is not
 * connected and a band is stored; a result matching the stored address goes to
 * connectWristbandDevice, which logs in on a worker thread, while a scan ending without one queues
 * the task again after RESCAN_DELAY. BackgroundScanCallback listeners hear scan state, found
 * devices, prompt changes and login results. A Bluetooth-state receiver restarts the loop when
 * Bluetooth comes on and closes the manager when it goes off. initial must run before getInstance.
 */
package com.smile.android.wristbanddemo.backgroundscan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import java.util.ArrayList;

/**
 * Finds bands by LE scan and brings the bonded one back: while auto-connect is on, it scans for
 * the band stored in the settings and, once it shows up, connects and logs in (bonding first
 * when no band is stored yet, see connectWristbandDevice). A scan that misses the band is
 * repeated after RESCAN_DELAY. Turning Bluetooth on restarts auto-connect.
 */
public class BluetoothScanAutoConnected {
    private static final String TAG = "BluetoothScanAutoConnected";
    /**
     * Switches the debug logging below on or off.
     */
    private static final boolean D = true;

    private static final int SCAN_PERIOD = 10000;
    /**
     * Wait after a missed scan or a failed login before the next attempt; with no band in range
     * one cycle lasts about 10 s of scan plus 20 s of pause.
     */
    private static final int RESCAN_DELAY = 20000;

    /**
     * Stays null until initial is called.
     */
    private static BluetoothScanAutoConnected mInstance;

    private Context mContext;
    private Activity mActivity;
    /**
     * Scan start and stop, scan results and the auto-connect task all run on this one thread, so
     * they never overlap.
     */
    private Handler mHandler;
    private final ArrayList<BackgroundScanCallback> mCallbacks = new ArrayList<>();

    /**
     * Written by callers, the login thread and the receiver, hence volatile; true from the start
     * of connectWristbandDevice until its worker finishes.
     */
    private volatile boolean isInLogin;
    private volatile boolean isAutoConnect;
    /**
     * True only between a successful startLeScan and stopScan; scan results are dropped while it
     * is false.
     */
    private boolean isScanning;
    /**
     * Keeps the receiver from being registered twice or unregistered when it is not registered,
     * which Context rejects.
     */
    private boolean isReceiverRegistered;

    /**
     * Scan and login events; every event has an empty default.
     */
    public static abstract class BackgroundScanCallback {
        public void onLeScanEnable(boolean enable) {
        }

        public void onWristbandDeviceFind(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }

        public void onWristbandLoginStateChange(boolean isLogin) {
        }

        public void onShowPromptDialog(boolean isShow, String promptText) {
        }
    }

    public static void initial(Context context) {
        // Keeping the application context avoids holding an activity; each call creates a new
        // instance with its own handler thread.
        mInstance = new BluetoothScanAutoConnected(context.getApplicationContext());
    }

    public static BluetoothScanAutoConnected getInstance() {
        return mInstance;
    }

    private BluetoothScanAutoConnected(Context context) {
        mContext = context;
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(BackgroundScanCallback callback) {
        synchronized (mCallbacks) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void unregisterCallback(BackgroundScanCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * Listeners are called on a copy, so one may unregister itself while being notified.
     */
    private ArrayList<BackgroundScanCallback> callbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<>(mCallbacks);
        }
    }

    public boolean isInLogin() {
        return isInLogin;
    }

    /**
     * Clearing this while a login is running makes that login's worker skip
     * onWristbandLoginStateChange.
     */
    public void setIsInLogin(boolean inLogin) {
        isInLogin = inLogin;
    }

    private BluetoothAdapter adapter() {
        return BluetoothGlobalGatt.getInstance().getBluetoothAdapter();
    }

    // ---------------------------------------------------------------- scanning

    /**
     * Scans for SCAN_PERIOD and reports every band seen, whatever auto-connect does.
     */
    public void forceLeScan() {
        // Ignores the auto-connect state, but a scan started here still connects to the stored
        // band when auto-connect is on.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        });
    }

    private void startScan() {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        // A scan already running is stopped and restarted, which also restarts its time window.
        if (isScanning) {
            adapter.stopLeScan(mLeScanCallback);
        }
        isScanning = adapter.startLeScan(mLeScanCallback);
        if (D) Log.d(TAG, "startLeScan: " + isScanning);
        // When startLeScan fails, listeners hear nothing and no stop task is queued.
        if (!isScanning) {
            return;
        }
        for (BackgroundScanCallback callback : callbacks()) {
            callback.onLeScanEnable(true);
        }
        // Removing first keeps a restarted scan from stacking two stop tasks; the 10 s window
        // counts from the latest start.
        mHandler.removeCallbacks(mStopScanTask);
        mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
    }

    private void stopScan() {
        // Drops a pending stop task so it cannot end a later scan early.
        mHandler.removeCallbacks(mStopScanTask);
        if (!isScanning) {
            return;
        }
        isScanning = false;
        BluetoothAdapter adapter = adapter();
        if (adapter != null) {
            adapter.stopLeScan(mLeScanCallback);
        }
        for (BackgroundScanCallback callback : callbacks()) {
            callback.onLeScanEnable(false);
        }
    }

    private final Runnable mStopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
            // Only auto-connect mode retries; a forced scan simply ends.
            if (isAutoConnect) {
                mHandler.postDelayed(mAutoConnectTask, RESCAN_DELAY);
            }
        }
    };

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Results arrive on a Bluetooth thread; posting them orders them with start and stop,
            // and results queued before a stop are discarded by the isScanning check.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isScanning) {
                        return;
                    }
                    for (BackgroundScanCallback callback : callbacks()) {
                        callback.onWristbandDeviceFind(device, rssi, scanRecord);
                    }
                    // The scanned address is compared against the stored one, so a null stored
                    // value never matches.
                    if (isAutoConnect && device.getAddress().equals(SPWristbandConfigInfo.getBondedDevice(mContext))) {
                        connectWristbandDevice(device);
                    }
                }
            });
        }
    };

    // ---------------------------------------------------------------- auto-connect

    public void startAutoConnect() {
        if (D) Log.d(TAG, "startAutoConnect");
        isAutoConnect = true;
        // Removing before posting keeps repeated calls from queuing the task twice.
        mHandler.removeCallbacks(mAutoConnectTask);
        mHandler.post(mAutoConnectTask);
    }

    public void stopAutoConnect() {
        if (D) Log.d(TAG, "stopAutoConnect");
        // The flag is cleared first, so a stop task that still runs will not queue another
        // attempt.
        isAutoConnect = false;
        mHandler.removeCallbacks(mAutoConnectTask);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        });
    }

    private final Runnable mAutoConnectTask = new Runnable() {
        @Override
        public void run() {
            // An early return queues nothing, so the loop stays idle until startAutoConnect runs
            // again or a failed login or missed scan reschedules it.
            if (!isAutoConnect || isInLogin || WristbandManager.getInstance().isConnect()
                    || SPWristbandConfigInfo.getBondedDevice(mContext) == null) {
                return;
            }
            startScan();
        }
    };

    /**
     * Connects to device and logs in on a worker thread, with the prompt shown meanwhile. Does
     * nothing while another login runs.
     */
    public void connectWristbandDevice(final BluetoothDevice device) {
        // The flag blocks a second login until the worker below clears it.
        if (isInLogin) {
            Log.w(TAG, "already in login");
            return;
        }
        isInLogin = true;
        // stopScan also removes the pending stop task, so no rescan follows; a retry then comes
        // only from a failed login.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        });
        final String prompt = mContext.getString(R.string.band_connecting);
        for (BackgroundScanCallback callback : callbacks()) {
            callback.onShowPromptDialog(true, prompt);
        }
        // connect and login run on their own thread so the handler thread keeps handling scans and
        // tasks meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WristbandManager manager = WristbandManager.getInstance();
                String userId = SPWristbandConfigInfo.getUserId(mContext);
                // Login is tried only after a successful connect; a missing user id is sent as an
                // empty string.
                boolean result = manager.connect(device.getAddress())
                        && manager.startLoginProcess(userId == null ? "" : userId);
                if (!result) {
                    manager.close();
                }
                // a timeout may have ended this login already (setIsInLogin(false) and close)
                boolean stillInLogin = isInLogin;
                // The flag is cleared before listeners are told, so a listener may start a new
                // login at once.
                isInLogin = false;
                for (BackgroundScanCallback callback : callbacks()) {
                    // The prompt is hidden for every outcome, but the login result is reported
                    // only when this login was not ended early.
                    callback.onShowPromptDialog(false, prompt);
                    if (stillInLogin) {
                        callback.onWristbandLoginStateChange(result);
                    }
                }
                // A successful login ends the loop; a failure retries after RESCAN_DELAY only in
                // auto-connect mode.
                if (!result && isAutoConnect) {
                    mHandler.postDelayed(mAutoConnectTask, RESCAN_DELAY);
                }
            }
        }, "WristbandLogin").start();
    }

    // ---------------------------------------------------------------- Bluetooth on/off

    public void registerBluetoothOnOffAutoStartBroadcast() {
        if (isReceiverRegistered) {
            return;
        }
        isReceiverRegistered = true;
        mContext.registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregisterBluetoothOnOffAutoStartBroadcast() {
        if (!isReceiverRegistered) {
            return;
        }
        isReceiverRegistered = false;
        mContext.unregisterReceiver(mBluetoothStateReceiver);
    }

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is missing, ERROR matches neither branch and nothing happens.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (D) Log.d(TAG, "Bluetooth state: " + state);
            if (state == BluetoothAdapter.STATE_ON) {
                // This turns auto-connect on even after stopAutoConnect was called.
                startAutoConnect();
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                // The flag is cleared straight from the receiver. A stop task still pending then
                // returns without telling listeners the scan stopped, and any retry finds the
                // adapter disabled and ends until STATE_ON restarts auto-connect.
                isScanning = false;
                WristbandManager.getInstance().close();
            }
        }
    };
}
