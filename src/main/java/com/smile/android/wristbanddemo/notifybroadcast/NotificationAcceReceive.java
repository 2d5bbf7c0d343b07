/*
 * Reads posted notifications through accessibility events and, when the stored notification source
 * is 2, forwards their text inside the app as a broadcast. For each event it extracts the title
 * and text extras and skips system apps other than the SMS packages. It then picks one content
 * string, suppresses repeats of texts containing 正在运行, and maps the package name to a numeric type
 * sent with the broadcast. The type table is shorter when the stored notify version is 3. The
 * repeat map and the pending-bundle list are instance fields that persist across events.
 */
package com.smile.android.wristbanddemo.notifybroadcast;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.smile.android.wristbanddemo.utility.NotificationUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通知监听服务
 */
public class NotificationAcceReceive extends AccessibilityService {
    private static final String TAG = "NotificationAcceReceive";    // Debugging
    private static final boolean D = true;
    /**
     * Holds only the notification of the event being handled and is overwritten on each call.
     */
    private Notification mNotification = null;
    /**
     * Maps app name to the last 正在运行 text seen. Entries are never removed here, so a given text is
     * forwarded once for the service's lifetime, whichever app posts it again.
     */
    private HashMap<String, String> hashMap = new HashMap<String, String>();
    /**
     * Bundles waiting for the delayed send of one package; emptied after each send.
     */
    private ArrayList<Bundle> bundles = new ArrayList<Bundle>();


    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        int notifySource = SPWristbandConfigInfo.getNotifySource(this);
        // Only source 2 uses this service; any other configured value drops the event.
        if (notifySource != 2) {//非该通道源
            return;
        }
        // An event with no parcelable payload ends handling here.
        mNotification = (Notification) event.getParcelableData();
        if (mNotification == null)
            return;
        String packageName = event.getPackageName().toString();
        ApplicationInfo mAppInfo = NotificationUtils.getAppInfo(this, packageName);
        String appName = NotificationUtils.getAppName(this, mAppInfo);
        CharSequence titleSeq = mNotification.extras.getCharSequence(Notification.EXTRA_TITLE);
        // The title may be absent. It is then null and appears as the text null in the app-name
        // string built below.
        String mNotificationTitle = titleSeq == null ? null : titleSeq.toString();
        String mNotificationContent = null;
        String mBigText = null;
        SpannableString ssText = null;
        SpannableString ssBigText = null;
        Object content = mNotification.extras.get(mNotification.EXTRA_TEXT);
        // EXTRA_TEXT may be a String or a styled CharSequence. The String cast is tried first, and
        // a ClassCastException falls through to the SpannableString cast. Any other CharSequence
        // type fails both casts and leaves the content null.
        try {
            mNotificationContent = (String) content;
            Log.e(TAG, "ssText 为空");
        } catch (Exception e) {
            try {
                ssText = (SpannableString) content;
            } catch (Exception e1) {
                Log.e(TAG, "SpannableString 转换错误，e1 = " + e1);
            }
            if (ssText == null) {
                Log.e(TAG, "ssText 为空");
            } else {
                Log.e(TAG, "ssText 不为空");
                mNotificationContent = ssText.toString();
            }
        }
        Object bigText = null;
        // EXTRA_BIG_TEXT is read only from API 21 up. Below that, bigText stays null, the null
        // cast to String succeeds, and mBigText is null.
        if (Build.VERSION.SDK_INT >= 21) {
            bigText = mNotification.extras.get(mNotification.EXTRA_BIG_TEXT);
        }
        try {
            mBigText = (String) bigText;
            Log.e(TAG, "ssBigText 为空");
        } catch (Exception e) {
            try {
                ssBigText = (SpannableString) bigText;
            } catch (Exception e1) {
                Log.e(TAG, "SpannableString 转换错误，e1 = " + e1);
            }
            if (ssBigText == null) {
                Log.e(TAG, "ssBigText 为空");
            } else {
                Log.e(TAG, "ssBigText 不为空");
                mBigText = ssBigText.toString();
            }
        }

        String mInfoTitle = mNotification.extras.getString(mNotification.EXTRA_INFO_TEXT);
        String mSubText = mNotification.extras.getString(mNotification.EXTRA_SUB_TEXT);
        String mSummaryText = mNotification.extras.getString(mNotification.EXTRA_SUMMARY_TEXT);

        // Inbox-style lines are joined with newlines. Like the info and summary text, they are
        // only logged.
        CharSequence[] lines = mNotification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        String mTextLines = lines == null ? null : TextUtils.join("\n", lines);

        Log.e(TAG, "packageName = " + packageName);
        Log.e(TAG, "appName = " + appName);
        Log.e(TAG, "mNotificationTitle = " + mNotificationTitle);
        Log.e(TAG, "mNotificationContent = " + mNotificationContent);
        Log.e(TAG, "bigText = " + mBigText);
        Log.e(TAG, "infoText = " + mInfoTitle);
        Log.e(TAG, "subText = " + mSubText);
        Log.e(TAG, "summaryText = " + mSummaryText);
        Log.e(TAG, "textLines = " + mTextLines);


