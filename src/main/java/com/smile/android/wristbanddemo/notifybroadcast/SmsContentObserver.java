package com.smile.android.wristbanddemo.notifybroadcast;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.smile.android.wristbanddemo.utility.NotificationUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

/**
 * 短信数据库监听: register it on content://sms/inbox; each new message is sent to the band as
 * "sender: body" while the SMS switch is on.
 */
public class SmsContentObserver extends ContentObserver {
    private static final String TAG = "SmsContentObserver";
    public static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    private Context mContext;
    private String preID = null;

    public SmsContentObserver(Context context, Handler handler) {
        super(handler);
        mContext = context;
        preID = queryNewestId();
    }

    private String queryNewestId() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SMS_INBOX, new String[]{"_id"}, null, null, "_id desc");
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (!SPWristbandConfigInfo.getNotifySmsFlag(mContext)) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SMS_INBOX, new String[]{"_id", "address", "body"},
                    null, null, "_id desc");
            // Only the newest message counts, and only once.
            if (cursor != null && cursor.moveToFirst()) {
                String id = cursor.getString(0);
                String address = cursor.getString(1);
                String body = cursor.getString(2);
                if ((preID != null && Long.parseLong(id) <= Long.parseLong(preID)) || address == null || body == null) {
                    return;
                }
                preID = id;
                String name = NotificationUtils.getContactName(mContext, address);
                String showData = (TextUtils.isEmpty(name) ? address : name) + ": " + body;
                Log.d(TAG, "showData : " + showData);
                WristbandManager.getInstance().SendOtherNotifyInfo((byte) 0x04, showData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
