package com.smile.android.wristbanddemo.keepalive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.smile.android.wristbanddemo.backgroundscan.BluetoothScanAutoConnected;

/**
 * Keeps the app in the background while the band link has to be brought back (stored reconnect
 * flag): every start restarts the automatic connection, and the system restarts the service
 * after killing it.
 */
public class LiveService extends Service {
    private static final String TAG = "LiveService";

    public static void toLiveService(Context context) {
        context.startService(new Intent(context, LiveService.class));
    }

    public static void stopLiveService(Context context) {
        context.stopService(new Intent(context, LiveService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        BluetoothScanAutoConnected.getInstance().startAutoConnect();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
