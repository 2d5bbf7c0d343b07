/*
 * Keeps the NotificationReceive listener running. On creation it looks for that service among
 * running services, and unless it is found in this same process, it disables and re-enables the
 * component so the system picks it up again. The check runs only in onCreate. onStartCommand
 * returns START_STICKY, so the system may recreate this service after killing it, which runs the
 * check again. Binding returns null.
 */
package com.smile.android.wristbanddemo.notifybroadcast;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import java.util.List;

/**
 * 通知监听服务-监测服务
 */
public class NotificationCollectorMonitorService extends Service {
    private static final String TAG = "NotifiCollectorMonitor";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate() called");
        ensureCollectorRunning();
    }

    private void ensureCollectorRunning() {
        ComponentName collectorComponent = new ComponentName(this, NotificationReceive.class);
        Log.v(TAG, "ensureCollectorRunning collectorComponent: " + collectorComponent);
        boolean collectorRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // A null list ends the check without reviving, rather than assuming the collector is down.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null) {
            Log.w(TAG, "ensureCollectorRunning() runningServices is NULL");
            return;
        }
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (service.service.equals(collectorComponent)) {
                Log.w(TAG, "ensureCollectorRunning service - pid: " + service.pid + ", currentPID: " + Process.myPid() + ", clientPackage: " + service.clientPackage + ", clientCount: " + service.clientCount
                        + ", clientLabel: " + ((service.clientLabel == 0) ? "0" : "(" + getResources().getString(service.clientLabel) + ")"));
                // A match counts only when its pid equals this process; an instance in another
                // process still triggers the toggle.
                if (service.pid == Process.myPid()) {
                    collectorRunning = true;
                }
            }
        }
        if (collectorRunning) {
            Log.d(TAG, "ensureCollectorRunning: collector is running");
            return;
        }
        Log.d(TAG, "ensureCollectorRunning: collector not running, reviving...");
        toggleNotificationListenerService();
    }

    private void toggleNotificationListenerService() {
        Log.w(TAG, "toggleNotificationListenerService() called");
        ComponentName thisComponent = new ComponentName(this, NotificationReceive.class);
        PackageManager pm = getPackageManager();
        // Disabling and then enabling, in this order, changes the component state twice so the
        // system handles a fresh enable of the listener. DONT_KILL_APP keeps this process running
        // through both changes.
        pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
