/*
 * Runs the app's main screen: five bottom-menu tabs, each bound to a fragment that is created
 * once, found again by tag, and shown in one container while all other fragments are hidden.
 * onCreate checks the cloud login session, starts the keep-alive service, wires the wristband,
 * background-scan and audio singletons, registers a close broadcast and may request phone-state
 * permission. Each onResume bumps a static counter, asks to enable Bluetooth or starts
 * auto-connect, and from the second resume on requests a data sync when connected. The Back key
 * offers exit, cancel or home; exit tears down services, callbacks and receivers before onDestroy
 * kills processes.
 */
package com.smile.android.wristbanddemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.smile.android.wristbanddemo.backgroundscan.BluetoothGlobalGatt;
import com.smile.android.wristbanddemo.backgroundscan.BluetoothScanAutoConnected;
import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;
import com.smile.android.wristbanddemo.keepalive.LiveService;
import com.smile.android.wristbanddemo.keepalive.LiveService2;
import com.smile.android.wristbanddemo.sport.WristbandHomeFragmentSport;
import com.smile.android.wristbanddemo.utility.ActivityUtils;
import com.smile.android.wristbanddemo.utility.AppConfiltAlertDialog;
import com.smile.android.wristbanddemo.utility.AudioPlayerUtils;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.FunctionModuleManager;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.HighLightView;
import com.smile.android.wristbanddemo.utility.ImeiHelper;
import com.smile.android.wristbanddemo.utility.LoginManagerUtils;
import com.smile.android.wristbanddemo.utility.MyNotificationManager;
import com.smile.android.wristbanddemo.utility.ProgressDialogUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;
import com.smile.android.wristbanddemo.view.BottomMenu;
import com.smile.android.wristbanddemo.view.FindPhoneDialogView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class MainActivity extends FragmentActivity implements OnClickListener{

	// Debugging
    private static final String TAG = "MainActivity";
	private static final boolean D = true;

    private AudioPlayerUtils audioPlayerUtils; //语音播放

	/**
	 * Numeric ids handed to each BottomMenu with its fragment in initView; they are not view ids
	 * and are separate from the container id that switchFragment receives.
	 */
	private int pageFragmentId = 1;
	private int exerciseFragmentId = 5;
	private int reportFragmentId = 2;
	private int deviceFragmentId = 3;
	private int settingFragmentId = 4;
	
	private Fragment pageFragment;
	private Fragment exerciseFragment;
	private Fragment reportFragment;
	private Fragment settingsFragment;
	private Fragment deviceFragment;
	private Toast mToast;
	
	private BottomMenu bmPage;
	private BottomMenu bmExercise;
	private BottomMenu bmReport;
	private BottomMenu bmSetting;
	private BottomMenu bmDevice;
	/**
	 * The tab currently selected; onClick ignores taps on it and unselects it when another tab is
	 * chosen, and the restore and hasExercise paths reassign it.
	 */
	private BottomMenu lastBm;
	
	private BluetoothScanAutoConnected mBackgroundScanAutoConnected;
	private GlobalGreenDAO mGlobalGreenDAO;

	/**
	 * Container id from the most recent switchFragment call; the hasExercise fallback reuses it,
	 * and onSaveInstanceState stores it.
	 */
	private int layoutId;

	private FunctionModuleAnalysis functionModuleAnalysis = FunctionModuleAnalysis.getInstance();
	private FunctionModuleAnalysis.Control moduleControl;

	private ProgressDialog mProgressDialog = null;

	//低电量提醒
	private RelativeLayout rlEleRemind; //电量提醒的layout
	/**
	 * Set to true only when the user taps the battery reminder layout; onBatteryChange sends the
	 * notification only while this is false, whereas onBatteryRead does not check it.
	 */
	private boolean hasShowEleRemind = false; //是否已经提醒了因为电量会延迟同步、tmpUid有可能需要手势绑定的第一次提醒


	private Handler sycHandler = new Handler();
	/**
	 * Requests a data sync under the same guard onResume uses: the resume counter must be past 1
	 * and the wristband must be connected.
	 */
	private Runnable sycRunnable = new Runnable() {
		@Override
		public void run() {
			//1. 发起同步指令
			//如果在MainActivity resume自动发送同步的话，有可能这里返回Activity有可能在更新完成前
            //重新发起这个操作，所以这里加一条判断，看是否在ota返回
            if (resumeCount > 1 && mWristbandManager.isConnect()) {
                mWristbandManager.sendSyncDataBroadcast();
            }
		}
	};

	/**
	 * 关闭的广播接收
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered through this activity, so the delivered context is the
			// activity and is finished when WRISTBAND_CLOSE_BROADCAST arrives.
			Activity activity = (Activity) context;
			activity.finish();
		}
	};

	private AlertDialog findPhoneDialog = null;

	// Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Request code for the system enable-Bluetooth prompt started in checkAndConnect; the result
     * is handled in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Public request code; onActivityResult resets bluetoothFlag for it and starts auto-connect on
	 * success, or finishes the activity on failure.
	 */
	public final static int REQUEST_BluTooth_OK = 2;

	public static boolean bluetoothFlag = true;
	private WristbandManager mWristbandManager;
	BluetoothGlobalGatt mGlobalGatt;

	/**
	 * Set to true by the exit dialog and reset to false on every resume; onDestroy kills processes
	 * only while it is true.
	 */
	public static boolean startClose = false;
	/**
	 * Receives prompt requests from the background scan and auto-connect module; both branches
	 * post to the UI thread before touching the progress dialog.
	 */
	BluetoothScanAutoConnected.BackgroundScanCallback mBackgroundScanCallback = new BluetoothScanAutoConnected.BackgroundScanCallback() {
        @Override
        public void onShowPromptDialog(boolean isShow, final String promptText) {
            super.onShowPromptDialog(isShow, promptText);
            if (isShow) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On progress timeout: shows a toast, closes the wristband connection,
						// clears the scan module's login state, then cancels the bar.
						ProgressDialogUtils.getInstance().showProgressBar(MainActivity.this, promptText, new ProgressDialogUtils.ProgressBarSupperCallback() {
							@Override
							public void onSupperTimeout() {
								super.onSupperTimeout();

								showToast(R.string.progress_bar_timeout);
								//1. 特殊出来，调用mWrisbandManager.close()断开蓝牙连接
								mWristbandManager.close();

								//2. 结束login状态。
								mBackgroundScanAutoConnected.setIsInLogin(false);

								//3. 函数中已经判空
								ProgressDialogUtils.getInstance().cancelProgressBar();
							}
						});
					}
				});
            } else {
                //取消progressBar.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProgressDialogUtils.getInstance().cancelProgressBar();
					}
				});
            }
        }
    };

	/**
	 * Counts GPS points from the wristband; it is reset to 0 at each exercise sync begin and end
	 * and increased once per point.
	 */
	int gpsPointNum = 0;
	WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {

		@Override
		public void onConnectionStateChange(boolean connectionState) {
			super.onConnectionStateChange(connectionState);

		}

		@Override
		public void onCtrlFindPhoneStart() {
			super.onCtrlFindPhoneStart();
			Log.e(TAG, "onCtrlFindPhoneStart");
			// The alarm dialog appears only if the find-phone switch is on in the stored wristband
			// settings; otherwise the request is ignored.
			if (SPWristbandConfigInfo.getControlSwitchFindPhone(MainActivity.this)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//1. 显示对话框
						showFindPhoneDialog();
					}
				});
			}
		}

		@Override
		public void onCtrlFindPhoneStop() {
			super.onCtrlFindPhoneStop();
			Log.e(TAG, "onCtrlFindPhoneStop");
			if (audioPlayerUtils != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						audioPlayerUtils.stopNotification();
					}
				});
			}
		}

		@Override
		public void onBatteryRead(int battery) {
			super.onBatteryRead(battery);
			// Notifies only for readings below 20 while connected, so 19 notifies and 20 does not;
			// the reminder layout is hidden in both branches.
			if (battery < 20 && mWristbandManager.isConnect()) { // 电量低于20%
				rlEleRemind.setVisibility(View.GONE);
				MyNotificationManager.getInstance().sendBatteryAlarmNotification(getString(R.string.low_battery_remind));
			} else {
				rlEleRemind.setVisibility(View.GONE);
			}
		}

		@Override
		public void onBatteryChange(int battery) {
			super.onBatteryChange(battery);
			//之前提醒过了，就不再提醒
			if (!hasShowEleRemind && battery < 20 && mWristbandManager.isConnect()) { // 电量低于20%
				rlEleRemind.setVisibility(View.GONE);
				MyNotificationManager.getInstance().sendBatteryAlarmNotification(getString(R.string.low_battery_remind));
			} else {
				rlEleRemind.setVisibility(View.GONE);
			}
		}


		@Override
		public void onExerciseDataSyncBegin() {
			super.onExerciseDataSyncBegin();
			gpsPointNum = 0;
		}

		@Override
		public void onExerciseDataSyncEnd() {
			super.onExerciseDataSyncEnd();
			gpsPointNum = 0;
		}

		@Override
		public void onExerciseBeginSync() {
			super.onExerciseBeginSync();
			gpsPointNum = 0;
		}

		@Override
		public void onExericseEndSync() {
			super.onExericseEndSync();
			gpsPointNum = 0;
		}

		@Override
		public void onExercisePointSync(PointBean pointBean) {
			super.onExercisePointSync(pointBean);
			gpsPointNum++;
			// Position of the point within a cycle of 30, so the 31st point gives 1 and the 60th
			// gives 0.
			int num = gpsPointNum%30;
		}

	};