        // The SMS packages are exempt from the system-app filter below.
        boolean isMms = false;
        if ("com.android.mms.service".equals(packageName) || "com.android.mms".equals(packageName))//短信app
            isMms = true;
        if (NotificationUtils.isSystemApp(mAppInfo) && !isMms) {//过滤系统app的通知，短信应用除外
            Log.w(TAG, "is system app");
            return;
        }

        // Content priority is sub text, then big text, then plain text. Example: big text null,
        // text "hi" and sub text "3 new" sends "3 new".
        if (mBigText == null)
            mBigText = mNotificationContent;
        if (mSubText != null)
            mBigText = mSubText;

        // An event with no usable text sends nothing.
        if (mBigText != null) {
            Bundle bundle = new Bundle();
            // The app-name field has the form appName:title:, and the SMS cases below replace it
            // with the title alone.
            bundle.putString("notificationAppName", appName + ":" + mNotificationTitle + ":");
            bundle.putString("notificationContent", mBigText);
            if (mBigText.contains("正在运行")) {
                // A 正在运行 text already stored for any app is dropped. The first occurrence is
                // stored under its app name and sent.
                if (hashMap.containsValue(mBigText)) {
                    return;
                }
                hashMap.put(appName, mBigText);
            }

            //会根据不同的版本处理通知栏更新

            if (SPWristbandConfigInfo.getNotifyVersion(this) == 3) {
                // With notify version 3, only the SMS packages, two messaging packages and a
                // catch-all are distinguished, as types 3, 4, 5 and 11.
                switch (packageName) {
                    case "com.android.mms.service"://短信
                    case "com.android.mms":
                        Log.i(TAG, "短信发送成功");
                        bundle.putString("notificationAppName", (mNotificationTitle));
                        sendNotifyBroadcast(3, bundle);
                        break;
                    case "com.tencent.mobileqq"://QQ
                        sendNotifyBroadcast(4, bundle);
                        break;
                    case "com.tencent.mm"://微信
                        sendNotifyBroadcast(5, bundle);
                        break;
                    default:
                        sendNotifyBroadcast(11, bundle);
                        break;
                }
            } else {
                // Other versions add types 6 to 10 for more messaging packages; any unlisted
                // package is type 11.
                switch (packageName) {
                    case "com.android.mms.service"://短信
                    case "com.android.mms":
                        Log.i(TAG, "短信发送成功");
                        bundle.putString("notificationAppName", (mNotificationTitle));
                        sendNotifyBroadcast(3, bundle);
                        break;
                    case "com.tencent.mobileqq"://QQ
                        sendNotifyBroadcast(4, bundle);
                        break;
                    case "com.tencent.mm"://微信
                        sendNotifyBroadcast(5, bundle);
                        break;
                    case "com.facebook.orca"://Messenger信息
                    case "com.facebook.katana"://Facebook
                        sendNotifyBroadcast(8, bundle);
                        break;
                    case "com.skype.rover"://Skype
                        sendNotifyBroadcast(7, bundle);
                        break;
                    case "com.twitter.android"://Twitter
                        sendNotifyBroadcast(9, bundle);
                        break;
                    case "jp.naver.line.android"://Line
                        sendNotifyBroadcast(10, bundle);
                        break;
                    case "com.whatsapp"://WhatsApp
                        // This package's bundle is queued and the calling thread blocks for 300
                        // ms. The newest queued bundle is then sent and the list cleared.
                        bundles.add(bundle);
                        sleep(300);
                        if (bundle.size() > 0) {
                            sendNotifyBroadcast(6, bundles.get(bundles.size() - 1));
                            bundles.clear();
                        }
                        break;
                    default:
                        sendNotifyBroadcast(11, bundle);
                        break;
                }
            }
        }

    }

    /**
     * 发送通知广播
     */
    private void sendNotifyBroadcast(int type, Bundle content) {
        if (D)
            Log.e(TAG, "sendNotifyBroadcast, type: " + type + ",content:" + content);

        Intent intent = new Intent();
        // Setting the package confines the broadcast to this app. Receivers read the type from
        // EXTRA_TYPE, and notificationAppName and notificationContent from the same extras.
        intent.setAction("com.smile.android.wristbanddemo.notifybroadcast.BROADCAST_ACTION");
        intent.setPackage(getPackageName());
        intent.putExtra("com.smile.android.wristbanddemo.notifybroadcast.EXTRA_TYPE", type);
        intent.putExtras(content);
        sendBroadcast(intent);
    }

    @Override
    public void onInterrupt() {

    }

    /**
     * An interruption is only printed, and the delay ends early.
     */
    private void sleep(int sleep) {
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
