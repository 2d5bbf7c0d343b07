/*
 * Posts battery alarm notifications that open MainActivity when tapped, and drops any alarm that
 * comes within 30 minutes of the last one posted. initial must run first to set the singleton, the
 * context and the system NotificationManager. On API 26 and above it creates a channel and builds
 * the notification for that channel; below that it uses the older builder. Each posted alarm uses
 * counter as its id, so alarms do not replace each other.
 */
package com.smile.android.wristbanddemo.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.smile.android.wristbanddemo.MainActivity;
import com.smile.android.wristbanddemo.R;

import java.util.Date;

public class MyNotificationManager {
    private static final String TAG = "MyNotificationManager";
    private static final boolean D = true;

    /**
     * Stays null until initial runs.
     */
    private static MyNotificationManager mInstance = null;
    private static Context mContext = null;

    NotificationManager mNotificationManager;
    Notification mNotification;
    /**
     * Serves as the notification id, and on the pre-26 path as the displayed number; it goes up by
     * one after each post.
     */
    private int counter;
    /**
     * Seconds of the last posted alarm; the starting 0 makes the first call pass the 30-minute
     * check.
     */
    private Long mLastTime = 0L;

    public static void initial(Context context) {
        if (D) {
            Log.d(TAG, "initial()");
        }

        mInstance = new MyNotificationManager();
        mContext = context;
        mInstance.mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static MyNotificationManager getInstance() {
        return mInstance;
    }

    public void sendBatteryAlarmNotification(String content) {

        // Whole seconds since the epoch, the same unit as mLastTime.
        long mCurTime = (new Date()).getTime()/1000;
        if (D) {
            Log.d(TAG, "mCurTime = " + mCurTime + ",mLastTime = " + mLastTime + ",mDiffTime = " + (Math.abs(mCurTime - mLastTime)  < (30 * 60)));
        }

        // At most one battery alarm every 30 minutes
        if ((Math.abs(mCurTime - mLastTime) ) < (30 * 60)) {
            // Example: last alarm at 1000 s, now 2700 s: 1700 < 1800, so it is dropped; at 2800 s
            // it is posted. With abs, a clock moved back by less than 30 minutes also suppresses.
            return;
        }

        // Updated only when an alarm is actually posted, so dropped calls do not extend the
        // window.
        mLastTime = mCurTime;

        Intent intent = new Intent(mContext, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        // Vibration timings in ms: start at once, vibrate 1000, pause 1000, vibrate 1000.
        long[] pattern = {0, 1000, 1000, 1000};

        if (Build.VERSION.SDK_INT >= 26) {
            final String CHANNEL_ID = "access_log_channel2";
            final CharSequence CHANNEL_NAME = "channel_1";
            // Recreating a channel that already exists does not change it, so calling this on
            // every alarm keeps the same channel.
            NotificationChannel mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }

            // setOngoing(true) keeps the notification from being swiped away.
            mNotification = new Notification.Builder(mContext, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(mContext.getString(R.string.notify_battery_alarm_ticker))
                    .setContentTitle(mContext.getString(R.string.notify_battery_alarm_title))
                    .setContentText(content)
                    .setVibrate(pattern)
                    .setSound(getSystemDefultRingtoneUri())
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .build();
        } else {
            // Path for devices before API 26, with no channel; counter is shown as the
            // notification number.
            mNotification = new Notification.Builder(mContext)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(mContext.getString(R.string.notify_battery_alarm_ticker))
                    .setContentTitle(mContext.getString(R.string.notify_battery_alarm_title))
                    .setContentText(content)
                    .setVibrate(pattern)
                    .setSound(getSystemDefultRingtoneUri())
                    .setContentIntent(pendingIntent)
                    .setNumber(counter)
                    .getNotification();
        }

        mNotification.flags |= Notification.FLAG_AUTO_CANCEL; // Cancel the notification when it is clicked.
        // Uses counter as the id so that each alarm appears as its own entry.
        mNotificationManager.notify(counter, mNotification);
        counter++;
    }

    private Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
    }
}
