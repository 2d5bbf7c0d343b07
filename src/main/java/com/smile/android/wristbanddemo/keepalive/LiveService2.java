package com.smile.android.wristbanddemo.keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.smile.android.wristbanddemo.R;

/**
 * Foreground service started with the main screen, so the process (and with it the band link)
 * keeps running while the app is in the background. Stopped by the exit dialog.
 */
public class LiveService2 extends Service {
    private static final int NOTIFICATION_ID = 0x1102;
    private static final String CHANNEL_ID = "LiveService2";

    @Override
    public void onCreate() {
        super.onCreate();
        // MainActivity starts this service with startForegroundService on Android O and above,
        // so it has to go to the foreground at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.live_service_running))
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
