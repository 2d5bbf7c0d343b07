/*
 * onCreate stores the instance for getInstance, then initialises the app's singletons and the
 * cloud SDK with this context and registers a receiver for the sync-complete broadcast. That
 * receiver starts an upload only when the work type, account and network checks all pass.
 * startHomeActivity and startLoginActivity each start their screen as the root of a cleared task,
 * so back cannot return to screens opened before.
 */
package com.smile.android.wristbanddemo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;

import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.bmob.BmobDataSyncManager;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.backgroundscan.BluetoothScanAutoConnected;
import com.smile.android.wristbanddemo.hrp.HrpCalculation;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.LoginDebugManager;
import com.smile.android.wristbanddemo.utility.MyNotificationManager;
import com.smile.android.wristbanddemo.utility.ProgressDialogUtils;
import com.smile.android.wristbanddemo.utility.ToastUtils;
import com.smile.android.wristbanddemo.utility.UtilLocation;
import com.smile.android.wristbanddemo.utility.WristbandManager;

/**
 * The application: keeps itself for the classes that need a context without one at hand, opens the
 * database and the cloud SDK, uploads the health data to the account after each band sync, and opens
 * the home or login screen in a fresh task.
 */
public class DemoApplication extends Application {
    private static final String TAG = "DemoApplication";
    // Bmob application id of this app
    private static final String BMOB_APP_ID = "wristbanddemo";

    /**
     * Set at the start of onCreate and null before that, so getInstance must not be relied on
     * earlier.
     */
    private static DemoApplication mInstance;

    public static DemoApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initialisers below, so getInstance already returns this object while
        // they run.
        mInstance = this;
        GlobalGreenDAO.initial(this);
        FunctionModuleAnalysis.initial(this);
        WristbandManager.initial(this);
        BluetoothScanAutoConnected.initial(this);
        LoginDebugManager.initial(this);
        MyNotificationManager.initial(this);
        ToastUtils.initial(this);
        ProgressDialogUtils.initial();
        HrpCalculation.initial(this);
        UtilLocation.initial(this);
        Bmob.initialize(this, BMOB_APP_ID);

        // The action string must match the one used where the band sync-done broadcast is sent, or
        // uploads never start.
        registerReceiver(mSyncDataReceiver, new IntentFilter("ACTION_SYNC_DATA_OK"));
    }

    public void startHomeActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK only works together with NEW_TASK. The pair removes every activity in the
        // task before the new one starts, and NEW_TASK also lets the Application context start an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 手环数据同步完成后上传到云端 (a user logged in with an account, not a guest).
     */
    private final BroadcastReceiver mSyncDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns early unless the work type allows cloud use, the user is not in tourist
            // mode, a cloud user is logged in and the network is connected.
            if (!BmobControlManager.checkAPKWorkType() || BmobControlManager.checkTouristMode()
                    || BmobUser.getCurrentUser(MyUser.class) == null
                    || !BmobControlManager.getInstance().isNetworkConnected()) {
                return;
            }
            // The upload result is only logged; a failed upload is not retried here.
            BmobDataSyncManager.syncDatatoServerUserCloudMethodV2(DemoApplication.this, new BmobDataSyncManager.SyncListen() {
                @Override
                public void onSyncDone(BmobException bmobError) {
                    Log.i(TAG, "upload to the cloud done, error: " + bmobError);
                }
            });
        }
    };
}
