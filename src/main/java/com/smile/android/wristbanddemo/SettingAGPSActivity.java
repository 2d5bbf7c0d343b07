/*
 * Shows the phone's current position from a location client and lets the user download assistance
 * data for that position or send the data to a connected band. The location client feeds a
 * LocationListener. The listener updates the four coordinate labels through a callback and also
 * keeps the latest fix, which the download step reads. Button clicks post messages to a
 * main-thread handler: a download message passes the stored fix and the configured server to
 * AGPSManager, and a transmit message runs the transfer on a new thread. AGPSManager reports back
 * through ShowUiCallback, and onDestroy stops the location client and closes the manager.
 */
package com.smile.android.wristbanddemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.smile.android.wristbanddemo.exercise.agps.AGPSManager;
import com.smile.android.wristbanddemo.exercise.agps.LocationListener;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

public class SettingAGPSActivity extends SwipeBackActivity implements View.OnClickListener{
	private static final String TAG = "SettingAGPSActivity";
	private static final boolean D = true;
	
	private ImageView ivAGPSBack;
	private TextView tvLat, tvLon, tvAlt, tvAcc;
	private EditText etIp, etPort;
	private TextView tvDownload, tvStart, tvProcess;
	private AGPSManager mAGPSManager;
	private boolean isReplace;
	
	private Toast mToast;
	public LocationClient mLocationClient = null;
	
