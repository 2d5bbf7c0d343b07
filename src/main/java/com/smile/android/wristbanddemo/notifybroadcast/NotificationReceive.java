/*
 * Listens to posted status-bar notifications and, when the stored notify source is 1, turns each
 * one into a Bundle holding an app-name label and a content string. That Bundle is sent as an
 * app-internal broadcast with an integer type code chosen from the posting package.
 * onNotificationPosted extracts the text fields, drops system-app notifications other than the two
 * SMS packages, picks the content, suppresses repeats of running-status text, and routes by
 * package through one of two switch tables chosen by the stored notify version.
 * sendNotifyBroadcast is the single exit point, and its action and extra key are the ones
 * NotifyBroadcastReceive matches.
 */
package com.smile.android.wristbanddemo.notifybroadcast;

import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import com.smile.android.wristbanddemo.utility.NotificationUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 *     desc   : NotificationListner
 * </pre>
 */

public class NotificationReceive extends NotificationListenerService {
	private final static String TAG = "NotificationReceive";
	private final static boolean D = true;
	
	public final static String ACTION_NLS_CONTROL = "com.seven.notificationlistenerdemo.NLSCONTROL";

	public static List<StatusBarNotification[]> mCurrentNotifications = new ArrayList<StatusBarNotification[]>();
	public static int mCurrentNotificationsCounts = 0;
	public static StatusBarNotification mPostedNotification;
	public static StatusBarNotification mRemovedNotification;

	public final String PACKAGE_COM_ANDROID = "com.android";
	public final String PACKAGE_MMS_SERVICE = "com.android.mms.service";
	public final String PACKAGE_MMS = "com.android.mms";
	public final String PACKAGE_QQ = "com.tencent.mobileqq";
	public final String PACKAGE_MM = "com.tencent.mm";//微信
	public final String PACKAGE_WHATSAPP = "com.whatsapp";
	public final String PACKAGE_SKYPE = "com.skype.rover";
	public final String PACKAGE_FACEBOOK = "com.facebook.katana";//FACEBOOK
	public final String PACKAGE_FACEBOOK_MESSENGER = "com.facebook.orca";//FACEBOOK MESSENGER
	public final String PACKAGE_TWITTER = "com.twitter.android";
	public final String PACKAGE_LINE = "jp.naver.line.android";
	public final String PACKAGE_SYSTEM = "android";

	/**
	 * Maps app name to the last running-status text seen for it, so onNotificationPosted can drop
	 * a repeat of that text. Each app keeps one entry, so a new running text from an app replaces
	 * its old one, and the old text is no longer blocked.
	 */
	private HashMap<String, String> hashMap = new HashMap<String, String>();


	public NotificationReceive() {
		
	}

