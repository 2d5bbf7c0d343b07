/*
 * Receives the app's notification broadcasts and phone-state changes and hands a display string
 * and type code to the OnBroadcastListener given at construction. It does this only while
 * WristbandManager reports connected and ready and no login is in progress. Notification
 * broadcasts become "appName:content", and ringing calls become the contact name or number with
 * type 0. doReceiveSms and the static contact helpers are not reached from onReceive, and close
 * drops the listener.
 */
package com.smile.android.wristbanddemo.notifybroadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.smile.android.wristbanddemo.backgroundscan.BluetoothScanAutoConnected;
import com.smile.android.wristbanddemo.utility.NotificationUtils;
import com.smile.android.wristbanddemo.utility.WristbandManager;

/**
 * <pre>
 *     desc   : NotificationBroadcastReceiver
 * </pre>
 */

public class NotifyBroadcastReceive extends BroadcastReceiver{
	private static final String TAG = "NotifyBroadcastReceive";
	private static final boolean D = true;

	/**
	 * Id of the newest inbox row already scanned by doReceiveSms; it is null until the first scan.
	 */
	private String preID = null;

	OnBroadcastListener mCallback;
	public interface OnBroadcastListener {
		public void onBroadcastCome(int type,String content);
	}

	public NotifyBroadcastReceive(OnBroadcastListener listener) {
		if(D) {
			Log.d(TAG,"initial");
		}
		mCallback = listener;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(D) {
			Log.d(TAG,"onReceive, action: " + intent.getAction());
		}
		//only work when connected
		WristbandManager mWristbandController = WristbandManager.getInstance();
		// Every event is dropped unless the wristband link is usable; this gate covers both the
		// phone path and the notification path.
		if(mWristbandController.isConnect() == false || mWristbandController.isReady() == false
				|| BluetoothScanAutoConnected.getInstance().isInLogin()) {
			Log.e(TAG,"Receive broadcast with state error, do nothing!");
			return;
		}

		if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			doReceivePhone(context, intent);
		}
		else if(intent.getAction().equals("com.smile.android.wristbanddemo.notifybroadcast.BROADCAST_ACTION")) {
			// A missing type becomes -1. Label and content are joined with ":", e.g. "App:hello",
			// and a missing key shows as "null".
			int type = intent.getIntExtra("com.smile.android.wristbanddemo.notifybroadcast.EXTRA_TYPE", -1);

			Bundle extras = intent.getExtras();
			String appName = extras.getString("notificationAppName");
			String content = extras.getString("notificationContent");
			String show = appName+":"+content;
			Log.e(TAG,"Receive NotificationReceive type : " + type+"show:"+show);
			if (mCallback != null && show != null) {
				mCallback.onBroadcastCome(type, show);
			}
		}
	}

	/**
	 * After close, onReceive and the handlers still run but notify no one.
	 */
	public void close() {
		mCallback = null;
	}

	public void doReceiveSms(Context mContext,Intent t_Intent){

		Cursor cursor = null;
		try{

			// Rows come newest first, and the loop stops at the row remembered in preID. It
			// reports the first row that has both body and address. Example: ids 12 then 11 on a
			// first call report 12 and set preID to 12; a later call with no new message stops at
			// 12 and reports nothing.
			final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
			cursor = mContext.getContentResolver().query(SMS_INBOX, null,
					null, null, "_id desc");
			if(cursor != null){

				while(cursor.moveToNext()){
					String msgbody = cursor.getString(cursor.getColumnIndex("body"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String ID = cursor.getString(cursor.getColumnIndex("_id"));
					Log.e(TAG, "msgbody:"+msgbody+",address:"+address+",ID:"+ID);
					if(ID.equals(preID)) {
						break;
					}
					// preID moves to every row scanned, including skipped rows, so those are not
					// revisited on later calls.
					preID = ID;


					// messages without body or address are skipped
					if(msgbody != null && address != null){
						String showData = null;
						String Name = NotificationUtils.getContactName(mContext,address);
						if(TextUtils.isEmpty(Name)){
							showData = address +": "+ msgbody;
						}
						else{
							showData = Name +": "+msgbody;
						}
						Log.e(TAG,"showData : " + showData);
						if(mCallback != null) {
							mCallback.onBroadcastCome(3,showData);
						}
						break;
					}
				}
			}
		}catch (Exception e) {
			// Any query or column failure is logged, and the finally block still closes the
			// cursor.
			Log.e(TAG, "doReceiveSms failed", e);
		}finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
	
		
		return;
        
	}

	public void doReceivePhone(Context context,Intent t_Intent) {

		String incommingNumber = t_Intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER); 
		String Name = NotificationUtils.getContactName(context,incommingNumber);
		Log.e(TAG, "showData = "+Name);
		String showData = ""; 
		if(TextUtils.isEmpty(Name)){
			showData =incommingNumber;
		}
		else{
			showData = Name;
		}
		 
		// The call state is queried now rather than read from the intent; only RINGING forwards,
		// with type 0.
		TelephonyManager myEManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
		int type = myEManager.getCallState(); 
		switch(type) {
		case TelephonyManager.CALL_STATE_RINGING:  
			Log.i(TAG,"[Listener]"+"wait:"+incommingNumber+ ", Name: "+showData);
			if(mCallback != null) {
				mCallback.onBroadcastCome(0, showData);
			}
			break;  
		default:
			break;  
		}  

		return;
        

	}

	/**
	 * Looks up an exact match of phoneNum in the phone data column and returns the first row's
	 * display name. It returns null when the query gives no cursor or no rows.
	 */
	public static String getContactNameByPhoneNumber(Context context, String phoneNum){
        String[] projection = new String[]{"display_name", "data1"};  
        String selection = "data1 = ?";  
        String[] selectionArgs = new String[]{String.valueOf(phoneNum)};

        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);     
        if(cursor == null) {  
            Log.d(TAG, "getPeople null");  
            return null;
        } 

        String name = "";  
        int nameFieldColumnIndex; 
        if(cursor.getCount() > 0) {  
            cursor.moveToPosition(0);    

            nameFieldColumnIndex = cursor.getColumnIndex("display_name");   
            name = cursor.getString(nameFieldColumnIndex);  
        }
        else {  
            cursor.close();
            return null;  
        }      
        cursor.close();
        return name;
    }

	/**
	 * Returns one line per contact: the display name followed by each of its numbers,
	 * tab-separated, with lines joined by "\n". It runs one phone query per contact.
	 */
	public static String getContacts(Context mContext) {
		StringBuilder sb = new StringBuilder();
		ContentResolver resolver = mContext.getContentResolver();
		Cursor phoneCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (phoneCursor.moveToFirst()) {
			do {
				String id = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts._ID));
				String name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				if(sb.length() == 0) {
					sb.append(name);
				}else {
					sb.append("\n" + name);
				}
				Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
				while (phones.moveToNext()) {
					String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					sb.append("\t" + phoneNumber);
				}
				phones.close();
			} while (phoneCursor.moveToNext());
		}
		phoneCursor.close();
		return sb.toString();
	}

	/**
	 * Only logs each call state and passes it on to the base class; it forwards nothing to the
	 * callback.
	 */
	class OnePhoneStateListener extends PhoneStateListener{
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i(TAG, "[Listener] phone number: "+incomingNumber);
            switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
            	Log.i(TAG,"[Listener]"+"wait:"+incomingNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            	Log.i(TAG,"[Listener]"+"in call:"+incomingNumber);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
            	Log.i(TAG,"[Listener]"+"close:"+incomingNumber);
                break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }       
    } 

}