	/**
	 * Fixes may be delivered off the main thread, so the labels are changed only inside
	 * runOnUiThread.
	 */
	LocationListener.LocationCallBack mLocationCallBack = new LocationListener.LocationCallBack() {
		@Override
		public void getDataFromBaidu(final double latitude, final double longtitude, final double altitude, final float acc) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "latitude:" + latitude + ",longtitude:" + longtitude + ",altitude:" + altitude + ",acc:" + acc);
					tvLat.setText(String.valueOf(latitude));
					tvLon.setText(String.valueOf(longtitude));
					tvAlt.setText(String.valueOf(altitude));
					tvAcc.setText(String.valueOf(acc));
				}
			});
		}
	};
	
	/**
	 * Field initialisers run in textual order, so this must stay below mLocationCallBack; declared
	 * earlier, it would receive a null callback.
	 */
	private LocationListener myListener = new LocationListener(mLocationCallBack);
	
	/**
	 * Codes carried in Message.what by SendMessage and switched on in mHandler.
	 */
	private static final int DOWNLOAD_DATA		= 0;
	private static final int TRANSMIT_DATA		= 1;
	
	private static final String ip = "203.0.113.1";
	/**
	 * Only this address and port reach downloadData; each can be overridden by a system property
	 * and otherwise falls back to the literal default.
	 */
	private static final String ipForeign = System.getProperty("agps.server.address", "203.0.113.2");
	private static final String port = "7275";
	private static final String portForeign = System.getProperty("agps.server.port", "80");
	
	/**
	 * Created on the activity's main thread, so handleMessage runs there. The transmit case moves
	 * the transfer to a worker thread, while the download case calls the manager directly on the
	 * main thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRANSMIT_DATA:
				new Thread(new Runnable() {
					@Override
					public void run() {
						mAGPSManager.transmitData(myListener);
					}
				}).start();
				break;
			case DOWNLOAD_DATA:
				// Uses the last fix kept by the listener, not the text currently shown in the
				// labels.
				double latitude = myListener.getLatitude();
				double longitude = myListener.getLongitude();
				double altitude = myListener.getAltitude();
				double acc = myListener.getAcc();
				mAGPSManager.downloadData(ipForeign, portForeign, latitude, longitude, altitude, acc);
				break;
			default:
				break;
			}
		}
	};
	
	AGPSManager.ShowUiCallback showUiCallback = new AGPSManager.ShowUiCallback() {
		@Override
		public void onShowToast(final String content) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(content);
				}
			});
		}
		@Override
		public void onShowText(boolean appendTime, final String content) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Appends progress text, then scrolls once the content is taller than the view
					// so the last line stays visible. For example, 20 lines of 30 px in a 400 px
					// view give 600, so it scrolls to y = 200.
					tvProcess.append(content);
					int all = tvProcess.getLineCount() * tvProcess.getLineHeight();
					if (all > tvProcess.getHeight()) {
						tvProcess.scrollTo(0, all - tvProcess.getHeight());
					}
				}
			});
		}
		@Override
		public void onConnectionStateChange(boolean isConnected) {
			// Only disconnection is reported, as a toast; a reconnection is ignored.
			if(!isConnected) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(D) Log.e(TAG, "AGPS:蓝牙已经断开");
						showToast(getResources().getString(R.string.connect_disconnect));
					}
				});
			}
		}
	};
	
	@Override
	protected boolean onInterceptTouchEvent(boolean canDrag) {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wristband_agps);
		
		// Views are looked up first because the callbacks registered in init and the listeners set
		// in initEvent touch them.
		initUI();
		init();
		initEvent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		// Reverses init: it detaches the listener, stops location updates, then closes the AGPS
		// manager.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		mAGPSManager.close();
	}

	
	private void initUI() {
		ivAGPSBack = (ImageView) findViewById(R.id.ivAGPSBack);
		tvLat = (TextView) findViewById(R.id.tvLat);
		tvLon = (TextView) findViewById(R.id.tvLon);
		tvAlt = (TextView) findViewById(R.id.tvAlt);
		tvAcc = (TextView) findViewById(R.id.tvAcc);
		etIp = (EditText) findViewById(R.id.etIp);
		etPort = (EditText) findViewById(R.id.etPort);
		tvDownload = (TextView) findViewById(R.id.tvDownload);
		tvStart = (TextView) findViewById(R.id.tvStart);
		tvProcess = (TextView) findViewById(R.id.tvProcess);
		// Makes the progress log scrollable, which the scrollTo call in onShowText relies on.
		tvProcess.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	private void init() {
		mAGPSManager = new AGPSManager(this, showUiCallback);
		
		mLocationClient = new LocationClient(getApplicationContext());
		// The listener and options are applied before start, so updates begin with this
		// configuration.
		mLocationClient.registerLocationListener(myListener);
		setBaiDu();
		mLocationClient.start();
	}
	
	private void initEvent() {
		ivAGPSBack.setOnClickListener(this);
		tvStart.setOnClickListener(this);
		tvDownload.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivAGPSBack:
			finish();
			break;
		case R.id.tvDownload:
			downloadData();
			break;
		case R.id.tvStart:
			// Transmission needs a connected band; otherwise only a toast is shown. The log is
			// cleared before each new run.
			if (mAGPSManager.isConnect()) {
				isReplace = false;
				tvProcess.setText("");
				SendMessage(TRANSMIT_DATA, null, -1, -1);
			} else {
				showToast("Please Connect Band First");
			}
			break;

		default:
			break;
		}
	}
	
	private void setBaiDu() {
		LocationClientOption option = new LocationClientOption();
		//设置定位模式
		//LocationMode.Hight_Accuracy：高精度；
		//LocationMode. Battery_Saving：低功耗；
		//LocationMode. Device_Sensors：仅使用设备；
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//设置返回经纬度坐标类型
		//gcj02：国测局坐标；
		//bd09ll：百度经纬度坐标；
		//bd09：百度墨卡托坐标；
		option.setCoorType("bd09ll");
		//定位请求间隔（毫秒）
		option.setScanSpan(1000);
		//设置是否使用gps
		option.setOpenGps(true);
		//设置是否当GPS有效时输出GPS结果
		option.setLocationNotify(true);
		//设置是否在stop的时候杀死定位进程
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		//WiFi缓存超时时间（毫秒）
        option.setWifiCacheTimeOut(5*60*1000);
        //设置是否需要过滤GPS仿真结果
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
	}


	private void downloadData() {
		SendMessage(DOWNLOAD_DATA, null, -1, -1);
	}
	
	/**
	 * A value of -1 for arg1 or arg2, or null for obj, means "leave unset", so those fields keep
	 * Message.obtain's defaults. A genuine -1 therefore cannot be sent.
	 */
	private void SendMessage(int msg, Object obj, int arg1, int arg2) {
		if (mHandler != null) {
			Message message = Message.obtain();
			message.what = msg;
			if (arg1 != -1) {
				message.arg1 = arg1;
			}
			if (arg2 != -1) {
				message.arg2 = arg2;
			}
			if (obj != null) {
				message.obj = obj;
			}
			mHandler.sendMessage(message);
		} else {
			if (D) Log.d(TAG, "handler is null, can't send message");
		}
	}
	
	private void showToast(int resID) {
		// One Toast is reused, so quick successive messages replace the shown text instead of
		// stacking new toasts.
		if (mToast == null) {
			mToast = Toast.makeText(SettingAGPSActivity.this, resID, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resID);
		}
		mToast.show();
	}

	private void showToast(String string) {
		if (mToast == null) {
			mToast = Toast.makeText(SettingAGPSActivity.this, string, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(string);
		}
		mToast.show();
	}
}
