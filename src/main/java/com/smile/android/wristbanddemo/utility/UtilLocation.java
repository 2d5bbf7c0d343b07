/*
 * Wraps a Baidu LocationClient as a process-wide singleton that feeds location fixes to any number
 * of registered callbacks. initial must run before getInstance, because the constructor builds the
 * client from the static context that initial stores; before then getInstance returns null.
 * startPosition adds a callback and starts the client if it is not running, and stopPosition
 * removes one and stops the client once none remain. The inner listener keeps the latest fix and
 * hands it to every callback, and the public getters read that fix through the listener.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;

public class UtilLocation {
	private final String TAG = "UtilLocation"; 
	private final boolean D = true;
	
	private static Context mContext = null;
	private static UtilLocation mInstance = null;
	
	private LocationClient mLocationClient = null;
	private MyLocationListener mLocationListener = null;
	private ArrayList<LocationCallback> mLocationCallbacks = null;
	
	
	/**
	 * Each call replaces the instance, so the previous instance's callbacks and client are no
	 * longer reachable through getInstance.
	 */
	public static void initial(Context context) {
		mContext = context;
		mInstance = new UtilLocation();
	}
	
	public static UtilLocation getInstance() {
		return mInstance;
	}
	
	/**
	 * A class rather than an interface, so a caller overrides only onGetLocationDataFromBaidu and
	 * the default does nothing.
	 */
	public static class LocationCallback {
		public void onGetLocationDataFromBaidu(double lat, double lon, double altitude, String cityName, float acc) {}
	}
	
	public UtilLocation() {
		mLocationClient = new LocationClient(mContext);
		mLocationCallbacks = new ArrayList<>();
	}
	
	public void startPosition(LocationCallback locationCallback) {
		registerCallback(locationCallback);
		// The client is configured and started only when there is no listener or the client is not
		// started; a later caller with the client running just joins the callback list.
		if((mLocationListener == null) || !mLocationClient.isStarted()) {
			mLocationListener = new MyLocationListener();
			mLocationClient.registerLocationListener(mLocationListener);
			setBaiduOption();
			
			mLocationClient.start();
		}
	}
	
	public void stopPosition(LocationCallback locationCallback) {
		unRegisterCallback(locationCallback);
		// The client keeps running until the last callback is gone; a callback that was never
		// registered still reaches this check.
		if(mLocationCallbacks.size() <= 0) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationListener = null;
			
			mLocationClient.stop();
		}
	}
	
	private void registerCallback(LocationCallback callback) {
		if(D) Log.d(TAG, "registerCallback");
		synchronized(mLocationCallbacks) {
			// The contains test keeps each callback at most once, so a single stopPosition removes
			// it however many times startPosition was called with it.
			if(!mLocationCallbacks.contains(callback)) {
				mLocationCallbacks.add(callback);
			}
		}
	}
	
	private void unRegisterCallback(LocationCallback callback) {
		if(D) Log.d(TAG, "unRegisterCallback");
		synchronized(mLocationCallbacks) {
			if(mLocationCallbacks.contains(callback)) {
				mLocationCallbacks.remove(callback);
			}
		}
	}
	
	private void setBaiduOption() {
		LocationClientOption option = new LocationClientOption();  
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度  
		option.setCoorType("gcj02");//设置返回的定位结果坐标系  
		option.setScanSpan(1000);//设置发起定位请求的间隔，单位ms  
		option.setOpenGps(true);//设置使用gps  
		option.setLocationNotify(true);//设置GPS有效时输出GPS结果  
		option.setIgnoreKillProcess(false);  
		option.SetIgnoreCacheException(false);  
		// 5*60*1000 is 300000 ms, that is five minutes.
		option.setWifiCacheTimeOut(5*60*1000);//WiFi缓存有效期，单位ms  
		option.setEnableSimulateGps(false);  
		option.setIsNeedAddress(true); //设置需要地址信息  
		mLocationClient.setLocOption(option);  
	}
	
	class MyLocationListener extends BDAbstractLocationListener {

		private String cityName = null;
		/**
		 * lat, lon and altitude start at -1 and acc at 0. acc is overwritten on every update, and
		 * the getters treat acc == 0 as having no fix, so a later update with radius 0 makes them
		 * report none again.
		 */
		private double lat = -1;
		private double lon = -1;
		private double altitude = -1;
		private float acc = 0;

		@Override
		public void onReceiveLocation(BDLocation location) {
	    // The whole update runs only while D is true, which it is here.
	    if(D) {
	    	//Receive Location   

	    	lat = location.getLatitude(); 
	    	lon = location.getLongitude();
	    	altitude = location.getAltitude();
	    	cityName = location.getCity();
	    	acc = location.getRadius();

	    	if(D) Log.d(TAG, "lat = " + lat + ",lon = " + lon + ",altitude = " + altitude + ",cityName = " + cityName + ",acc = " + acc);
	    	
	    	// Only fixes with a nonzero radius reach callbacks. The list is copied under the lock,
	    	// so a callback can start or stop positioning during the call without changing the
	    	// list being iterated.
	    	if(acc != 0) {
	    		ArrayList<LocationCallback> callbacks;
	    		synchronized(mLocationCallbacks) {
	    			callbacks = new ArrayList<>(mLocationCallbacks);
	    		}
	    		for(int i = 0; i < callbacks.size(); i ++) {
	    			callbacks.get(i).onGetLocationDataFromBaidu(lat, lon,altitude, cityName, acc);
	    		}
	    	}
	    }
		}
		
		public String getCityName() {
			return acc != 0 ? cityName : null;
		}
		
		public double getLat() {
			return acc != 0 ? lat : -1.0;
		}
		
		public double getLon() {
			return acc != 0 ? lon : -1.0;
		}
		
		public double getAltitude() {
			return acc != 0 ? altitude : -1.0;
		}
		
	}
	
	public String getCityName() {
		return mLocationListener != null ? mLocationListener.getCityName() : null;
	}
	
	public double getLat() {
		return mLocationListener != null ? mLocationListener.getLat() : -1.0;
	}
	
	public double getLon() {
		return mLocationListener != null ? mLocationListener.getLon() : -1.0;
	}
	
	public double getAltitude() {
		return mLocationListener != null ? mLocationListener.getAltitude() : -1.0;
	}
	
	/**
	 * Checks the GPS provider only; network-based location is not considered.
	 */
	public boolean isGpsEnable() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			return false;
		}
	}
	
}