	@Override
	public void onCreate(){
		super.onCreate();
		Log.d(TAG, "onCreate");

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NLS_CONTROL);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent){
		Log.d(TAG, "onBind");
		return super.onBind(intent);
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

	/**
	 * Pending bundles for the package that is handled with a delay in the second switch table; it
	 * is filled and cleared only there.
	 */
	private ArrayList<Bundle> bundles = new ArrayList<Bundle>();
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		
		// Any stored source other than 1 turns forwarding off, before any extraction work is done.
		if(SPWristbandConfigInfo.getNotifySource(this)!=1) {
			return;
		}
		
		String packageName = sbn.getPackageName();
		ApplicationInfo ai = NotificationUtils.getAppInfo(this,packageName);
		String appName = NotificationUtils.getAppName(this,ai);
		
		Notification noti = sbn.getNotification();
		String infoText = null;
		String subText = null;
		String summaryText = null;
		String textLines= null;
		// the text extra may be a String or a SpannableString
		Object text = noti.extras.get(Notification.EXTRA_TEXT);
		String textContent;
		// A cast to String also succeeds for null, so a missing text leaves textContent null. Only
		// a non-String value reaches the SpannableString fallback, and a value of any other type
		// ends as null.
		try {
			textContent = (String) text;
			Log.e(TAG, "ssText 为空");
		}catch(Exception e) {
			SpannableString ss = null;
			try {
				ss = (SpannableString) text;

			}catch(Exception e1) {
				Log.e(TAG,"SpannableString 转换错误，e1 = " + e1);
			}
			if(ss == null) {
				Log.e(TAG,"ssText 为空");
				textContent = null;
			}else {
				Log.e(TAG,"ssText 不为空");
				textContent = ss.toString();
			}
		}
		
		CharSequence titleSeq = noti.extras.getCharSequence(Notification.EXTRA_TITLE);
		String title = titleSeq == null ? null : titleSeq.toString();
		Object bigText = null;
		// The big-text extra is read only on API 21 and above; on older releases bigText stays
		// null and the cast below gives null.
		if(Build.VERSION.SDK_INT >= 21) {
			bigText = noti.extras.get(Notification.EXTRA_BIG_TEXT);
		}
		String bigTextContent;
		try {
			bigTextContent = (String) bigText;
			Log.e(TAG,"ssBigText 为空");
		}catch(Exception e) {
			SpannableString ssBigText = null;
			try {
				ssBigText = (SpannableString) bigText;
			}catch(Exception e1) {
				Log.e(TAG,"SpannableString 转换错误，e1 = " + e1);
			}
			if(ssBigText == null) {
				Log.e(TAG,"ssBigText 为空");
				bigTextContent = null;
			}else {
				Log.e(TAG,"ssBigText 不为空");
				bigTextContent = ssBigText.toString();
			}
		}
		
		infoText = noti.extras.getString(Notification.EXTRA_INFO_TEXT);
		subText = noti.extras.getString(Notification.EXTRA_SUB_TEXT);
		summaryText = noti.extras.getString(Notification.EXTRA_SUMMARY_TEXT);
		CharSequence[] lines = noti.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		// Inbox-style lines are joined with newlines, e.g. {"a","b"} becomes "a\nb"; like
		// infoText, summaryText and when, this value is only logged.
		textLines = lines == null ? null : TextUtils.join("\n", lines);


		long when = noti.when;


		Log.d(TAG,"appName:"+appName);
		Log.e(TAG, "title:"+title);
		Log.e(TAG, "text：" + textContent);
		Log.e(TAG,"packageName:"+packageName);


		Log.e(TAG, "bigText = " + bigTextContent);
		Log.e(TAG, "infoText = " + infoText);
		Log.e(TAG, "subText = " + subText);
		Log.e(TAG, "summaryText = " + summaryText);
		Log.e(TAG, "textLines = " + textLines);
		Log.e(TAG, "when = " + when);
		
		boolean isMsmNotification = false;
        // Marks the two SMS package names so they pass the system-app filter below.
        if(PACKAGE_MMS_SERVICE.equals(packageName) ||PACKAGE_MMS.equals(packageName)) {
        	isMsmNotification = true;
        }
        
		// system apps are ignored, except for sms
		if(NotificationUtils.isSystemApp(ai) && !isMsmNotification){
			Log.w(TAG,"is system app");
			return;
		}
		 
		// Content precedence: big text wins over plain text, and subText wins over both. Example:
		// text "hi", big text "hi there" and no subText give "hi there"; with no text of any kind
		// the notification is dropped.
		String content = null;
		if(textContent != null) {
			content = textContent;
		}
		if(bigTextContent != null) {
			content = bigTextContent;
		}
		if(subText == null) {
			subText = content;
		}
		if(subText == null) {
			return;
		}
		int type;
		String show;
		// Both keys are read by NotifyBroadcastReceive; some cases below overwrite
		// notificationAppName with the title or an "app:title" label.
		Bundle bd = new Bundle();
		boolean isPlaying;
		bd.putString("notificationAppName", appName);
		bd.putString("notificationContent", subText);

		// Text containing "正在运行" (running) is forwarded only once for each distinct text. The
		// check scans the stored values of all apps, not just this appName.
		if(subText.contains("正在运行")) {
			isPlaying = true;
		}else {
			isPlaying = false;
		}
		if(isPlaying) {
			if(hashMap.containsValue(subText)) {
				return;
			}
			hashMap.put(appName, subText);
		}


		// Version 3 uses a shorter table: only the SMS packages and the two packages with split
		// titles get their own codes, and all others fall to type 11.
		if(SPWristbandConfigInfo.getNotifyVersion(this)==3) {
			switch (packageName){
				case PACKAGE_MMS_SERVICE:
				case PACKAGE_MMS:
					Log.i(TAG,"短信发送成功");
					// For SMS the label is the notification title alone, not the app name.
					bd.putString("notificationAppName", title);
					type = 3;
					sendNotifyBroadcast(type,bd);

					break;
				case PACKAGE_QQ:
					// Keeps the title up to its first space, e.g. "Team chat (2)" becomes "Team".
					// A null title stays null and shows as "null" in the label.
					if(title != null && title.contains(" ")) {
						title = title.split(" ")[0];
					}
					show = appName+ ":"+title;
					type = 4;
					bd.putString("notificationAppName", show);
					sendNotifyBroadcast(type,bd);
					break;
				case PACKAGE_MM:
					if(title != null && title.contains(" ")) {
						title = title.split(" ")[0];
					}
					show = appName + ":"+title;
					type = 5;
					bd.putString("notificationAppName", show);
					sendNotifyBroadcast(type,bd);
					break;
				default:
					type = 11;
					sendNotifyBroadcast(type,bd);
					break;
			}
		}else {
			switch(packageName){
				case PACKAGE_FACEBOOK:
					show = appName+ ":"+title;
					type = 8;
					bd.putString("notificationAppName", show);
					sendNotifyBroadcast(type,bd);
					break;
				case PACKAGE_MMS_SERVICE:
				case PACKAGE_MMS:
					Log.i(TAG,"短信发送成功");
					bd.putString("notificationAppName", title);
					type = 3;
					sendNotifyBroadcast(type,bd);

					break;
				case PACKAGE_QQ:
					if(title != null && title.contains(" ")) {
						title = title.split(" ")[0];

					}
					show = appName+ ":"+title;
					type = 4;
					bd.putString("notificationAppName", show);
					sendNotifyBroadcast(type,bd);
					break;
				case PACKAGE_MM:
					if(title != null && title.contains(" ")) {
						title = title.split(" ")[0];
					}
					show = appName + ":"+title;
					type = 5;
					bd.putString("notificationAppName", show);
					sendNotifyBroadcast(type,bd);
					break;
				case PACKAGE_WHATSAPP:
					// wait briefly, then forward only the latest queued WhatsApp notification
					bundles.add(bd);
					// Waits 300 ms on the callback thread. bd already holds the two strings put
					// above, so the last queued bundle is sent and the queue is emptied; this
					// package gets the app name as its label, not "app:title".
					sleep(300);
					if(bd.size()>0) {
						bd = bundles.get(bundles.size()-1);
						type = 6;
						sendNotifyBroadcast(type,bd);
						bundles.clear();
					}

					break;
				case PACKAGE_SKYPE:
					show = appName + ":"+title;
					type = 7;
					bd.putString("notificationAppName", show);
					sendNotifyBroadcast(type,bd);
					break;

				case PACKAGE_FACEBOOK_MESSENGER:
					show = appName+ ":"+title;
					type = 8;
					bd.putString("notificationAppName", show);
					sendNotifyBroadcast(type,bd);
					break;
				case PACKAGE_TWITTER:
					show = appName+ ":"+title;
					type = 9;
					bd.putString("notificationAppName", show);
					sendNotifyBroadcast(type,bd);
					break;
				case PACKAGE_LINE:
					show = appName+ ":"+title;
					type = 10;
					bd.putString("notificationAppName", show);
					sendNotifyBroadcast(type,bd);
					break;
				default:
					type = 11;
					sendNotifyBroadcast(type,bd);
					break;
			}

		}
				
	}



	/**
	 * Builds the intent that NotifyBroadcastReceive matches: the fixed action, the type under
	 * EXTRA_TYPE and the bundle's strings as top-level extras. setPackage limits delivery to this
	 * app's package.
	 */
	private void sendNotifyBroadcast(int type,Bundle bd) {

		Log.e(TAG,"sendNotifyBroadcast, type: " + type +",content:"+bd);

		Intent intent = new Intent();
		intent.setAction("com.smile.android.wristbanddemo.notifybroadcast.BROADCAST_ACTION");
		intent.setPackage(getPackageName());
		intent.putExtra("com.smile.android.wristbanddemo.notifybroadcast.EXTRA_TYPE", type);
		intent.putExtras(bd);
		sendBroadcast(intent);
	}

	/**
	 * Interruption is printed and swallowed, so the wait can end early without the caller knowing.
	 */
	private void sleep(int time) {
		try {
			Thread.sleep(time);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}

}
