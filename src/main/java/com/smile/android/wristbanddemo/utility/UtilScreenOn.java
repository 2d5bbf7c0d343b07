/*
 * Reports screen-on, screen-off and user-present events to a single listener through a singleton.
 * requestScreenStateUpdate stores the listener, registers a broadcast receiver for the three
 * actions and at once reports the current on or off state, so the listener starts out with a known
 * state. stopScreenStateUpdate unregisters that receiver and drops the listener. The current state
 * is read through PowerManager.isScreenOn, looked up by reflection.
 */
package com.smile.android.wristbanddemo.utility;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.Method;

public class UtilScreenOn {

	private final String TAG = "UtilScreenOn";
	private final boolean D = true;
	
	private Context mContext = null;
	private ScreenStateListener mScreenStateListener = null;
	private ScreenBroadcastReceiver mScreenReceiver = null;
	private PowerManager manager = null;
	private static Method mReflectScreenState = null;
	
	private static UtilScreenOn Instance = null;
	
	private UtilScreenOn() {
		
	}
	
	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static UtilScreenOn getInstance(Context context) {
		if(Instance == null) {
			Instance = new UtilScreenOn(context);
		}
		return Instance;
	}
	
	private UtilScreenOn(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
		manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		try {
			// If the lookup fails, the field stays null and isScreenOn then returns false.
			mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
		} catch(Exception e) {
			if(D) Log.d(TAG, "API < 7," + e);
		}
	}
	
	/**screen状态广播接收者*/
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive after stopScreenStateUpdate has cleared the listener, or that
			// carry any other action, are ignored.
			if(mScreenStateListener != null) {
				if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
					mScreenStateListener.onScreenOn();
				}else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
					mScreenStateListener.onScreenOff();
				}else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())){
					mScreenStateListener.onUserPresent();
				}
			}
		}
	}
	
	/***启动screen状态广播接收器*/
	private void startScreenBroadcastReceiver(){
		if(D) Log.d(TAG, "startScreenBroadcastReceiver");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mScreenReceiver, filter);
	}
	
	public void stopScreenStateUpdate() {
		if(D) Log.d(TAG, "stopScreenStateUpdate");
		// Android throws when unregistering a receiver that is not registered, so this call must
		// follow requestScreenStateUpdate.
		mContext.unregisterReceiver(mScreenReceiver);
		mScreenStateListener = null;
	}
	
	/***获取screen的状态*/
	public boolean isScreenOn(){
	  boolean isScreenOn = false;
	  try{
	      // Any failure, including a null method left by a failed lookup, is caught and leaves the
	      // result false.
	      isScreenOn = (Boolean) mReflectScreenState.invoke(manager);
	  }catch(Exception e){
	
	  }
	  return isScreenOn; 
	}
	
	/**
	 * Static and independent of the singleton; it treats the keyguard's restricted input mode as
	 * the lock test.
	 */
	public static final boolean isScreenLocked(Context c){
	    KeyguardManager mKeyguardManager = (KeyguardManager)c.getSystemService(Context.KEYGUARD_SERVICE);
	   return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
	
	/**
	 * Reports only on or off; onUserPresent comes only from the broadcast.
	 */
	private void firstGetScreenState() {
		if(isScreenOn()) {
			if(mScreenStateListener != null) {
				mScreenStateListener.onScreenOn();
			}
		} else {
			if(mScreenStateListener != null) {
				mScreenStateListener.onScreenOff();
			}
		}
	}
	
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		if(D) Log.d(TAG, "requestScreenStateUpdate");
		// The listener is set before the receiver is registered and before the first report, so
		// both of them reach it.
		mScreenStateListener = listener;
		startScreenBroadcastReceiver();
		firstGetScreenState();
	}
	
	/**screen状态接口*/
	public interface ScreenStateListener {
		public void onScreenOn();
		public void onScreenOff();
		public void onUserPresent();
	}
}