// ------------------------------------------------------------------------------------------------


// ------------------------------------------------------------------------------------------------
	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER"; // 微信开放平台审核通过的应用APPID
	private IWXAPI api; // IWXAPI 是第三方app和微信通信的openapi接口

	/**
	 * Builds the WeChat API client for APP_ID and registers the app with WeChat; onCreate calls it
	 * once.
	 */
	private void regToWx() {
		Log.e(TAG, "regToWx");
		api = WXAPIFactory.createWXAPI(this, APP_ID, true); // 通过WXAPIFactory工厂，获取IWXAPI的实例
		api.registerApp(APP_ID); // 将该app注册到微信
	}
// ------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login-session check runs before setContentView and starts no UI of its own, except
		// the login screen when there is no current user.
		Log.e(TAG, "onCreate");
		//只在这里查询用户信息显示progressbar.
		startLoginProgress();

		setContentView(R.layout.activity_main_home);

        ActivityUtils.getInstance().addActivity(MainActivity.this);

        //启动后台service.
        Intent intentService = new Intent(this, LiveService2.class);
        // On API 26 and above the keep-alive service is started in the foreground; if that throws,
        // a plain startService is tried instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
				startForegroundService(intentService);
			} catch (Exception e) {
                Log.e(TAG, "start LiveService2 error="+e.getMessage());
                startService(intentService);
            }
        } else {
            startService(intentService);
        }

		// The scan callback is registered here once per creation, while the wristband callback is
		// registered in onStart.
		mWristbandManager = WristbandManager.getInstance();
		mBackgroundScanAutoConnected = BluetoothScanAutoConnected.getInstance();
		mBackgroundScanAutoConnected.registerCallback(mBackgroundScanCallback);
        audioPlayerUtils = AudioPlayerUtils.getInstance(MainActivity.this);
		mGlobalGreenDAO  = GlobalGreenDAO.getInstance();
		
		//BLE检验
		if (!ensureBLEExists()) {
			finish();
		}
		mGlobalGatt = BluetoothGlobalGatt.getInstance();
		// The shared GATT helper creates the adapter only if none exists yet; if initialization
		// fails, a not-supported message is shown and the activity finishes.
		if (mGlobalGatt.getBluetoothAdapter() == null) {
			//是否需要在这里初始化蓝牙，先假先没有蓝牙就退出吧
			if (!mGlobalGatt.initialize()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				dialog.setMessage(getResources().getString(R.string.bluetooth_not_support_bluetooth)).create().show();
				finish();
			}
		}
        
      	//蓝牙检验
        // Get local Bluetooth adapter
		mBluetoothAdapter = mGlobalGatt.getBluetoothAdapter();
        
		//注册关闭广播
		IntentFilter filter = new IntentFilter();
		// A custom action; any sender of this broadcast makes the receiver above finish this
		// activity.
		filter.addAction("WRISTBAND_CLOSE_BROADCAST");
		registerReceiver(broadcastReceiver, filter);

		// 注册蓝牙开关状态广播，若蓝牙关闭，点击消息显示开启选项对话框即可
        BluetoothScanAutoConnected.getInstance().registerBluetoothOnOffAutoStartBroadcast();

		// Overlay helper used by showGuide for first-run tips.
		mHighLightView = new HighLightView(MainActivity.this);

		rlEleRemind = (RelativeLayout) findViewById(R.id.rlEleRemind);

		// Must run before the guide registration below, because that code reaches into
		// pageFragment, which initView creates.
		initView();
		// 首次安装，显示遮罩效果
		if (isFirstLoad()) {
			try {
				// The cast chain expects the home fragment's noExerciseHome1 to be the sport
				// fragment; any cast or null failure is caught and only the guide hook is lost.
				if (pageFragment != null) {
					((WristbandHomeFragmentSport)
							((HomeFirstPageFragment) pageFragment)
									.noExerciseHome1)
							.registerGuideCallback(
									new WristbandHomeFragmentSport.OnGuideClickListener() {
										@Override
										public void onGuideClicked() {
											// After the home guide is clicked, the next tip points
											// at the device tab.
											showGuide(bmDevice, R.string.guide_home_setting);
										}
									});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Click listeners go on the views that initView looked up, so it must come after initView.
		initEvent();
		// 如果是手环数据同步中断时，重新连接
		if (SPWristbandConfigInfo.isReconnect(this)) {
			// The stored reconnect flag marks an interrupted wristband data sync; the keep-alive
			// service is asked to resume it.
			LiveService.toLiveService(this);
		}

// ------------------------------------------------------------------------------------------------
		regToWx();
// ------------------------------------------------------------------------------------------------

		//1. 获取imei码
		if(!ConstantParam.isAppWorkType()) {
			// Only when the app is not in app work type: the rationale proceeds at once, a grant
			// stores the IMEI, and a permanent denial stores an empty string.
			AndPermission.with(this)
					.permission(Manifest.permission.READ_PHONE_STATE)
					.rationale(new Rationale() {
						@Override
						public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
							executor.execute();
						}
					})
					.onGranted(new Action() {
						@Override
						public void onAction(List<String> permissions) {
							Log.e(TAG, "后台连接，允许权限");

                            SPWristbandConfigInfo.setPhoneState(MainActivity.this,
                            		ImeiHelper.getIMEI(MainActivity.this));
						}
					})
					.onDenied(new Action() {
						@Override
						public void onAction(List<String> permissions) {
							// A one-time denial leaves the stored phone state unchanged; only
							// "always denied" overwrites it.
							if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, permissions)) {
								//用户选择了拒绝，并且勾选了不再提醒
								Log.e(TAG, "后台连接，持续拒绝");
								SPWristbandConfigInfo.setPhoneState(MainActivity.this, "");
							}
						}
					})
					.start();
		}

		//2. 显示版本号
		PackageManager packageManager = getPackageManager();// 获取packagemanager
        PackageInfo packInfo;
        try {
            // Flag 0 requests only the basic package info; the version is logged, and a missing
            // package is ignored.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);// getPackageName()是你当前类的包名，0代表是获取版本信息
            String version = packInfo.versionName;
            Log.i(TAG, "版本号VersionCode=" + packInfo.versionCode+ "  版本名称="+version+"，api版本=" + Build.VERSION.SDK_INT);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // On API 28 and above, reflection marks the hidden-API warning as already shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            closeAndroidPDialog();
        }
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Registered on every start; the only unregister is in the exit dialog, so callbacks keep
		// arriving after the activity stops.
		mWristbandManager.registerCallback(mWristbandManagerCallback);

        Log.e(TAG, "MainActivity,onStart");
	}

	private void initView() {
		// 界面元素加载
		bmPage = (BottomMenu) findViewById(R.id.llChat);
		bmExercise = (BottomMenu) findViewById(R.id.llExercise);
		bmReport = (BottomMenu) findViewById(R.id.llFriends);
		bmDevice = (BottomMenu) findViewById(R.id.llContacts);
		bmSetting = (BottomMenu) findViewById(R.id.llSettings);
		
		// Fragment的实体化
		pageFragment = getFragmentInstance(HomeFirstPageFragment.class);
		exerciseFragment = getFragmentInstance(HomeExerciseFragment.class);
		reportFragment = getFragmentInstance(HomeReportFragment.class);
		deviceFragment = getFragmentInstance(HomeDeviceFragment.class);
		settingsFragment = getFragmentInstance(HomePersonalFragment.class);
		
		bmPage.setFragmentObj(pageFragment, pageFragmentId);
		bmExercise.setFragmentObj(exerciseFragment, exerciseFragmentId);
		bmReport.setFragmentObj(reportFragment, reportFragmentId);
		bmDevice.setFragmentObj(deviceFragment, deviceFragmentId);
		bmSetting.setFragmentObj(settingsFragment, settingFragmentId);
		
		// 默认是首页
		switchFragment(pageFragment, R.id.flContainer);
		bmPage.setSelected();
		lastBm = bmPage;
		
		// 运动是否显示
		if (FunctionModuleManager.getExerciseModule(this) == 1) {
			bmExercise.setVisibility(View.VISIBLE);
		} else {
			bmExercise.setVisibility(View.GONE);
		}

		// Runs when the wristband reports whether it supports exercise. If the module disappears
		// while the exercise tab is showing, the code goes back to home and resets every tab's
		// selection.
		functionModuleAnalysis.setControl(moduleControl = functionModuleAnalysis.new Control(){

			@Override
			public void hasExercise(final boolean value) {
				super.hasExercise(value);

				Log.d(TAG, "hasExercise,value = " + value);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (value) {
							bmExercise.setVisibility(View.VISIBLE);
						} else {
							bmExercise.setVisibility(View.GONE);

							//设置显示哪个进入
							if (mLastFragment == exerciseFragment) { //是否显示出来哪个
								// Reuses the container id recorded by the last switchFragment,
								// which in this class is always flContainer.
								switchFragment(pageFragment, layoutId);
								bmPage.setSelected();
								bmExercise.setUnSeleted();
								bmDevice.setUnSeleted();
								bmSetting.setUnSeleted();
								bmReport.setUnSeleted();
								lastBm = bmPage;
							}
						}
					}
				});
			}
		});
	}

	private void initEvent() {
		// 注册点击事件
		bmPage.setOnClickListener(this);
		bmExercise.setOnClickListener(this);
		bmReport.setOnClickListener(this);
		bmDevice.setOnClickListener(this);
		bmSetting.setOnClickListener(this);

		// 关闭电量提醒框
		rlEleRemind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rlEleRemind.setVisibility(View.GONE);
				hasShowEleRemind = true;
			}
		});
	}
	
	/** 
	 *      
     * 第一次加载或是状态恢复时调用          
     */ 
	private void checkAndConnect() {
		
		// If BT is not on, request that it be enabled.
        if (!mBluetoothAdapter.isEnabled()) {
            // If Bluetooth is off, the system prompt is started and its result comes back to
            // onActivityResult; if it is on, auto-connect starts, but not while the first-run
            // guide is pending.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else if (!isFirstLoad()){
            // 打开自动连接功能
			BluetoothScanAutoConnected.getInstance().startAutoConnect();
        }
        
	}

	private boolean ensureBLEExists() {
		// 检查设备上是否支持蓝牙通信并退出程序
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			showToast(R.string.bluetooth_not_support_ble);
			return false;
		}
		return true;
	}

	/**
	 * Static, so it survives the activity being recreated within the same process. The first
	 * resume (count 1) skips the sync; a later one, such as returning from another screen (count
	 * 2), syncs if connected.
	 */
	private static int resumeCount = 0;

	@Override
	public void onResume() {
        Log.e("OTA", "MainActivity,onResume");
        Log.d(TAG, "onResume()");
		super.onResume();

		// Hands the scan module the current instance on every resume, so it acts on the live
		// activity after recreation.
		BluetoothScanAutoConnected.getInstance().setActivity(this);

        //检查蓝牙并连接
		resumeCount++;
		// The counter is increased before checkAndConnect and the sync check, so the first resume
		// already sees 1.
		checkAndConnect();

		if (resumeCount > 1 && mWristbandManager.isConnect()) {
			mWristbandManager.sendSyncDataBroadcast();
		}

		startClose = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
        Log.e("OTA", "MainActivity,onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
        Log.e("OTA", "MainActivity,onStop");

		// Dismisses any scan or login progress bar once the activity is no longer visible.
		ProgressDialogUtils.getInstance().cancelProgressBar();
	}

    // 回退事件
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back is consumed by returning true, so the default handling never finishes the activity;
        // the dialog chooses between full exit, cancel and going to the home screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {  
            // 提示退出确认对话框  
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    		builder.setTitle(R.string.exit_app_title);
    		builder.setMessage(R.string.exit_app_text);
    		builder.setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
					// Set before finish so that onDestroy takes the process-killing branch.
					startClose = true;
					//关闭后台的服务
					Intent intentService = new Intent(MainActivity.this, LiveService.class);
    				stopService(intentService);
					//关闭后台的服务2
					Intent intentService2 = new Intent(MainActivity.this, LiveService2.class);
					stopService(intentService2);

					// Tear-down order: both services are stopped, then the wristband callback is
					// removed and the connection closed, then the close and Bluetooth on/off
					// receivers and the scan callback are removed.
					mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
					mWristbandManager.close();
					//关闭退出的广播
					unregisterReceiver(broadcastReceiver);
					//关闭自动连接
                    mBackgroundScanAutoConnected.unregisterBluetoothOnOffAutoStartBroadcast();
					mBackgroundScanAutoConnected.unregisterCallback(mBackgroundScanCallback);

					finish();
    			}
    		});
    		builder.setNegativeButton(R.string.common_cancle, null);
    		// Sends a HOME intent, which leaves this activity, the services and the connection
    		// running in the background.
    		builder.setNeutralButton(R.string.Background_process, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			});
    		builder.create();
    		builder.show();
    		return true;   
        }  
        return super.onKeyDown(keyCode, event);  
    } 
	
    @Override
    protected void onDestroy() {
        Log.e("OTA", "MainActivity,onDestroy");

		Log.e(TAG, "关闭程序");

        ActivityUtils.getInstance().removeActivity(this);
		// Drops the exercise-module callback registered in initView, so it no longer touches this
		// activity's views.
		functionModuleAnalysis.removeControl(moduleControl);

		try {
			// The exit dialog may already have unregistered the receiver; the second unregister
			// throws IllegalArgumentException, which is swallowed.
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			// 退出对话框中已经注销
		}

		try {
			// On a user-requested exit, every listed process other than this one is killed first,
			// then this one, so super.onDestroy is not reached on this path. Any exception also
			// kills this process.
			if (startClose) {
				//kill the service
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				if (am != null) {
					List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
					for (ActivityManager.RunningAppProcessInfo process : running) {
						if (process.pid != android.os.Process.myPid()) {
							android.os.Process.killProcess(process.pid);
						}
					}
				}
				android.os.Process.killProcess(android.os.Process.myPid());

			}
			super.onDestroy();
		} catch (Exception e) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
    }
    
    @Override
	public void onClick(View v) {
		// Only the five tabs use this listener, since the reminder layout has its own, so the cast
		// holds. A tap on the already selected tab does nothing.
		BottomMenu bm = (BottomMenu) v;
		if (bm == lastBm) {
			return;
		}
		
		// 切换Fragment
		switchFragment(bm.getFragmentObj().getFragment(), R.id.flContainer);
		
		// 按钮编辑
		if (lastBm != null) {
			lastBm.setUnSeleted();
		}
		bm.setSelected();
		lastBm = bm;
	}
    
    private Fragment mLastFragment;
    
    /**
	 * 获取Fragment实例，已存在则复用
	 * @param fragmentClass
	 */
    @SuppressWarnings("unchecked")
	private Fragment getFragmentInstance(Class fragmentClass) {
		Log.e(TAG, "getFragmentInstance");
		// The tag is the simple class name, the same tag switchFragment uses when adding, so a
		// fragment restored after recreation is found rather than duplicated. If reflection fails,
		// null is returned.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentClass.getSimpleName());
		if (fragment != null){
			return fragment;
		}
		try {
			Log.d(TAG, "重新创建");
			fragment = (Fragment) fragmentClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return fragment;
	}
    
    /**
	 * 切换显示模块
	 */
	private void switchFragment(Fragment fragment, int layoutId) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Returns without recording anything for a non-positive layout id; otherwise it remembers
		// the target and the container for the restore and fallback paths.
		if (fragmentManager == null || layoutId <= 0) {
			return;
		}
		mLastFragment = fragment;
		this.layoutId = layoutId;

		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (fragment != null) {
			// Every visible fragment is hidden in the same transaction, then the target is added
			// with its simple-name tag the first time and shown on later calls. A null target
			// commits an empty transaction.
			List<Fragment> frags = fragmentManager.getFragments();
			if (frags != null) {
				for (Fragment mFragment : frags) {
					if (mFragment != null && !mFragment.isHidden()) {
						ft.hide(mFragment);
					}
				}
			}
			if (!fragment.isAdded()) {
				ft.add(layoutId, fragment, fragment.getClass().getSimpleName());
			} else {
				ft.show(fragment);
			}
		}
		ft.commit();
	}
	
	// 遮罩相关
	private HighLightView mHighLightView;

	/**
	 * 遮罩标识
	 */
	public interface OnMainGuideClickListener {
		void onGuideClicked();
	}

	OnMainGuideClickListener mCallback;


    /**
	 * 遮罩显示
	 * 
	 * @param view 过滤控件
	 * @param resId 显示内容资源ID
	 */
	private void showGuide(View view, int resId) {
		// Resolves the string resource and delegates to the text overload.
		showGuide(view, getResources().getString(resId));
	}

	/**
	 * 遮罩显示处理
	 *
	 * @param view 过滤控件
	 * @param text 显示内容
	 */
	private void showGuide(View view, String text) {
		// Tips appear only while the first-run flag is set. The orientation is locked while the
		// tip is on screen; on click the click is replayed with callOnClick and the saved
		// orientation is restored.
		if (!isFirstLoad()) {
			return;
		}
		// 内容显示时锁定当前屏幕方向，点击后恢复
		final int orientation = getRequestedOrientation();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		mHighLightView.showTipForView(view, text, 1,  new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.callOnClick();
						setRequestedOrientation(orientation);
					}
				});
	}

	/**
	 * 设置界面遮罩回调接口
	 * 
	 * @param callBack 回调接口实例
	 */
	public void registerGuideCallback(OnMainGuideClickListener callBack) {
		this.mCallback = callBack;
	}

	/**
	 * 是否首次加载判断，有没显示过新手引导
	 */
	private boolean isFirstLoad() {
		// Stored first-start flag; it gates the guide tips and keeps checkAndConnect from starting
		// auto-connect.
		return SPWristbandConfigInfo.getFirstAppStartFlag(this);
	}
	
	/**
	 * 显示Toast
	 * 
	 * @param resId
	 */
	private void showToast(int resId) {
		// A single Toast is reused, so quick successive messages replace its text instead of
		// queuing separate toasts.
		if (mToast == null) {
			mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}
	
	/**
	 * 显示Toast
	 *
	 * @param content
	 */
	private void showToast(String content) {
		if (mToast == null) {
			mToast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(content);
		}
		mToast.show();
	}

    public void startLoginProgress() {

		Log.d(TAG, "startLoginProgress.");

		// Skipped when the APK work type check fails, when there is no network, or in tourist
		// mode; only then is the cloud session inspected.
		if (!BmobControlManager.checkAPKWorkType()) {
			return;
		}

		if (!BmobControlManager.getInstance().isNetworkConnected()) {
			return;
		}

		if (BmobControlManager.checkTouristMode()) {
			return;
		}

		//获取当前用户的信息是否出错
		MyUser myUser = BmobUser.getCurrentUser(MyUser.class);
		// Without a current user, the application opens the login screen.
		if (myUser == null) {
			Log.d(TAG, "Some thing error, re-login.");
			//没有UserInfo的信息，直接走登录的校验流程，应该不会走到这里，这里是为了防止出现极端事件
			DemoApplication demoApplication = (DemoApplication)getApplication();
			demoApplication.startLoginActivity();
		} else {
			Bundle extras = getIntent().getExtras();
			boolean hasValidatEmail = false;
			if (extras != null) {
				// The extra is read as a boolean named EXTRA_NEED_RE_LOGING; a missing extra or
				// missing bundle means false.
				hasValidatEmail = extras.getBoolean(EXTRA_NEED_RE_LOGING);
			}
			if (hasValidatEmail) {
				//查询一次是否有新的数据
				BmobControlManager.getInstance().checkUserValidByUpdate(new UpdateListener() {
					@Override
					public void done(BmobException e) {
						Log.i(TAG, "Create bond, sync info.");
						if (e == null) {
							//同步后再建立对应，用户信息的更新
							BmobControlManager.getInstance().startLoginListen();
						} else {
							Log.d(TAG, "login error, re-login.");
							final AppConfiltAlertDialog appConfiltAlertDialog=new AppConfiltAlertDialog(MainActivity.this);
							appConfiltAlertDialog.setPositiveButton(new OnClickListener() {

								@Override
								public void onClick(View v) {
									//用户的信息错误，直接走登录的校验流程，应该不会走到这里
									appConfiltAlertDialog.dissmiss();
									LoginManagerUtils.doLoginOffPregressDifferent(MainActivity.this);

									DemoApplication demoApplication = (DemoApplication)getApplication();
									demoApplication.startLoginActivity();
								}
							});
						}
					}
				});
			} else {
				// Without the extra, the login listener starts at once without a server check.
				BmobControlManager.getInstance().startLoginListen();
			}
		}
	}

    public static final String EXTRA_NEED_RE_LOGING = "EXTRA_NEED_RE_LOGING";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "onActivityResult " + resultCode);
		// For both request codes, a refusal shows a toast and finishes the activity.
		switch (requestCode) {
			// On success only a toast is shown: onActivityResult runs before onResume, whose
			// checkAndConnect then finds Bluetooth on and starts auto-connect.
			case REQUEST_ENABLE_BT:
				// When the request to enable Bluetooth returns
				if (resultCode == Activity.RESULT_OK) {
					// Bluetooth is now enabled
					showToast(R.string.bluetooth_enabled);
				} else {
					// User did not enable Bluetooth or an error occurred
					Log.e(TAG, "BT not enabled");
					showToast(R.string.bluetooth_not_enabled);
					finish();
				}
				break;
			case REQUEST_BluTooth_OK:
				bluetoothFlag = true;
				if (resultCode == Activity.RESULT_OK) {
					// When the request to enable Bluetooth returns
					// Bluetooth is now enabled,扫描设备
				    BluetoothScanAutoConnected.getInstance().startAutoConnect();
					showToast(R.string.bluetooth_enabled);

				} else {
					// User did not enable Bluetooth or an error occurred
					Log.e(TAG, "BT not enabled");
					showToast(R.string.bluetooth_not_enabled);
					finish();
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * findPhone对话框
	 */
	private void showFindPhoneDialog() {
        // Returns early while the alarm is already active, so repeated find-phone requests open no
        // second dialog.
        if (audioPlayerUtils.isFindPhone) {
            return;
        }
		final FindPhoneDialogView findPhoneDialogView = new FindPhoneDialogView(MainActivity.this);
		// The dialog cannot be cancelled with Back; it closes only through the view's dismiss
		// callback, which stops the alarm and tells the wristband the phone was found.
		findPhoneDialog = new AlertDialog.
				Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT).setView(findPhoneDialogView).
				setCancelable(false).show();//等效 new Dialog(...).setView(...)
		// 默认的报警信息播放就是用的这个
        audioPlayerUtils.setMediaSource(R.raw.alarm);
        audioPlayerUtils.startNotification(findPhoneDialog);
		findPhoneDialogView.setmDismissCallbacks(new FindPhoneDialogView.FindPhoneDismissCallbacks() {
			@Override
			public void dismiss() {
                audioPlayerUtils.stopNotification();
				mWristbandManager.SendFindPhoneFinded();
			}
		});
	}

	//fragment的recovery
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//保存当前正在显示的Fragment的tag和底部按钮
		if (mLastFragment != null && lastBm != null) {
			outState.putString("fragment", mLastFragment.getClass().getName());
			outState.putInt("layoutId", layoutId);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e(TAG, "onRestoreInstanceState");
		/*
         *  当App运行时打开其他应用，如果当前返回到当前App，恢复按钮状态以及fragment展示
         *  如果重新打开的App，像最初打开一样操作
         */
		// 取出保存的tag
		String fragmentTag = savedInstanceState.getString("fragment");
		String bottomMenu = savedInstanceState.getString("bottomMenu");
		int layoutId = savedInstanceState.getInt("layoutId");
		if (!TextUtils.isEmpty(fragmentTag)) {
			try {
				mLastFragment = getFragmentInstance(Class.forName(fragmentTag));
				// If the exercise module is now off, home and flContainer are used instead of the
				// restored exercise fragment.
				if (FunctionModuleManager.getExerciseModule(MainActivity.this) != 1
						&& mLastFragment == exerciseFragment){
					mLastFragment = getFragmentInstance(HomeFirstPageFragment.class);
					layoutId = R.id.flContainer;;
				}
				// Only a hidden fragment is switched to. The home fragment has no branch below, so
				// the tabs keep initView's state, where home is selected.
				if (mLastFragment.isHidden()) {
					switchFragment(mLastFragment, layoutId);
					
					//设置按钮状态
					if (mLastFragment == exerciseFragment) {
						bmPage.setUnSeleted();
						bmDevice.setUnSeleted();
						bmSetting.setUnSeleted();
						bmReport.setUnSeleted();
						bmExercise.setSelected();
						lastBm = bmExercise;
					} else if (mLastFragment == reportFragment) {
						bmPage.setUnSeleted();
						bmExercise.setUnSeleted();
						bmDevice.setUnSeleted();
						bmSetting.setUnSeleted();
						bmReport.setSelected();
						lastBm = bmReport;
					} else if (mLastFragment == deviceFragment) {
						bmPage.setUnSeleted();
						bmExercise.setUnSeleted();
						bmReport.setUnSeleted();
						bmSetting.setUnSeleted();
						bmDevice.setSelected();
						lastBm = bmDevice;
					} else if (mLastFragment == settingsFragment) {
						bmPage.setUnSeleted();
						bmExercise.setUnSeleted();
						bmReport.setUnSeleted();
						bmDevice.setUnSeleted();
						bmSetting.setSelected();
						lastBm = bmSetting;
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 去掉android p 打开对话框关闭
	 * 反射禁止弹窗
	 */
	@SuppressLint("PrivateApi")
	private void closeAndroidPDialog(){
		// Two separate try blocks, so a failure in the first does not skip the second. The first
		// looks up PackageParser$Package's String constructor and makes it accessible.
		try {
			Class aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Gets the current ActivityThread through its static currentActivityThread method and
			// sets its mHiddenApiWarningShown field to true. Any failure is only printed.
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
