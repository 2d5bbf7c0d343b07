/*
 * Records debug data each time a wristband logs in. The scan callback reacts to a login event by
 * starting a background thread. That thread asks WristbandManager for the wristband's versions and
 * waits up to 15 seconds for a version callback or an error. If the versions arrive, it saves a
 * LoginDebugData record with the phone's SDK level, model and app version name plus the two
 * wristband versions. initial must run first, because it creates the singleton, keeps the context
 * and registers the callback that triggers everything; the thread and the WristbandManager
 * callbacks share flags guarded by mCommandSendLock.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.smile.android.wristbanddemo.backgroundscan.BluetoothScanAutoConnected;
import com.smile.android.wristbanddemo.greendao.bean.LoginDebugData;

import java.util.Date;

public class LoginDebugManager {
    private static final String TAG = "LoginDebugManager";
    private static final boolean D = true;

    /**
     * Stays null until initial runs, so getInstance returns null before that.
     */
    private static LoginDebugManager  mInstance = null;
    private static Context mContext = null;

    public boolean isInLoginDebugProcedure = false;

    public Integer mTargetAppVersion = 0;
    public Integer mTargetPatchVersion = 0;

    /**
     * Only onVersionRead sets both flags true and only onError clears both, so they are read
     * together to tell a real answer from a timeout.
     */
    private volatile boolean isCommandSendOk;
    private volatile boolean isCommandSend;
    private final Object mCommandSendLock = new Object();
    /**
     * Timeout in milliseconds for the wait on mCommandSendLock.
     */
    private final int MAX_COMMAND_SEND_WAIT_TIME = 15000;
    private class LoginDebugThread extends Thread {
        @Override
        public void run() {
            isInLoginDebugProcedure = true;
            if (D) {
                Log.d(TAG, "LoginDebugThread, started.");
            }
            // Reset before registering so that a result left over from an earlier run is not taken
            // as this run's answer.
            isCommandSendOk = false;
            isCommandSend = false;

            // Registered before the read request so the reply cannot arrive while no listener is
            // in place.
            WristbandManager.getInstance().registerCallback(mWristbandManagerCallback);
            // A false return means the request went nowhere; the flag is cleared and the callback
            // removed so that a later login can try again.
            if( WristbandManager.getInstance().readDfuVersion() == false) {
                Log.e(TAG, "readDfuVersion error, do nothing");

                isInLoginDebugProcedure = false;
                WristbandManager.getInstance().unRegisterCallback(mWristbandManagerCallback);
                return;
            }

            synchronized (mCommandSendLock) {
                // Checked under the lock, so a callback that already fired after readDfuVersion
                // skips the wait; otherwise notifyAll wakes it, and on timeout the flags stay
                // false.
                if (isCommandSend == false) {
                    try {
                        if (D) {
                            Log.d(TAG, "wait the time set callback, wait for: " + MAX_COMMAND_SEND_WAIT_TIME + "ms");
                        }
                        mCommandSendLock.wait(MAX_COMMAND_SEND_WAIT_TIME);
                        if (D) {
                            Log.d(TAG, "waitCommandSend, isCommandSendOk: " + isCommandSendOk);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Removed in every outcome, whether answered, failed or timed out.
            WristbandManager.getInstance().unRegisterCallback(mWristbandManagerCallback);

            if (isCommandSendOk && isCommandSend) {
                String appVersion;
                try {
                    appVersion = mContext.getPackageManager()
                            .getPackageInfo(mContext.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // When the package lookup fails, the record stores "-1" as the app version.
                    appVersion = "-1";
                }

                String androidSdk =  String.valueOf(Build.VERSION.SDK_INT);
                String myPhoneModel = android.os.Build.MODEL;

                LoginDebugData loginDebugData = new LoginDebugData(null, androidSdk, myPhoneModel, appVersion, "release", mTargetAppVersion, mTargetPatchVersion, new Date());
                GlobalGreenDAO.getInstance().saveLoginDebugData(loginDebugData);
            } else {
                Log.e(TAG, "readDfuVersion error, isCommandSendOk: " + isCommandSendOk + ", isCommandSend: " + isCommandSend + "do nothing");
            }

            // Clearing the flag lets the next login event start a new run.
            isInLoginDebugProcedure = false;
        }
    }

    public static void initial(Context context) {

        // Each call replaces the singleton and the context used for the package lookup.
        mInstance = new LoginDebugManager();
        mContext = context;

        // Register callback
        BluetoothScanAutoConnected.getInstance().registerCallback(mInstance.mBackgroundScanCallback);
        return;
    }

    public static LoginDebugManager getInstance(){
        return mInstance;
    }

    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {

        @Override
        public void onError(int errorCode) {
            if (D) {
                Log.d(TAG, "onError, error: " + errorCode);
            }
            // Clears both flags and wakes the waiting thread, which then ends without saving
            // anything.
            synchronized (mCommandSendLock) {
                isCommandSend = false;
                isCommandSendOk = false;
                mCommandSendLock.notifyAll();
            }
        }

        @Override
        public void onVersionRead(int appVersion, int firmwareVersion) {
            if (D) {
                Log.d(TAG, "onVersionRead");
            }

            // Stored before the flags are set under the lock, so the woken thread reads the new
            // versions.
            mTargetAppVersion = appVersion;
            mTargetPatchVersion = firmwareVersion;

            synchronized (mCommandSendLock) {
                isCommandSend = true;
                isCommandSendOk = true;
                mCommandSendLock.notifyAll();
            }
        }
    };
    BluetoothScanAutoConnected.BackgroundScanCallback  mBackgroundScanCallback = new BluetoothScanAutoConnected.BackgroundScanCallback() {
        @Override
        public void onWristbandLoginStateChange(boolean state) {
            if (D) {
                Log.d(TAG, "onWristbandLoginStateChange, connected: " + state);
            }
            // Only a logged-in event while no run is active starts a thread; the flag is set
            // before start so that a second quick true event does not launch another.
            if((state == true) && (isInLoginDebugProcedure == false)) {
                isInLoginDebugProcedure = true;
                new LoginDebugThread().start();
            }
        }
    };
}
