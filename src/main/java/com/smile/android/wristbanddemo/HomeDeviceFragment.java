/*
 * Drives the device settings screen for a connected wristband. It inflates the settings layout and
 * shows or hides each row from the function flags stored by FunctionModuleManager and from live
 * reports delivered through a FunctionModuleAnalysis.Control. It fills switches and labels from
 * SPWristbandConfigInfo preferences. Taps and switch changes are routed by view id from onClick
 * and onCheckedChanged to jumpTo and switchOn helpers, and many of these persist a value and push
 * it to the band through WristbandManager on a worker thread while a ProgressDialogUtils bar is
 * shown. initialUI re-reads all state; it runs from onResume and whenever the background scan
 * reports a login change. Everything registered in onCreateView is removed in onDestroyView.
 */
package com.smile.android.wristbanddemo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.mycamera.CameraActivity;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerNoDisturbPacket;
import com.smile.android.wristbanddemo.backgroundscan.BluetoothGlobalGatt;
import com.smile.android.wristbanddemo.backgroundscan.BluetoothScanAutoConnected;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.exercise.ExerciseCalculationUtils;
import com.smile.android.wristbanddemo.exercise.agps.AGPSTransFragment;
import com.smile.android.wristbanddemo.fragment.NoDisturbInfoFragment;
import com.smile.android.wristbanddemo.fragment.ValuePickerFragment;
import com.smile.android.wristbanddemo.memorandum.MemorandumActivity;
import com.smile.android.wristbanddemo.ota.DfuActivity;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.FunctionModuleManager;
import com.smile.android.wristbanddemo.utility.HighLightView;
import com.smile.android.wristbanddemo.utility.ProgressDialogUtils;
import com.smile.android.wristbanddemo.utility.SPUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilDate;
import com.smile.android.wristbanddemo.utility.UtilLocation;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;
import com.smile.android.wristbanddemo.view.SportMapDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.SettingService;

import java.util.List;
import java.util.Objects;

/**
 * A support-library Fragment that is its own click, checked-change and value-picker save listener.
 * Every row and switch wired in initEvent therefore funnels into onClick or onCheckedChanged,
 * which branch on the view id. Adding a row takes three steps: a findViewById in initView, a
 * listener registration in initEvent and a case in the matching switch.
 */
public class HomeDeviceFragment extends Fragment implements ValuePickerFragment.OnSaveListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "WristbandHomeDeviceFg";
    /**
     * Compile-time flag that gates the debug logging in the long-sit and turn-over-wrist setting
     * callbacks; because it is final and true, those Log.d calls run each time the callbacks fire.
     */
    private static final boolean D = true;

    /**
     * Format strings read from resources in initialStringFormat. Each takes the put-down-the-phone
     * interval as its single argument, for example String.format(mFormatPutDownThePhoneTimer, 30)
     * in initialUI and onValueInfoSaved. They stay null until onCreateView has run.
     */
    private String mFormatPutDownThePhoneTimer;
    private String mFormatPutDownThePhoneRemind;

    private WristbandManager mWristbandManager;
    private HighLightView mHighLightView;
    private ExerciseCalculationUtils mCalculationUtils;

    private TextView tvHomeDeviceTitle , mtvNoDisturbValue, mtvWristBandTimeFormatValue, mtvUnitValue, mtvWeatherValue, mtvPutDownThePhoneValue, mtvMapEngineValue;
    private RelativeLayout mrlMyDevice, mrlFindPhone, mrlBackgroundHrp, mrlBackgroundBp,  mrlLongSit , mrlTurnOverWrist, mrlNoDisturb,mrlPutDownThePhone,
            mrlFindBand, mrlWristBandTimeFormat, mrlUnit, mrlWeather, mrlMapEngine, mrlMyCamera, mrlSmartAlarm, mrlMemorandum, mrlRenameBand, mrlUpdateBle, mrlSmartMap, mrlSmartLost, mrlSettingsDebugRawData;
    private RelativeLayout mrlMessagePush;
    private RelativeLayout mrlWeRun;
    private RelativeLayout mrlUpdateAGPS;
    private RelativeLayout mrlStrava;

    private CheckBox mcbTurnOverWristSwitch, mcbBackgroundHrpSwitch, mcbBackgroundBpSwitch, mcbNoDisturbSwitch,mcbSmartLostSwitch, mcbPutDownThePhoneSwitch, mcbLongSitSwitch,mcbFindPhoneSwitch;
    private ImageView mivLongSitGo, mivWeatherValue, mivAGPSCaveat;

    private ProgressDialog mProgressDialog = null;
    /**
     * Holds the open rename dialog so the disconnect callback can dismiss it through
     * cancelRenameDialog. The dialog's dismiss listener and cancelRenameDialog both reset the
     * field to null, so a non-null value means a rename dialog is currently showing.
     */
    private AlertDialog mRenameDialog = null;
    private AlertDialog sportMapDialog= null;
    private AlertDialog findPhoneDialog = null;
    private AlertDialog mAgpsUpdateDialog = null;
    /**
     * Activity captured in initView and used by every modeHeartControl callback to post work to
     * the UI thread. It is null before initView runs, which is why initView assigns it before
     * handing the control to FunctionModuleAnalysis.
     */
    private FragmentActivity fragmentActivity;
    private BluetoothGlobalGatt mGlobalGatt;
    /**
     * Single Toast shared by both showToast overloads. The first call creates it and later calls
     * only swap its text before show, so rapid messages replace one another instead of queueing
     * separate toasts.
     */
    private Toast mToast;
    /**
     * Local-broadcast receiver for the "android.intent.action.ResetUI" action. It is created and
     * registered in onCreateView and unregistered in onDestroyView; the field keeps the instance
     * so the same object can be unregistered.
     */
    private BroadcastReceiver mResetUIReceiver;

    /**
     * Shared FunctionModuleAnalysis instance. Field initialisers run in textual order, so it is
     * set before the next field builds its Control as an inner-class instance of this object.
     * Objects.requireNonNull makes construction of the fragment throw if getInstance returned
     * null.
     */
    private FunctionModuleAnalysis functionModuleAnalysis = FunctionModuleAnalysis.getInstance();

    // Shows or hides the settings rows according to the functions the band reports
    FunctionModuleAnalysis.Control modeHeartControl = Objects.requireNonNull(functionModuleAnalysis).new Control() {
        // Called when the band reports neither heart-rate nor blood-pressure support, so both
        // background-measurement rows are hidden. Each override calls super first and changes
        // views only inside runOnUiThread, so the view changes happen on the UI thread whatever
        // thread delivers the report.
        @Override
        public void hasNull() {
            super.hasNull();
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "HomeDeviceFragment,hasNull");
                    mrlBackgroundHrp.setVisibility(View.GONE);
                    mrlBackgroundBp.setVisibility(View.GONE);
                }
            });
        }
        // hasHrp, hasHrpBp and hasNull cover three combinations: heart rate only shows the Hrp row
        // and hides Bp, both shows both, and neither hides both. These override the visibility
        // initialUI derived from FunctionModuleManager until initialUI runs again.
        @Override
        public void hasHrp() {
            super.hasHrp();
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("moop", "HomeDeviceFragment,hasHrp");
                    mrlBackgroundHrp.setVisibility(View.VISIBLE);
                    mrlBackgroundBp.setVisibility(View.GONE);
                }
            });
        }
        @Override
        public void hasHrpBp() {
            super.hasHrpBp();
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "hasHrpBp");
                    mrlBackgroundHrp.setVisibility(View.VISIBLE);
                    mrlBackgroundBp.setVisibility(View.VISIBLE);
                }
            });
        }
        // The flag maps straight to visibility. True shows the find-phone row; false removes it
        // with GONE so the list closes up. hasNoDisturb, hasMemorandum, hasPutDownThePhone,
        // hasWeRun and hasStrava follow the same pattern for their own rows.
        @Override
        public void hasFindPhone(final boolean temp) {
            super.hasFindPhone(temp);
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "hasFindPhone,temp = " + temp);
                    if (temp) {
                        mrlFindPhone.setVisibility(View.VISIBLE);
                    } else {
                        mrlFindPhone.setVisibility(View.GONE);
                    }
                }
            });
        }
        @Override
        public void hasNoDisturb(final boolean temp) {
            super.hasNoDisturb(temp);
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "hasNoDisturb,temp = " + temp);
                    if (temp) {
                        mrlNoDisturb.setVisibility(View.VISIBLE);
                    } else {
                        mrlNoDisturb.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Unlike the other reports, this one leaves the long-sit row visible and only decides
        // whether it can be tapped. False makes the row non-clickable and hides the arrow image,
        // so the switch still works but SettingLongSitActivity cannot be opened from the row.
        @Override
        public void hasLongSitSet(final boolean temp) {
            super.hasLongSitSet(temp);
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "hasLongSitSet,temp = " + temp);
                    if (temp) {
                        mrlLongSit.setClickable(true);
                        mivLongSitGo.setVisibility(View.VISIBLE);
                    } else {
                        mrlLongSit.setClickable(false);
                        mivLongSitGo.setVisibility(View.GONE);
                    }
                }
            });
        }
        // The exercise capability controls the map-engine row. getMapEngine also shows or hides
        // this row from the stored exercise-module flag, so whichever of the two runs last decides
        // what the user sees.
        @Override
        public void hasExercise(final boolean value) {
            super.hasExercise(value);
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "hasNoDisturb,temp = " + value);
                    if (value) {
                        mrlMapEngine.setVisibility(View.VISIBLE);
                    } else {
                        mrlMapEngine.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Sets the AGPS row's visibility and the warning icon. The same age test is repeated in
        // initialUI, so the icon follows both live reports and each resume.
        @Override
        public void hasAgpsUpdate(final boolean value) {
            super.hasAgpsUpdate(value);
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "hasAgpsUpdate,temp = " + value);
                    if (value) {
                        // The threshold 3 * 24 * 60 * 60 is 259200, compared with the difference
                        // between UtilDate.getCurrentTimeSecond and the stored update time. With a
                        // stored time of 1000000, a current value of 1259200 gives 259200 and
                        // shows the icon, while 1259199 gives 259199 and hides it.
                        mrlUpdateAGPS.setVisibility(View.VISIBLE);
                        // 满三天没有更新AGPS时显示感叹号
                        if ((UtilDate.getCurrentTimeSecond() - SPWristbandConfigInfo.getAgpsUpdateTime(HomeDeviceFragment.this.getContext())) >= 3 * 24 * 60 * 60) {
                            mivAGPSCaveat.setVisibility(View.VISIBLE);
                        } else {
                            mivAGPSCaveat.setVisibility(View.GONE);
                        }
                    } else {
                        mrlUpdateAGPS.setVisibility(View.GONE);
                    }
                }
            });
        }
        @Override
        public void hasMemorandum(final boolean value) {
            super.hasMemorandum(value);
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "hasMemorandum,temp = " + value);
                    if (value) {
                        mrlMemorandum.setVisibility(View.VISIBLE);
                    } else {
                        mrlMemorandum.setVisibility(View.GONE);
                    }
                }
            });
        }
        @Override
        public void hasPutDownThePhone(final boolean value) {
            super.hasPutDownThePhone(value);
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "hasPutDownThePhone,temp = " + value);
                    if (value) {
                        mrlPutDownThePhone.setVisibility(View.VISIBLE);
                    } else {
                        mrlPutDownThePhone.setVisibility(View.GONE);
                    }
                }
            });
        }
        @Override
        public void hasWeRun(final boolean value) {
            super.hasWeRun(value);
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "hasWeRun,temp = " + value);
                    if (value) {
                        mrlWeRun.setVisibility(View.VISIBLE);
                    } else {
                        mrlWeRun.setVisibility(View.GONE);
                    }
                }
            });
        }
        @Override
        public void hasStrava(final boolean value) {
            super.hasStrava(value);
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "hasStrava,temp = " + value);
                    if (value) {
                        mrlStrava.setVisibility(View.VISIBLE);
                    } else {
                        mrlStrava.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    /**
     * Builds the screen and wires its listeners. The wristband and background-scan callbacks are
     * registered before initView. initView must precede initEvent because initEvent dereferences
     * the views it assigns. Switch states and labels are not filled here; onResume does that
     * through initialUI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("moop",getClass().getName()+"onCreateView");
        View view = inflater.inflate(R.layout.fragment_home03, container, false);
        getActivity().getWindow().setFormat(PixelFormat.TRANSPARENT);// 让背景支持透明
        // On Lollipop and later the window drops the translucent-status flag and draws its own
        // system-bar background with a transparent status-bar colour. The layout also extends
        // under the status bar with LAYOUT_FULLSCREEN and LAYOUT_STABLE. These calls change the
        // hosting activity's window, not just this fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        Log.e("callback", "HomeDeviceFragment");
        // The wristband callback, the scan callback and the receiver below are each matched by an
        // unregistration in onDestroyView; the scan callback is unregistered once more in
        // onDestroy.
        mWristbandManager = WristbandManager.getInstance();
        mWristbandManager.registerCallback(mWristbandManagerCallback);
        BluetoothScanAutoConnected.getInstance().registerCallback(mBackgroundScanCallback);
        mGlobalGatt = BluetoothGlobalGatt.getInstance();
        mCalculationUtils = ExerciseCalculationUtils.getInstance(getContext());
        // The HighLightView is bound to the activity and draws the first-run guide that onResume
        // may show over the My Device row.
        mHighLightView = new HighLightView(getActivity());
        initView(view);
        initEvent();
        initialStringFormat();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // Registration goes through LocalBroadcastManager, so only broadcasts sent within this app
        // through the local manager with exactly this action string reach the receiver;
        // system-wide broadcasts do not.
        intentFilter.addAction("android.intent.action.ResetUI");
        mResetUIReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getIntExtra("ISRESTART", 0);
            }
        };
        localBroadcastManager.registerReceiver(mResetUIReceiver, intentFilter);
        return view;
    }

    /**
     * Looks up every row, switch, label and icon by id in fragment_home03. Any id the layout lacks
     * leaves a null field, and the first listener or visibility call on that field then throws a
     * NullPointerException.
     */
    private void initView(View view){
        tvHomeDeviceTitle = (TextView) view.findViewById(R.id.tvHomeDeviceTitle);
        mrlMyDevice = (RelativeLayout) view.findViewById(R.id.rlMyDevice);
        mrlBackgroundHrp = (RelativeLayout) view.findViewById(R.id.rlBackgroundHrp);
        mrlBackgroundBp = (RelativeLayout) view.findViewById(R.id.rlBackgroundBp);
        mrlFindPhone = (RelativeLayout) view.findViewById(R.id.rlFindPhone);
        mrlLongSit = (RelativeLayout) view.findViewById(R.id.rlLongSit);
        mrlTurnOverWrist = (RelativeLayout) view.findViewById(R.id.rlTurnOverWrist);
        mrlNoDisturb = (RelativeLayout) view.findViewById(R.id.rlNoDisturb);
        mrlPutDownThePhone = (RelativeLayout) view.findViewById(R.id.rlPutDownThePhone);
        mrlFindBand = (RelativeLayout) view.findViewById(R.id.rlFindBand);
        mrlWristBandTimeFormat = (RelativeLayout) view.findViewById(R.id.rlWristBandTimeFormat);
        mrlUnit = (RelativeLayout) view.findViewById(R.id.rlUnit);
        mrlMapEngine = (RelativeLayout) view.findViewById(R.id.rlMapEngine);
        mrlMyCamera = (RelativeLayout) view.findViewById(R.id.rlMyCamera);
        mrlSmartAlarm = (RelativeLayout) view.findViewById(R.id.rlSmartAlarm);
        mrlMemorandum = (RelativeLayout) view.findViewById(R.id.rlMemorandum);
        mrlMessagePush = (RelativeLayout) view.findViewById(R.id.rlMessagePush);
        mrlWeRun = (RelativeLayout) view.findViewById(R.id.rlWeRun);
        mrlStrava = (RelativeLayout) view.findViewById(R.id.rlStrava);
        mrlRenameBand = (RelativeLayout) view.findViewById(R.id.rlRenameBand);
        mrlUpdateBle = (RelativeLayout) view.findViewById(R.id.rlUpdateBle);
        // Outside debug mode the firmware-update row is hidden at once. initialUI makes it visible
        // again only when debug mode is on and the band reports the update function, so without
        // debug mode it stays hidden.
        if(!ConstantParam.isInDebugMode()){
            mrlUpdateBle.setVisibility(View.GONE);
        }
        mrlUpdateAGPS = (RelativeLayout) view.findViewById(R.id.rlUpdateAGPS);
        mrlSmartLost = (RelativeLayout) view.findViewById(R.id.rlSmartLost);
        mrlSmartMap = (RelativeLayout) view.findViewById(R.id.rlSmartMap);
        mrlSettingsDebugRawData = (RelativeLayout) view.findViewById(R.id.rlSettingsDebugRawData);
        mrlWeather = (RelativeLayout) view.findViewById(R.id.rlWeather);

        mcbTurnOverWristSwitch = (CheckBox) view.findViewById(R.id.cbTurnOverWrist);
        mcbBackgroundHrpSwitch = (CheckBox) view.findViewById(R.id.cbBackgroundHrp);
        mcbBackgroundBpSwitch = (CheckBox) view.findViewById(R.id.cbBackgroundBp);
        mcbFindPhoneSwitch = (CheckBox) view.findViewById(R.id.cbFindPhone);
        mcbLongSitSwitch = (CheckBox) view.findViewById(R.id.cbLongSitSwitch);
        mcbNoDisturbSwitch = (CheckBox) view.findViewById(R.id.cbNoDisturb);
        mcbPutDownThePhoneSwitch = (CheckBox) view.findViewById(R.id.cbPutDownThePhone);
        mcbSmartLostSwitch = (CheckBox) view.findViewById(R.id.cbSmartLostSwitch);
        mivLongSitGo = (ImageView) view.findViewById(R.id.ivLongSitGo);
        mtvNoDisturbValue = (TextView) view.findViewById(R.id.tvNoDisturbValue);
        mtvWristBandTimeFormatValue = (TextView) view.findViewById(R.id.tvWristBandTimeFormatValue);
        mtvUnitValue= (TextView) view.findViewById(R.id.tvUnitValue);
        mtvPutDownThePhoneValue = (TextView) view.findViewById(R.id.tvPutDownThePhoneValue);
        mtvMapEngineValue = (TextView) view.findViewById(R.id.tvMapEngineValue);
        mivWeatherValue = (ImageView) view.findViewById(R.id.ivWeatherValue);
        mtvWeatherValue = (TextView) view.findViewById(R.id.tvWeatherValue);
        mivAGPSCaveat = (ImageView) view.findViewById(R.id.ivAGPSCaveat);

        // Order matters. fragmentActivity must be set before setControl, because the Control
        // callbacks call fragmentActivity.runOnUiThread and a report delivered right after
        // registration would otherwise find it null. The control is removed again in
        // onDestroyView.
        fragmentActivity = getActivity();
        functionModuleAnalysis.setControl(modeHeartControl);
    }

    /**
     * Rows act on taps and switches on state changes. The heart-rate, blood-pressure, find-phone
     * and turn-over-wrist rows get no click listener, so only their checkboxes react. Long-sit,
     * no-disturb and put-down-the-phone have both a row action and a switch.
     */
    private void initEvent(){
        tvHomeDeviceTitle.setOnClickListener(this);

        mrlMyDevice.setOnClickListener(this);
        mcbTurnOverWristSwitch.setOnCheckedChangeListener(this);
        mcbBackgroundHrpSwitch.setOnCheckedChangeListener(this);
        mcbBackgroundBpSwitch.setOnCheckedChangeListener(this);
        mcbFindPhoneSwitch.setOnCheckedChangeListener(this);

        mrlLongSit.setOnClickListener(this);
        mcbLongSitSwitch.setOnCheckedChangeListener(this);


        mrlNoDisturb.setOnClickListener(this);
        mcbNoDisturbSwitch.setOnCheckedChangeListener(this);

        mrlPutDownThePhone.setOnClickListener(this);
        mcbPutDownThePhoneSwitch.setOnCheckedChangeListener(this);

        mrlFindBand.setOnClickListener(this);
        mrlWeather.setOnClickListener(this);
        mrlUnit.setOnClickListener(this);
        mrlMapEngine.setOnClickListener(this);
        mrlMyCamera.setOnClickListener(this);
        mrlWristBandTimeFormat.setOnClickListener(this);
        mrlSmartAlarm.setOnClickListener(this);
        mrlMemorandum.setOnClickListener(this);
        mrlMessagePush.setOnClickListener(this);
        mrlWeRun.setOnClickListener(this);
        mrlStrava.setOnClickListener(this);
        mrlRenameBand.setOnClickListener(this);
        mrlUpdateBle.setOnClickListener(this);
        mrlUpdateAGPS.setOnClickListener(this);

        mrlSmartMap.setOnClickListener(this);
        mcbSmartLostSwitch.setOnCheckedChangeListener(this);

        mrlSettingsDebugRawData.setOnClickListener(this);
    }
    /**
     * Loads the two format strings once per view creation. They are used from initialUI,
     * onValueInfoSaved and switchOnPutDownThePhone, all of which run after onCreateView.
     */
    private void initialStringFormat() {
        mFormatPutDownThePhoneTimer = getResources().getString(
                R.string.run_set_total_timer);
        mFormatPutDownThePhoneRemind = getResources().getString(
                R.string.putDown_the_phone_remind);
    }
    /**
     * Wristband event listener registered in onCreateView, re-registered by onHiddenChanged if it
     * has dropped off, and removed in onDestroyView. Only the disconnect event changes anything on
     * screen; the other overrides log or defer to the base class.
     */
    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onAGPSServicesDiscovered(boolean status) {
            super.onAGPSServicesDiscovered(status);
        }
        // A true status does nothing here. The UI refresh after a new connection comes from
        // mBackgroundScanCallback, whose login-state report reruns initialUI.
        @Override
        public void onConnectionStateChange(final boolean status) {
            Log.i(TAG, "onConnectionStateChange, status: " + status);
            // 断开连接
            if(status == false){
                // 手动关闭重命名对话框
                cancelRenameDialog();
            }
        }
        @Override
        public void onLongSitSettingReceive(byte status) {
            if (D) {
                Log.d(TAG, "onLongSitSettingReceive, data: " + status);
            }

        }
        @Override
        public void onTurnOverWristSettingReceive(boolean status) {
            if (D) {
                Log.d(TAG, "onTurnOverWristSettingReceive, data: " + status);
            }

        }
        @Override
        public void onWeatherSuccess() {
            super.onWeatherSuccess();
        }
        @Override
        public void onWeatherError() {
            super.onWeatherError();
        }
        @Override
        public void onNoDisturbSettingReceive(boolean result) {
            Log.e(TAG, "onNoDisturbSettingReceive,data = " + result);

        }
    };
    /**
     * Fragments switched with show and hide do not pass through onCreateView again. Each
     * visibility change therefore checks whether the wristband callback is still registered and
     * adds it back only if it is missing, avoiding a second registration of the same object.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "隐藏或显示chart，hidden = " + hidden);

        if (!mWristbandManager.isCallbackRegisted(mWristbandManagerCallback)) {
            mWristbandManager.registerCallback(mWristbandManagerCallback);
        }
    }
    /**
     * Holder for a no-disturb window: start and end hour and minute plus whether it repeats. It is
     * a non-static inner class, so each instance keeps a reference to the enclosing fragment.
     * parseNoDisturbTimeFromStr creates it and callers read it field by field.
     */
    public class NoDisturbTimeBean {
        private int startHour;
        private int startMinute;
        private int endHour;
        private int endMinute;
        private boolean isRepetition;
        public NoDisturbTimeBean(int startHour, int startMinute, int endHour, int endMinute, boolean isRepetition) {
            this.startHour = startHour;
            this.startMinute = startMinute;
            this.endHour = endHour;
            this.endMinute = endMinute;
            this.isRepetition = isRepetition;
        }
        public int getStartHour() {
            return startHour;
        }
        public void setStartHour(int startHour) {
            this.startHour = startHour;
        }
        public int getStartMinute() {
            return startMinute;
        }
        public void setStartMinute(int startMinute) {
            this.startMinute = startMinute;
        }
        public int getEndHour() {
            return endHour;
        }
        public void setEndHour(int endHour) {
            this.endHour = endHour;
        }
        public int getEndMinute() {
            return endMinute;
        }
        public void setEndMinute(int endMinute) {
            this.endMinute = endMinute;
        }
        public boolean isRepetition() {
            return isRepetition;
        }
        public void setRepetition(boolean repetition) {
            isRepetition = repetition;
        }
    }
    /**
     * Rebuilds the no-disturb window from the stored string, written as start and end joined by
     * "--", each as hour and minute joined by ":". For example "22:30--07:15" yields startHour 22,
     * startMinute 30, endHour 7 and endMinute 15. The repetition flag comes from its own
     * preference and is returned whatever the string holds.
     */
    public NoDisturbTimeBean parseNoDisturbTimeFromStr() {
        int startHour = 0;
        int startMinute = 0;
        int endHour = 0;
        int endMinute = 0;
        String hourStart = null;
        String minuteStart = null;
        String hourEnd = null;
        String minuteEnd = null;
        boolean noDisturbIsRepetition = SPWristbandConfigInfo.getNoDisturbIsRepetition(getActivity());
        String strTime = SPWristbandConfigInfo.getNoDisturbTime(getActivity());
        String[] strTimeSE;
        String[] strTimeStart;
        String[] strTimeEnd;
        // A null string skips parsing and falls through to the defaults below. Both the whole
        // string and each half are trimmed, so " 22:30 -- 07:15 " parses the same as the compact
        // form.
        if (strTime != null) {
            strTimeSE = strTime.trim().split("--");
            // Anything other than exactly two halves, such as "22:30" with no separator or
            // "a--b--c", leaves all four parts null. Each half also needs exactly two
            // ":"-separated pieces, so "22:30:00" is rejected.
            if (strTimeSE.length == 2) {
                strTimeStart = strTimeSE[0].trim().split(":");
                if (strTimeStart.length == 2) {
                    hourStart = strTimeStart[0];
                    minuteStart = strTimeStart[1];
                } else {
                    Log.e(TAG, "strTimeStart.length != 2");
                }
                strTimeEnd = strTimeSE[1].trim().split(":");
                if (strTimeEnd.length == 2) {
                    hourEnd = strTimeEnd[0];
                    minuteEnd = strTimeEnd[1];
                } else {
                    Log.e(TAG, "strTimeEnd.length != 2");
                }
            } else {
                Log.e(TAG, "strTimeSE.length != 2");
            }
        } else {
            Log.e(TAG, "strTime == null");
        }
        // If any single part is missing, the whole window falls back to 22:00 through 08:00. A
        // broken end time therefore also discards a valid start time.
        if(hourStart == null || minuteStart == null || hourEnd == null  || minuteEnd == null){
            startHour = 22;
            startMinute = 0;
            endHour = 8;
            endMinute = 0;
        } else {
            // Integer.valueOf parses base-10 text, so "08" becomes 8. A non-numeric piece such as
            // "ab" throws NumberFormatException, which is not caught in this method. No range
            // check is made, so "25:99--08:00" returns hour 25 and minute 99.
            startHour = Integer.valueOf(hourStart).intValue();
            startMinute = Integer.valueOf(minuteStart).intValue();
            endHour = Integer.valueOf(hourEnd).intValue();
            endMinute = Integer.valueOf(minuteEnd).intValue();
        }
        return new NoDisturbTimeBean(startHour,startMinute, endHour, endMinute, noDisturbIsRepetition);
    }

    private void showToast(String text){
        if(mToast == null){
            mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        }else {
            mToast.setText(text);
        }
        mToast.show();
    }
    /**
     * Same reuse as the String overload. When the Toast already exists, setText(int) resolves the
     * resource id against that Toast's context.
     */
    private void showToast(int resId){
        if(mToast == null){
            mToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
        }else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    /**
     * Gate read through getCheckListener: every switch handler and jumpToSetTimeFormat return
     * early while it is false. It starts false, and only initialUI's connected branch changes it.
     * That branch turns it off while the checkboxes are set from preferences and on again
     * afterwards; the disconnected branch leaves its previous value.
     */
    boolean isEnableCheckListener = false;
    /**
     * Refreshes the whole screen from the connection state, stored preferences and
     * FunctionModuleManager flags. It runs from onResume and from the background-scan login
     * callback. It sets states rather than toggling them, so running it repeatedly gives the same
     * result.
     */
    private void initialUI() {
        // While disconnected, the switches are disabled rather than hidden and their value labels
        // are removed, but their checked states keep whatever was last set. The time-format label
        // uses INVISIBLE, so it keeps its space in the row.
        if(!mWristbandManager.isConnect()) {
            mcbSmartLostSwitch.setEnabled(false);
            mcbLongSitSwitch.setEnabled(false);
            mcbTurnOverWristSwitch.setEnabled(false);
            mcbBackgroundHrpSwitch.setEnabled(false);
            mcbBackgroundBpSwitch.setEnabled(false);
            mcbFindPhoneSwitch.setEnabled(false);
            mcbNoDisturbSwitch.setEnabled(false);
            mtvNoDisturbValue.setVisibility(View.GONE);
            mcbPutDownThePhoneSwitch.setEnabled(false);
            mtvPutDownThePhoneValue.setVisibility(View.GONE);
            mtvWristBandTimeFormatValue.setVisibility(View.INVISIBLE);
        }else {
            mcbSmartLostSwitch.setEnabled(true);
            mcbLongSitSwitch.setEnabled(true);
            mcbTurnOverWristSwitch.setEnabled(true);
            mcbBackgroundHrpSwitch.setEnabled(true);
            mcbBackgroundBpSwitch.setEnabled(true);
            mcbFindPhoneSwitch.setEnabled(true);
            mcbNoDisturbSwitch.setEnabled(true);
            mcbPutDownThePhoneSwitch.setEnabled(true);
            mtvWristBandTimeFormatValue.setVisibility(View.VISIBLE);
            mtvPutDownThePhoneValue.setVisibility(View.VISIBLE);
            // Fills the interval label from the stored interval; with 30 stored, the label is
            // mFormatPutDownThePhoneTimer formatted with 30.
            mtvPutDownThePhoneValue.setText(String.format(mFormatPutDownThePhoneTimer, SPWristbandConfigInfo.getPutDownThePhoneInterval(getContext())));
            // Each setChecked below fires onCheckedChanged only for a box whose state actually
            // changes. With the gate off, every switch handler returns early, so restoring stored
            // values does not write them back or resend them to the band.
            setCheckListener(false);
            mcbSmartLostSwitch.setChecked(SPWristbandConfigInfo.getControlSwitchLost(getActivity()));
            mcbLongSitSwitch.setChecked(SPWristbandConfigInfo.getControlSwitchLongSit(getActivity()));
            mcbTurnOverWristSwitch.setChecked(SPWristbandConfigInfo.getControlSwitchTurnOverWrist(getActivity()));
            mcbBackgroundHrpSwitch.setChecked(SPWristbandConfigInfo.getContinueHrpControl(getActivity()));
            mcbBackgroundBpSwitch.setChecked(SPWristbandConfigInfo.getContinueBpControl(getActivity()));
            mcbFindPhoneSwitch.setChecked(SPWristbandConfigInfo.getControlSwitchFindPhone(getActivity()));
            mcbNoDisturbSwitch.setChecked(SPWristbandConfigInfo.getControlSwitchNoDisturb(getActivity()));
            mcbPutDownThePhoneSwitch.setChecked(SPWristbandConfigInfo.getControlSwitchPutDownThePhone(getActivity()));
            // The no-disturb window text is set and shown only when the switch ends up checked;
            // when it is unchecked, this method leaves the label's visibility as it was.
            if(mcbNoDisturbSwitch.isEnabled() && mcbNoDisturbSwitch.isChecked()){
                mtvNoDisturbValue.setText(SPWristbandConfigInfo.getNoDisturbTime(getActivity()));
                mtvNoDisturbValue.setVisibility(View.VISIBLE);
            }
            // Any stored format other than 1 is shown as 24-hour, so both 2 and an unexpected
            // value such as 0 display the 24-hour text.
            if (SPWristbandConfigInfo.getControlSwitchWristBandTimeFormat(getActivity()) != 1) {
                mtvWristBandTimeFormatValue.setText(getResources().getString(R.string.wristband_time_format_value_24));
            } else {
                mtvWristBandTimeFormatValue.setText(getResources().getString(R.string.wristband_time_format_value_12));
            }
            // Reopens the gate only after every setChecked above has run, so later user changes
            // reach the handlers.
            setCheckListener(true);
        }
        // This check can only show the My Device row; no branch in this method hides it, so its
        // hidden state otherwise comes from the layout.
        if(FunctionModuleManager.getMyDeviceFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有我的设备功能");
            mrlMyDevice.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG, "HomeDeviceFragment,无我的设备功能");
        }
        if(FunctionModuleManager.getHrpModule(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.e(TAG, "HomeDeviceFragment,有心率模块");
            mrlBackgroundHrp.setVisibility(View.VISIBLE);
        }else{
            Log.e(TAG, "HomeDeviceFragment,无心率模块");
            mrlBackgroundHrp.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getBpModule(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.e(TAG, "HomeDeviceFragment,有血压模块");
            mrlBackgroundBp.setVisibility(View.VISIBLE);
        }else{
            Log.e(TAG, "HomeDeviceFragment,无血压模块");
            mrlBackgroundBp.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getFindPhoneFunction(getActivity()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.e(TAG, "HomeDeviceFragment,有查找手机功能");
            mrlFindPhone.setVisibility(View.VISIBLE);
        }else{
            Log.e(TAG, "HomeDeviceFragment,无查找手机功能");
            mrlFindPhone.setVisibility(View.GONE);
        }
        // Long-sit has two levels. The main flag decides whether the row exists at all. The nested
        // set-function flag decides whether tapping the row opens the time settings, using the
        // same clickable-plus-arrow rule that hasLongSitSet applies to live reports.
        if(FunctionModuleManager.getLongSitFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有久坐提醒功能");
            mrlLongSit.setVisibility(View.VISIBLE);
            if(FunctionModuleManager.getLongSitSetFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
                Log.e(TAG, "WristbandHomeDeviceFragment有久坐起止时间设置");
                mrlLongSit.setClickable(true);
                mivLongSitGo.setVisibility(View.VISIBLE);
            }else{
                Log.e(TAG, "WristbandHomeDeviceFragment无久坐起止时间设置");
                mrlLongSit.setClickable(false);
                mivLongSitGo.setVisibility(View.GONE);
            }
        }else{
            Log.d(TAG, "HomeDeviceFragment,无久坐提醒功能");
            mrlLongSit.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getTurnOverWristFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有翻腕亮屏功能");
            mrlTurnOverWrist.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG, "HomeDeviceFragment,无翻腕亮屏功能");
            mrlTurnOverWrist.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getNoDisturbFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.e(TAG, "HomeDeviceFragment，有勿扰模式");
            mrlNoDisturb.setVisibility(View.VISIBLE);
        }else{
            Log.e(TAG, "HomeDeviceFragment，无勿扰模式");
            mrlNoDisturb.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getPutDownThePhoneFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment，有放下手机功能");
            mrlPutDownThePhone.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG, "HomeDeviceFragment，无放下手机功能");
            mrlPutDownThePhone.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getFindBandFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有查找手环功能");
            mrlFindBand.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG, "HomeDeviceFragment,无查找手环功能");
            mrlFindBand.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getUnitForPhoneFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有手机单位设置");
            mrlUnit.setVisibility(View.VISIBLE);
            // Unit value 2 is shown with the inch text. Every other value, including 1, gets the
            // metric text, matching the two values jumpToSetUnit alternates between.
            if(SPWristbandConfigInfo.getUnitValue(getContext()) == 2){
                mtvUnitValue.setText(getResources().getString(R.string.settings_mydevice_unit_inch));
            }else {
                mtvUnitValue.setText(getResources().getString(R.string.settings_mydevice_unit_metric));
            }
        }else{
            Log.d(TAG, "HomeDeviceFragment,无手机单位设置");
            mrlUnit.setVisibility(View.GONE);
        }
        // The map-engine row's visibility and label come from getMapEngine, which onResume also
        // calls right after initialUI returns.
        getMapEngine();
        if(FunctionModuleManager.getMyCameraFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有我的相机功能");
            mrlMyCamera.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG, "HomeDeviceFragment,无我的相机功能");
            mrlMyCamera.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getTestMapFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有地图轨迹测试工具功能");
            mrlSmartMap.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG, "HomeDeviceFragment,无地图轨迹测试工具功能");
            mrlSmartMap.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getSmartAlarmFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有闹钟功能");
            mrlSmartAlarm.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG, "HomeDeviceFragment,无闹钟功能");
            mrlSmartAlarm.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getMemorandumFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有备忘录功能");
            mrlMemorandum.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG, "HomeDeviceFragment,无备忘录功能");
            mrlMemorandum.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getMessagePushFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有消息推送功能");
            mrlMessagePush.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG, "HomeDeviceFragment,无消息推送功能");
            mrlMessagePush.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getWeRunFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.e(TAG, "HomeDeviceFragment,有微信运动功能");
            mrlWeRun.setVisibility(View.VISIBLE);
        }else{
            Log.e(TAG, "HomeDeviceFragment,无微信运动功能");
            mrlWeRun.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getStravaFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            mrlStrava.setVisibility(View.VISIBLE);
        }else{
            mrlStrava.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getRenameBand(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有修改手环名称功能");
            mrlRenameBand.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG, "HomeDeviceFragment,无修改手环名称功能");
            mrlRenameBand.setVisibility(View.GONE);
        }
        // Same three-day rule as hasAgpsUpdate, applied here so the icon is correct after each
        // resume even without a fresh report.
        if(FunctionModuleManager.getAgpsUpdateFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有AGPS更新功能");
            mrlUpdateAGPS.setVisibility(View.VISIBLE);
            // 满三天没有更新AGPS时显示感叹号
            if((UtilDate.getCurrentTimeSecond() - SPWristbandConfigInfo.getAgpsUpdateTime(getContext())) >= 3 * 24 * 60 * 60){
                mivAGPSCaveat.setVisibility(View.VISIBLE);
            }else {
                mivAGPSCaveat.setVisibility(View.GONE);
            }
        }else{
            Log.d(TAG, "HomeDeviceFragment,无AGPS更新功能");
            mrlUpdateAGPS.setVisibility(View.GONE);
        }
        // Firmware update needs both the band flag and debug mode to appear. When the flag is
        // present outside debug mode nothing changes here, and the row stays hidden from initView.
        if(FunctionModuleManager.getBleUpdateFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有固件升级功能");
            if(ConstantParam.isInDebugMode()){
                mrlUpdateBle.setVisibility(View.VISIBLE);
            }
        }else{
            Log.d(TAG, "HomeDeviceFragment,无固件升级功能");
            mrlUpdateBle.setVisibility(View.GONE);
        }
        if(FunctionModuleManager.getShowDebugRawDataFunction(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment，有展示debug原生数据功能");
            mrlSettingsDebugRawData.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG, "HomeDeviceFragment，无展示debug原生数据功能");
            mrlSettingsDebugRawData.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the map-engine row only when the exercise-module flag is present, and labels it from
     * the stored engine. A stored value equal to neither MAP_ENGINE_VALUE_GOOGLE nor
     * MAP_ENGINE_VALUE_BAIDU leaves the label text unchanged.
     */
    private void getMapEngine(){
        if(FunctionModuleManager.getExerciseModule(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            Log.d(TAG, "HomeDeviceFragment,有锻炼模块");
            mrlMapEngine.setVisibility(View.VISIBLE);
            if(SPWristbandConfigInfo.getMapEngineValue(getContext()) == SPWristbandConfigInfo.MAP_ENGINE_VALUE_GOOGLE){
                mtvMapEngineValue.setText(getResources().getString(R.string.dialog_google_map));
            }else if(SPWristbandConfigInfo.getMapEngineValue(getContext()) == SPWristbandConfigInfo.MAP_ENGINE_VALUE_BAIDU){
                mtvMapEngineValue.setText(getResources().getString(R.string.dialog_baidu_map));
            }
        }else{
            Log.d(TAG, "HomeDeviceFragment,无锻炼模块");
            mrlMapEngine.setVisibility(View.GONE);
        }
    }

    /**
     * Accessors for isEnableCheckListener. initialUI sets it around its programmatic checkbox
     * updates, and the handlers read it through getCheckListener.
     */
    private void setCheckListener(boolean isEnableListener){
        isEnableCheckListener = isEnableListener;
    }
    private boolean getCheckListener(){
        return isEnableCheckListener;
    }

    // 显示新手引导指南
    private void showGuide(View view, int resId) {
        Log.w(TAG, "showGuide");
        // Resolves the resource id to text and delegates to the String overload, which decides
        // whether a guide is shown at all.
        String s = getResources().getString(resId);
        showGuide(view, s);
    }

    /**
     * Shows a first-run highlight tip over the given view, only while the first-start flag is set.
     * Screen rotation is locked while the tip is up. The previously requested orientation is saved
     * in screenOri and restored in the tip's click handler.
     */
    private void showGuide(final View view, final String s) {
        if(!isFirstLoad()) {
            return;
        }
        final int screenOri = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);	// Disable screen rotation
        Log.w(TAG, "showGuide, s: " + s);
        try{
            mHighLightView.showTipForView(view, s, 1,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().setRequestedOrientation(screenOri);
                            // After restoring the orientation, the click is forwarded with
                            // callOnClick on the view the tip's listener receives, so tapping the
                            // tip also runs that view's own click handling.
                            v.callOnClick();
                        }
                    });

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The first-start flag from SPWristbandConfigInfo decides whether guides appear. This fragment
     * only reads it, so the guide is offered on every resume for as long as the flag stays set.
     */
    private boolean isFirstLoad(){
        return SPWristbandConfigInfo.getFirstAppStartFlag(getActivity());
    }

    /**
     * Opens the value picker for one setting type with its current value preselected. The fragment
     * registers itself as save listener each time, and both onValueInfoSaved and onValueInfoCancel
     * unregister it, so one registration is live per open picker.
     */
    private void showSetInfoDialog(int valueType, int defValue) {
        FragmentManager fragmentManager = getFragmentManager();
        ValuePickerFragment fragment = ValuePickerFragment.getInstance(getContext());
        fragment.registerSaveListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt(ValuePickerFragment.EXTRAS_VALUE_TYPE, valueType);
        bundle.putInt(ValuePickerFragment.EXTRAS_VALUE_DEFAULT, defValue);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "putDown_the_phone_fragment");
    }

    /**
     * Each resume may show the first-run guide on the My Device row, then refreshes the whole UI
     * and restarts background auto-connect. The null check on mrlMyDevice covers a resume before
     * initView has assigned it.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        if(null != mrlMyDevice){
            if(isFirstLoad()){
                showGuide(mrlMyDevice, R.string.guide_setting_my_device );
            }
        }
        initialUI();
        getMapEngine();
        // Auto-connect starts on each resume. Its login-state reports come back through
        // mBackgroundScanCallback, which reruns initialUI.
        BluetoothScanAutoConnected.getInstance().startAutoConnect();
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.e("moop",getClass().getName()+" onPause");
    }
    @Override
    public void onStop(){
        super.onStop();
        Log.e("moop",getClass().getName()+" onStop");
    }
    /**
     * Unregisters the scan callback again. Android runs onDestroyView before onDestroy, so by now
     * the same callback has normally been removed once already.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("moop",getClass().getName()+" onDestroy");
        BluetoothScanAutoConnected.getInstance().unregisterCallback(mBackgroundScanCallback);

    }
    /**
     * Mirrors onCreateView by removing the receiver, the wristband callback, the function-module
     * control and the scan callback. A later onCreateView can then register fresh ones without
     * duplicates.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("moop",getClass().getName()+" onDestroyView");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mResetUIReceiver);
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
        functionModuleAnalysis.removeControl(modeHeartControl);
        BluetoothScanAutoConnected.getInstance().unregisterCallback(mBackgroundScanCallback);
    }
    /**
     * Background-scan listener registered in onCreateView. A login-state change in either
     * direction reruns initialUI, which enables or disables the switches and reloads their stored
     * values.
     */
    BluetoothScanAutoConnected.BackgroundScanCallback mBackgroundScanCallback = new BluetoothScanAutoConnected.BackgroundScanCallback() {
        @Override
        public void onWristbandLoginStateChange(final boolean isSdkReady){
            Log.d(TAG, "onWristbandLoginStateChange, connected: " + isSdkReady);
            // initialUI touches views, so the refresh is posted to the UI thread through the
            // activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initialUI();
                }
            });

        }
    };

    /**
     * Handles only the put-down-the-phone picker. A value equal to the stored interval changes
     * nothing. Otherwise the new interval is saved; if the feature is switched on,
     * SettingPutDownThePhoneService is started after the save, so the new interval is already
     * stored when the service starts. Changing 30 to 45 with the switch on saves 45, starts the
     * service and relabels the row with 45.
     */
    @Override
    public void onValueInfoSaved(ValuePickerFragment fragment, int valueType, int value) {
        if (valueType == ValuePickerFragment.TYPE_PUTDOWN_THE_PHONE_INTERVAL) {
            if(value != SPWristbandConfigInfo.getPutDownThePhoneInterval(getContext())) {
                if (SPWristbandConfigInfo.getControlSwitchPutDownThePhone(getContext()) == true) {
                    Intent intent = new Intent(getActivity(), SettingPutDownThePhoneService.class);
                    SPWristbandConfigInfo.setPutDownThePhoneInterval(getContext(),value);
                    getActivity().startService(intent);
                }else {
                    SPWristbandConfigInfo.setPutDownThePhoneInterval(getContext(),value);
                }
                mtvPutDownThePhoneValue.setText(String.format(mFormatPutDownThePhoneTimer, SPWristbandConfigInfo.getPutDownThePhoneInterval(getContext())));
            }
        }
        // The listener is removed for every outcome, including other value types, so the next
        // showSetInfoDialog registers it afresh.
        fragment.unRegisterSaveListener(this);
    }

    @Override
    public void onValueInfoCancel(ValuePickerFragment fragment) {
        fragment.unRegisterSaveListener(this);
    }

    /**
     * Routes taps by view id. Most rows delegate to a jumpTo helper; tapping the title only moves
     * focus to it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHomeDeviceTitle:
                tvHomeDeviceTitle.setFocusable(true);
                tvHomeDeviceTitle.requestFocus();
                break;
            case R.id.rlMyDevice:
                jumpToMyDevice();
                break;
            case R.id.rlLongSit:
                jumpToSetLongSit();
                break;
            case R.id.rlNoDisturb:
                jumpToSetNoDisturb();
                break;
            case R.id.rlPutDownThePhone:
                jumpToSetPutDownThePhoneInterval();
                break;
            case R.id.rlFindBand:
                jumpToFindBand();
                break;
            case R.id.rlUnit:
                jumpToSetUnit();
                break;
            case R.id.rlMapEngine:
                // Records in SPUtils that the user has used the map-engine setting before the
                // toggle runs, so the flag is set even when the toggle is refused.
                SPUtils.putValue(getActivity(),"already_set_map_engine",true);
                jumpToSetMapEngine();
                break;
            case R.id.rlMyCamera:
                jumpToMyCamera();
                break;
            case R.id.rlWristBandTimeFormat:
                jumpToSetTimeFormat();
                break;
            case R.id.rlWeather:
                // Requests a weather load with a null argument. The success and error callbacks in
                // mWristbandManagerCallback only call their base implementations.
                mWristbandManager.loadWeather(null);
                break;
            case R.id.rlSmartAlarm:
                jumpToSmartAlarm();
                break;
            case R.id.rlMemorandum:
                jumpToMemorandum();
                break;
            case R.id.rlMessagePush:
                jumpToMessagePush();
                break;
            case R.id.rlWeRun:
                jumpToWeRun();
                break;
            case R.id.rlStrava:
                jumpToStrava();
                break;
            case R.id.rlRenameBand:
                jumpToRenameBand();
                break;
            case R.id.rlUpdateBle:
                jumpToUpdateBle();
                break;
            case R.id.rlUpdateAGPS:
                jumpToUpdateAGPS();
                break;
            case R.id.rlSmartMap:
                showSportMapDialog();
                break;
            case R.id.rlSettingsDebugRawData :
                jumpToSettingsDebugRawData();
                break;
            default:
                break;
        }
    }

    /**
     * Routes switch changes by checkbox id. This fires for user taps and for programmatic
     * setChecked calls alike, which is why each handler checks the gate, and most also compare
     * with the stored value, before acting.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cbSmartLostSwitch:
                switchOnSmartLostSwitch(isChecked);
                break;
            case R.id.cbLongSitSwitch:
                switchOnLongSit(isChecked);
                break;
            case R.id.cbTurnOverWrist:
                switchOnTurnOverWrist(isChecked);
                break;
            case R.id.cbBackgroundHrp:
                switchOnBackgroundHrp(isChecked);
                break;
            case R.id.cbBackgroundBp:
                switchOnBackgroundBp(isChecked);
                break;
            case R.id.cbFindPhone:
                switchOnFindPhone(isChecked);
                break;
            case R.id.cbNoDisturb:
                switchOnNoDisturb(isChecked);
                break;
            case R.id.cbPutDownThePhone:
                switchOnPutDownThePhone(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * ****************************************************************
     * 以下是Click动作的各方法
     * ****************************************************************
     */
    private void jumpToMyDevice() {

        // On API 23 and above, the scan screen needs location services on; if they are off, a
        // prompt is shown and nothing else happens. Below API 23 there are no runtime permissions,
        // so the scan activity opens directly. Otherwise location and storage permissions are
        // requested first.
        if(Build.VERSION.SDK_INT >= 23 && !UtilLocation.getInstance().isGpsEnable()){
            new AlertDialog.Builder(getContext()).setTitle(getResources().getString(R.string.dialog_title_prompt)).setMessage(R.string.open_gps_assisted_bluetooth_search).setPositiveButton(R.string.common_sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }else if(Build.VERSION.SDK_INT < 23){
            Log.e(TAG,"api小于23");
            Intent intent1 = new Intent(getActivity(), SettingScanDeviceActivity.class);
            startActivity(intent1);
        }else{
            Log.e(TAG,"Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT);
            AndPermission.with(this)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(new Rationale() {
                        @Override
                        public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                            Log.e(TAG,"我的设备，拒绝提供权限");
                            // The rationale step continues the request at once without showing any
                            // explanation.
                            executor.execute();
                        }
                    })
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Log.e(TAG,"启动WristbandSettingScanDeviceActivity");
                            Intent intent = new Intent(getActivity(), SettingScanDeviceActivity.class);
                            startActivity(intent);
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // When a permission has been permanently denied, the app's permission
                            // settings are requested through SettingService, calling execute and
                            // then cancel. An ordinary denial does nothing.
                            if (AndPermission.hasAlwaysDeniedPermission(HomeDeviceFragment.this, permissions)) {
                                Log.e(TAG,"我的设备，持续拒绝");
                                SettingService settingService = AndPermission.permissionSetting(HomeDeviceFragment.this);
                                settingService.execute();
                                settingService.cancel();
                            }
                        }
                    })
                    .start();
        }
    }
    /**
     * Opens the long-sit settings screen only while connected; otherwise a toast asks the user to
     * connect. The alarm, memorandum and AGPS rows use the same connection check.
     */
    private void jumpToSetLongSit() {
        if (mWristbandManager.isConnect()) {
            Intent intent = new Intent(getActivity(), SettingLongSitActivity.class);
            getActivity().startActivity(intent);
        } else {
            showToast(R.string.please_connect_band);
        }
    }
    /**
     * Loads the saved window, or the 22:00 to 08:00 fallback from parseNoDisturbTimeFromStr, and
     * opens the time picker preset to it. The result is handled in the save listener set up by
     * showTimeInfoDialog.
     */
    private void jumpToSetNoDisturb() {
        if (mWristbandManager.isConnect()) {
            int startHour = 0;
            int startMinute = 0;
            int endHour = 0;
            int endMinute = 0;
            boolean isRepetition = false;
            Log.d(TAG, "选择勿扰模式时间");
            NoDisturbTimeBean noDisturbTimeBean = parseNoDisturbTimeFromStr();
            startHour = noDisturbTimeBean.getStartHour();
            startMinute = noDisturbTimeBean.getStartMinute();
            endHour = noDisturbTimeBean.getEndHour();
            endMinute = noDisturbTimeBean.getEndMinute();
            isRepetition = noDisturbTimeBean.isRepetition();
            showTimeInfoDialog(startHour, startMinute, endHour, endMinute, isRepetition);
        } else {
            showToast(R.string.please_connect_band);
        }
    }
    /**
     * The picker opens preset to the stored interval, and its result arrives in onValueInfoSaved.
     */
    private void jumpToSetPutDownThePhoneInterval(){
        if (mWristbandManager.isConnect()) {
            showSetInfoDialog(ValuePickerFragment.TYPE_PUTDOWN_THE_PHONE_INTERVAL, SPWristbandConfigInfo.getPutDownThePhoneInterval(getContext()));
        }else {
            showToast(R.string.please_connect_band);
        }
    }
    /**
     * Asks the band to raise its immediate alert, provided a connection is open.
     */
    private void jumpToFindBand() {
        if (mWristbandManager.isConnect()) {
            mWristbandManager.enableImmediateAlert(true);
        } else {
            showToast(R.string.please_connect_band);
        }
    }
    /**
     * Toggles the unit system between the two stored values and sends it to the band, with no
     * connection check. Stored 1 becomes 2 with the inch label; any other stored value, including
     * 2, becomes 1 with the metric label.
     */
    private void jumpToSetUnit() {
        {
            ProgressDialogUtils progressDialogUtils = ProgressDialogUtils.getInstance();
            progressDialogUtils.showProgressBar(getActivity(), getResources().getString(R.string.settings_mydevice_syncing_user_profile),
                    new ProgressDialogUtils.ProgressBarSupperCallback() {
                        @Override
                        public void onSupperTimeout() {
                            super.onSupperTimeout();
                            Log.w(TAG, "Wait Progress Timeout");
                            showToast(R.string.progress_bar_timeout);
                            mWristbandManager.close();
                            ProgressDialogUtils.getInstance().cancelProgressBar();
                        }
                    });
        }
        // The bar shown in the block above is cancelled here, before the new unit is stored and
        // sent.
        ProgressDialogUtils.getInstance().cancelProgressBar();
        if(SPWristbandConfigInfo.getUnitValue(getContext()) == 1){
            SPWristbandConfigInfo.setUnitValue(getContext(),2);
            mWristbandManager.setUnitSystem(2);
            mtvUnitValue.setText(getResources().getString(R.string.settings_mydevice_unit_inch));
        }else{
            SPWristbandConfigInfo.setUnitValue(getContext(),1);
            mWristbandManager.setUnitSystem(1);
            mtvUnitValue.setText(getResources().getString(R.string.settings_mydevice_unit_metric));
        }
    }
    /**
     * Toggles the stored map engine. From MAP_ENGINE_VALUE_BAIDU it switches to
     * MAP_ENGINE_VALUE_GOOGLE only when isGoogleMapUseful reports it usable; otherwise it keeps
     * the current engine and shows a toast. Any other stored value becomes MAP_ENGINE_VALUE_BAIDU.
     */
    private void jumpToSetMapEngine(){
        ProgressDialogUtils progressDialogUtils = ProgressDialogUtils.getInstance();
        progressDialogUtils.showProgressBar(getActivity(), getResources().getString(R.string.settings_mydevice_syncing_user_profile),
                new ProgressDialogUtils.ProgressBarSupperCallback() {
                    @Override
                    public void onSupperTimeout() {
                        super.onSupperTimeout();
                        Log.w(TAG, "Wait Progress Timeout");
                        showToast(R.string.progress_bar_timeout);
                        ProgressDialogUtils.getInstance().cancelProgressBar();
                    }
                });
        if(SPWristbandConfigInfo.getMapEngineValue(getContext()) == SPWristbandConfigInfo.MAP_ENGINE_VALUE_BAIDU) {
            if(mCalculationUtils.isGoogleMapUseful()) {
                SPWristbandConfigInfo.setMapEngineValue(getContext(), SPWristbandConfigInfo.MAP_ENGINE_VALUE_GOOGLE);
                mtvMapEngineValue.setText(getResources().getString(R.string.dialog_google_map));
                try {
                    // Thread.sleep is static, so calling it through the new Thread object pauses
                    // the calling thread, here the UI thread, for 500 ms; the Thread object itself
                    // is never started. The progress bar is cancelled once the pause ends.
                    Thread thread = new Thread();
                    thread.sleep(500);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ProgressDialogUtils.getInstance().cancelProgressBar();
            }else {
                ProgressDialogUtils.getInstance().cancelProgressBar();
                showToast(getResources().getString(R.string.run_set_google_play_useless));
            }
        }else {
            SPWristbandConfigInfo.setMapEngineValue(getContext(), SPWristbandConfigInfo.MAP_ENGINE_VALUE_BAIDU);
            mtvMapEngineValue.setText(getResources().getString(R.string.dialog_baidu_map));
            try {
                Thread thread = new Thread();
                thread.sleep(500);
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
            ProgressDialogUtils.getInstance().cancelProgressBar();
        }
    }
    /**
     * Requires a connection, then camera and storage permissions on API 23 and above, before
     * opening CameraActivity. The permission flow matches jumpToMyDevice, including the settings
     * hand-off on permanent denial.
     */
    private void jumpToMyCamera() {
        if (mWristbandManager.isConnect()) {
            if(Build.VERSION.SDK_INT < 23){
                Log.e(TAG,"api小于23");
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                getActivity().startActivity(intent);
            } else{
                Log.e(TAG,"Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT);
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .rationale(new Rationale() {
                            @Override
                            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                Log.e(TAG,"我的设备，拒绝提供权限");
                                executor.execute();
                            }
                        })
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                Log.e(TAG,"启动CameraActivity");
                                Intent intent = new Intent(getActivity(), CameraActivity.class);
                                getActivity().startActivity(intent);
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                if (AndPermission.hasAlwaysDeniedPermission(HomeDeviceFragment.this, permissions)) {
                                    Log.e(TAG,"我的设备，持续拒绝");
                                    SettingService settingService = AndPermission.permissionSetting(HomeDeviceFragment.this);
                                    settingService.execute();
                                    settingService.cancel();
                                }
                            }
                        })
                        .start();
            }
        } else {
            showToast(R.string.please_connect_band);
        }
    }

    /**
     * Flips the band's clock format. Because of the gate check, nothing happens until initialUI
     * has run once with the band connected. The new value is computed first but stored and sent
     * only while connected: stored 2 becomes 1 with the 12-hour label, and any other value becomes
     * 2 with the 24-hour label.
     */
    private void jumpToSetTimeFormat(){
        if(!getCheckListener()){
            return;
        }
        byte timeFormat = SPWristbandConfigInfo.getControlSwitchWristBandTimeFormat(getActivity());
        Log.e(TAG,"timeFormat = " + timeFormat);
        String timeFormatStr = "";
        // 1 is the 12-hour format, 2 the 24-hour format
        if (timeFormat == 2) {
            timeFormat = 1;
            timeFormatStr = getResources().getString(R.string.wristband_time_format_value_12);
        } else {
            timeFormat = 2;
            timeFormatStr = getResources().getString(R.string.wristband_time_format_value_24);
        }
        if(mWristbandManager.isConnect()){
            SPWristbandConfigInfo.setControlSwitchWristBandTimeFormat(getActivity(), timeFormat);
            mtvWristBandTimeFormatValue.setText(timeFormatStr);
            // Progress pattern shared with the switch handlers. The bar's timeout handler shows a
            // toast, closes the wristband link and cancels the bar. A worker thread makes the band
            // call and cancels the bar once the call returns, so whichever finishes first
            // dismisses it.
            ProgressDialogUtils progressDialogUtils = ProgressDialogUtils.getInstance();
            progressDialogUtils.showProgressBar(getActivity(), getResources().getString(R.string.settings_mydevice_syncing_user_profile),
                    new ProgressDialogUtils.ProgressBarSupperCallback() {
                        @Override
                        public void onSupperTimeout() {
                            super.onSupperTimeout();
                            Log.w(TAG, "Wait Progress Timeout");
                            showToast(R.string.progress_bar_timeout);
                            mWristbandManager.close();
                            ProgressDialogUtils.getInstance().cancelProgressBar();
                        }
                    });
            // timeFormat is reassigned above, so it is not effectively final; the copy in temp is
            // what the worker thread captures.
            final int temp = timeFormat;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mWristbandManager.SetWristBandTimeFormat((byte)temp);
                    ProgressDialogUtils.getInstance().cancelProgressBar();
                }
            }).start();
        }else {
            showToast(R.string.please_connect_band);
        }
    }
    private void jumpToSmartAlarm(){
        if(mWristbandManager.isConnect()){
            Intent intent = new Intent(getActivity(), SettingAlarmActivity.class);
            getActivity().startActivity(intent);
        }else {
            showToast(R.string.please_connect_band);
        }
    }
    private void jumpToMemorandum(){
        if(mWristbandManager.isConnect()){
            Intent intent = new Intent(getActivity(), MemorandumActivity.class);
            getActivity().startActivity(intent);
        }else {
            showToast(R.string.please_connect_band);
        }
    }
    /**
     * Message-push settings open without a connection check.
     */
    private void jumpToMessagePush(){
        Intent intent = new Intent(getActivity(), SettingMessageActivity.class);
        getActivity().startActivity(intent);
    }
    /**
     * The band's Bluetooth address goes to the next screen as the "macAddress" extra. jumpToStrava
     * passes the same extra without checking the connection first.
     */
    private void jumpToWeRun(){
        if(mWristbandManager.isConnect()){
            Intent intent = new Intent(getActivity(), SettingWeRunActivity.class);
            intent.putExtra("macAddress", mWristbandManager.getBluetoothAddress());
            getActivity().startActivity(intent);
        }else {
            showToast(R.string.please_connect_band);
        }
    }

    private void jumpToStrava(){
        Intent intent = new Intent(getActivity(), SettingStravaActivity.class);
        intent.putExtra("macAddress", mWristbandManager.getBluetoothAddress());
        getActivity().startActivity(intent);
    }

    /**
     * Renaming needs the band both connected and ready. The current name shown in the dialog is
     * the name stored for the band's address. When nothing is stored, it falls back to the name
     * the Bluetooth adapter reports for that address.
     */
    private void jumpToRenameBand() {
        if (mWristbandManager.isConnect()) {
            if (mWristbandManager.isReady() == false) {
                showToast(R.string.please_wait_band_ready);
            } else {
                String info = SPWristbandConfigInfo.getInfoKeyValue(getActivity(), mWristbandManager.getBluetoothAddress());
                if (TextUtils.isEmpty(info)) {
                    String btAddress = mWristbandManager.getBluetoothAddress();
                    // getRemoteDevice builds a BluetoothDevice for the address, and its getName
                    // can return null when no name is known.
                    BluetoothDevice bluetoothDevice = mGlobalGatt.getBluetoothAdapter().getRemoteDevice(btAddress);
                    info = bluetoothDevice.getName();
                }
                showRenameDialog(info);
            }
        } else {
            showToast(R.string.please_connect_band);
        }
    }
    /**
     * Firmware update works the other way round from the other rows. It refuses while connected,
     * asking the user to disconnect first, and opens DfuActivity only when no connection is open.
     */
    private void jumpToUpdateBle() {
        if(mWristbandManager.isConnect()){
            showToast(R.string.ota_disconnect_from_the_device);
            return;
        }
        Intent intent = new Intent(getActivity(), DfuActivity.class);
        getActivity().startActivity(intent);
    }
    /**
     * Requires a connection, then location and storage permissions, before asking the user to
     * confirm the AGPS update in showAgpsUpdateDialog. A permanent denial sends the user to the
     * permission settings, as in jumpToMyDevice.
     */
    private void jumpToUpdateAGPS(){
        if (mWristbandManager.isConnect()) {
            AndPermission.with(this).permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(new Rationale() {
                @Override
                public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                    Log.e(TAG,"未获取到AGPS升级所需权限");
                    executor.execute();
                }
            })
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Log.e(TAG,"已获取所需权限，开始AGPS升级操作");
                            showAgpsUpdateDialog();
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            if (AndPermission.hasAlwaysDeniedPermission(HomeDeviceFragment.this, permissions)) {
                                Log.e(TAG,"AGPS升级所需权限被持续拒绝授予");
                                SettingService settingService = AndPermission.permissionSetting(HomeDeviceFragment.this);
                                settingService.execute();
                                settingService.cancel();
                            }
                        }
                    })
                    .start();
        } else {
            showToast(R.string.please_connect_band);
        }
    }

    /**
     * Opens the raw debug-data screen with no connection check; the row itself is shown only when
     * FunctionModuleManager reports the function.
     */
    private void jumpToSettingsDebugRawData(){
        startActivity(new Intent(getActivity(), DebugRawDataActivity.class));
    }

    /**
     * Template shared by the connected switch handlers. Return when the new state equals the
     * stored one, and return while the gate is off. Then, if connected, store the new value first
     * and push it to the band under the progress pattern. Storing first means the preference holds
     * the new value even if the band call times out.
     */
    private void switchOnTurnOverWrist(boolean on) {
        // This equality test is what makes initialUI's setChecked calls harmless. They set each
        // box to its stored value, so the handler sees no change and returns.
        if(on == SPWristbandConfigInfo.getControlSwitchTurnOverWrist(getActivity())){
            Log.e(TAG, "isChecked: " + on + ", SPWristbandConfigInfo.getControlSwitchTurnOverWrist(WristbandSettingsActivity.this): " + SPWristbandConfigInfo.getControlSwitchTurnOverWrist(getActivity()));
            return;
        }
        if (!getCheckListener()) {
            return;
        }
        if (mWristbandManager.isConnect()) {
            SPWristbandConfigInfo.setControlSwitchTurnOverWrist(getActivity(), on);
            ProgressDialogUtils progressDialogUtils = ProgressDialogUtils.getInstance();
            progressDialogUtils.showProgressBar(getActivity(), getResources().getString(R.string.settings_mydevice_syncing_user_profile),
                    new ProgressDialogUtils.ProgressBarSupperCallback() {
                        @Override
                        public void onSupperTimeout() {
                            super.onSupperTimeout();
                            Log.w(TAG, "Wait Progress Timeout");
                            showToast(R.string.progress_bar_timeout);
                            mWristbandManager.close();
                            ProgressDialogUtils.getInstance().cancelProgressBar();
                        }
                    });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // on is effectively final, so the anonymous Runnable can capture it directly.
                    mWristbandManager.SetTurnOverWrist(on);
                    ProgressDialogUtils.getInstance().cancelProgressBar();
                }
            }).start();
        } else {
            showToast(R.string.please_connect_band);
        }
    }
    /**
     * Same template as switchOnTurnOverWrist, sending SetContinueHrp; turning it on also shows the
     * hrp_alarm_time_toast message.
     */
    private void switchOnBackgroundHrp(boolean on) {

        if(on == SPWristbandConfigInfo.getContinueHrpControl(getActivity())){
            Log.d(TAG, "isChecked: " + on + ", SPWristbandConfigInfo.getContinueHrpControl(WristbandSettingsActivity.this): " + SPWristbandConfigInfo.getContinueHrpControl(getActivity()));
            return;
        }
        if (!getCheckListener()) {
            return;
        }
        if (mWristbandManager.isConnect()) {
            SPWristbandConfigInfo.setContinueHrpControl(getActivity(), on);
            ProgressDialogUtils progressDialogUtils = ProgressDialogUtils.getInstance();
            progressDialogUtils.showProgressBar(getActivity(), getResources().getString(R.string.settings_mydevice_syncing_user_profile),
                    new ProgressDialogUtils.ProgressBarSupperCallback() {
                        @Override
                        public void onSupperTimeout() {
                            super.onSupperTimeout();
                            Log.w(TAG, "Wait Progress Timeout");
                            showToast(R.string.progress_bar_timeout);
                            mWristbandManager.close();
                            ProgressDialogUtils.getInstance().cancelProgressBar();
                        }
                    });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mWristbandManager.SetContinueHrp(on);
                    ProgressDialogUtils.getInstance().cancelProgressBar();
                }
            }).start();

            // The toast appears right after the worker thread starts, without waiting for the band
            // call to finish.
            if (on == true) {
                showToast(R.string.hrp_alarm_time_toast);
            }
        } else {
            showToast(R.string.please_connect_band);
        }
    }
    /**
     * Blood-pressure counterpart of switchOnBackgroundHrp, sending SetContinueBp and showing
     * bp_alarm_time_toast on enable.
     */
    private void switchOnBackgroundBp(boolean on) {

        if(on == SPWristbandConfigInfo.getContinueBpControl(getActivity())){
            Log.d(TAG, "isChecked: " + on + ", SPWristbandConfigInfo.getContinueBpControl(WristbandSettingsActivity.this): " + SPWristbandConfigInfo.getContinueBpControl(getActivity()));
            return;
        }
        if (!getCheckListener()) {
            return;
        }
        if (mWristbandManager.isConnect()) {
            SPWristbandConfigInfo.setContinueBpControl(getActivity(), on);
            ProgressDialogUtils progressDialogUtils = ProgressDialogUtils.getInstance();
            progressDialogUtils.showProgressBar(getActivity(), getResources().getString(R.string.settings_mydevice_syncing_user_profile),
                    new ProgressDialogUtils.ProgressBarSupperCallback() {
                        @Override
                        public void onSupperTimeout() {
                            super.onSupperTimeout();
                            Log.w(TAG, "Wait Progress Timeout");
                            showToast(R.string.progress_bar_timeout);
                            mWristbandManager.close();
                            ProgressDialogUtils.getInstance().cancelProgressBar();
                        }
                    });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mWristbandManager.SetContinueBp(on);
                    ProgressDialogUtils.getInstance().cancelProgressBar();
                }
            }).start();

            if (on == true) {
                showToast(R.string.bp_alarm_time_toast);
            }
        } else {
            showToast(R.string.please_connect_band);
        }
    }

    /**
     * Find-phone is a phone-side setting. Apart from the gate there is no equality or connection
     * check, and nothing is sent to the band. The worker thread holds the progress bar for a fixed
     * 1.5 s before cancelling it. The choice is stored at the end whether or not the band is
     * connected.
     */
    private void switchOnFindPhone(boolean on) {
        if (!getCheckListener()) {
            return;
        }
        ProgressDialogUtils progressDialogUtils = ProgressDialogUtils.getInstance();
        progressDialogUtils.showProgressBar(getActivity(), getResources().getString(R.string.settings_mydevice_syncing_user_profile),
                new ProgressDialogUtils.ProgressBarSupperCallback() {
                    @Override
                    public void onSupperTimeout() {
                        super.onSupperTimeout();
                        Log.w(TAG, "Wait Progress Timeout");
                        showToast(R.string.progress_bar_timeout);
                        mWristbandManager.close();
                        ProgressDialogUtils.getInstance().cancelProgressBar();
                    }
                });
        new Thread(new Runnable() {
            @Override
            public void run() {
                sleep(1500);
                ProgressDialogUtils.getInstance().cancelProgressBar();
            }
        }).start();
        // When enabled, the activity's volume keys are bound to the music stream through
        // setVolumeControlStream.
        if (on) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        SPWristbandConfigInfo.setControlSwitchFindPhone(getActivity(), on);

    }


    private void switchOnLongSit(boolean on) {
        if(on == SPWristbandConfigInfo.getControlSwitchLongSit(getActivity())){
            Log.d(TAG, "isChecked: " + on + ", SPWristbandConfigInfo.getControlSwitchLongSit(WristbandSettingsActivity.this): " + SPWristbandConfigInfo.getControlSwitchLongSit(getActivity()));
            return;
        }
        if (!getCheckListener()) {
            return;
        }
        if (mWristbandManager.isConnect()) {
            SPWristbandConfigInfo.setControlSwitchLongSit(getActivity(), on);
            ProgressDialogUtils progressDialogUtils = ProgressDialogUtils.getInstance();
            progressDialogUtils.showProgressBar(getActivity(), getResources().getString(R.string.settings_mydevice_syncing_user_profile),
                    new ProgressDialogUtils.ProgressBarSupperCallback() {
                        @Override
                        public void onSupperTimeout() {
                            super.onSupperTimeout();
                            Log.w(TAG, "Wait Progress Timeout");
                            showToast(R.string.progress_bar_timeout);
                            mWristbandManager.close();
                            ProgressDialogUtils.getInstance().cancelProgressBar();
                        }
                    });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Long-sit uses the same template, but the band call also carries the stored
                    // start time, end time and cycle time, so the current long-sit settings go out
                    // with each on/off change.
                    mWristbandManager.SetLongSit(on, SPWristbandConfigInfo.getLongSitStartTime(getActivity()), SPWristbandConfigInfo.getLongSitEndTime(getActivity()), SPWristbandConfigInfo.getLongSitCycleTime(getActivity()));
                    ProgressDialogUtils.getInstance().cancelProgressBar();
                }
            }).start();

            if (on == true) {
                showToast(R.string.settings_mydevice_long_sit_alarm_time_toast);
            }
        } else {
            showToast(R.string.please_connect_band);
        }
    }

    private void switchOnNoDisturb(boolean on) {
        if(on == SPWristbandConfigInfo.getControlSwitchNoDisturb(getActivity())){
            Log.d(TAG, "isChecked: " + on + ", SPWristbandConfigInfo.getControlSwitchNoDisturb(getActivity()): " + SPWristbandConfigInfo.getControlSwitchNoDisturb(getActivity()));
            return;
        }
        if (!getCheckListener()) {
            return;
        }
        if (mWristbandManager.isConnect()) {
            int startHour = 0;
            int startMinute = 0;
            int endHour = 0;
            int endMinute = 0;
            // The stored switch is written before the window is parsed. The packet then carries
            // the new state, the stored repetition flag and the parsed start and end. With the
            // switch turned on and "23:00--06:30" stored, the packet gets true, the repetition
            // flag, 23, 0, 6 and 30.
            SPWristbandConfigInfo.setControlSwitchNoDisturb(getActivity(), on);
            NoDisturbTimeBean noDisturbTimeBean = parseNoDisturbTimeFromStr();
            startHour = noDisturbTimeBean.getStartHour();
            startMinute = noDisturbTimeBean.getStartMinute();
            endHour = noDisturbTimeBean.getEndHour();
            endMinute = noDisturbTimeBean.getEndMinute();
            ProgressDialogUtils progressDialogUtils = ProgressDialogUtils.getInstance();
            progressDialogUtils.showProgressBar(getActivity(), getResources().getString(R.string.settings_mydevice_syncing_user_profile),
                    new ProgressDialogUtils.ProgressBarSupperCallback() {
                        @Override
                        public void onSupperTimeout() {
                            super.onSupperTimeout();
                            Log.w(TAG, "Wait Progress Timeout");
                            showToast(R.string.progress_bar_timeout);
                            mWristbandManager.close();
                            ProgressDialogUtils.getInstance().cancelProgressBar();
                        }
                    });
            // Constructor order is on, repetition, start hour, start minute, end hour, end minute;
            // showTimeInfoDialog builds the same packet in the same order.
            final ApplicationLayerNoDisturbPacket noDisturbPacket = new ApplicationLayerNoDisturbPacket(on,noDisturbTimeBean.isRepetition(),startHour,startMinute,endHour,endMinute);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mWristbandManager.SetNoDisturb(noDisturbPacket);
                    ProgressDialogUtils.getInstance().cancelProgressBar();
                }
            }).start();
            // The window label is refreshed in both cases but is visible only when the mode is on.
            if (on == true) {
                mtvNoDisturbValue.setText(SPWristbandConfigInfo.getNoDisturbTime(getActivity()));
                mtvNoDisturbValue.setVisibility(View.VISIBLE);
                showToast(R.string.no_disturb_time_toast);
            } else {
                mtvNoDisturbValue.setText(SPWristbandConfigInfo.getNoDisturbTime(getActivity()));
                mtvNoDisturbValue.setVisibility(View.GONE);
            }
        } else {
            showToast(R.string.please_connect_band);
        }
    }

    private void switchOnPutDownThePhone(boolean on){
        if(on == SPWristbandConfigInfo.getControlSwitchPutDownThePhone(getActivity())){
            Log.d(TAG, "isChecked: " + on + ", SPWristbandConfigInfo.getControlSwitchPutDownThePhone(getActivity()): " + SPWristbandConfigInfo.getControlSwitchPutDownThePhone(getActivity()));
            return;
        }
        if (!getCheckListener()) {
            return;
        }
        // Put-down-the-phone runs on the phone, with no connection check. Enabling stores true and
        // starts SettingPutDownThePhoneService; disabling stores false and stops it. The enable
        // toast formats the stored interval into mFormatPutDownThePhoneRemind.
        if(on == true) {
            SPWristbandConfigInfo.setControlSwitchPutDownThePhone(getActivity(),true);
            Intent intent = new Intent(getActivity(), SettingPutDownThePhoneService.class);
            getActivity().startService(intent);
            showToast(String.format(mFormatPutDownThePhoneRemind, SPWristbandConfigInfo.getPutDownThePhoneInterval(getContext())));
        }else {
            SPWristbandConfigInfo.setControlSwitchPutDownThePhone(getActivity(),false);
            Intent intent = new Intent(getActivity(), SettingPutDownThePhoneService.class);
            getActivity().stopService(intent);
        }
    }

    private void switchOnSmartLostSwitch(boolean on) {
        if(on == SPWristbandConfigInfo.getControlSwitchLost(getActivity())){
            return;
        }
        if (!getCheckListener()) {
            return;
        }
        if (mWristbandManager.isConnect()) {
            SPWristbandConfigInfo.setControlSwitchLost(getActivity(), on);
            ProgressDialogUtils progressDialogUtils = ProgressDialogUtils.getInstance();
            progressDialogUtils.showProgressBar(getActivity(), getResources().getString(R.string.settings_mydevice_syncing_user_profile),
                    new ProgressDialogUtils.ProgressBarSupperCallback() {
                        @Override
                        public void onSupperTimeout() {
                            super.onSupperTimeout();
                            Log.w(TAG, "Wait Progress Timeout");
                            showToast(R.string.progress_bar_timeout);
                            mWristbandManager.close();
                            ProgressDialogUtils.getInstance().cancelProgressBar();
                        }
                    });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Link-loss alert uses the same template, sending enableLinkLossAlert with the
                    // new state from the worker thread.
                    mWristbandManager.enableLinkLossAlert(on);
                    ProgressDialogUtils.getInstance().cancelProgressBar();
                }
            }).start();

        } else {
            showToast(R.string.please_connect_band);
        }
    }
    /**
     * ****************************************************************
     * 以下是Dialog的各方法
     * ****************************************************************
     */

    private void showTimeInfoDialog(int noDisturbDefStartHour, int noDisturbDefStartMinute,
                                    int noDisturbDefEndHour, int noDisturbDefEndMinute, boolean isRepetition) {
        // Opens the no-disturb time picker preset to the given window and handles its save. On
        // save the window is stored first. It is then either sent at once or handed to
        // switchOnNoDisturb, depending on the switch.
        FragmentManager fragmentManager = getFragmentManager();
        NoDisturbInfoFragment mNoDisturbInfoFragment = NoDisturbInfoFragment.getInstance(getActivity());
        mNoDisturbInfoFragment.setOnNoDisturbSaveListener(new NoDisturbInfoFragment.OnNoDisturbSaveListener() {
            @Override
            public void onTimeSaved(int startHour, int startMinute, int endHour, int endMinute, boolean isRepetition) {
                String resTime;
                String startTime;
                String endTime;
                Log.e(TAG, "startHour = " + startHour
                        + ",startMinute = " + startMinute + ",endHour = " + endHour
                        + ",endMinute = " + endMinute + ",IsRepetion = " + isRepetition);
                // Times are formatted by UtilDate.formatHourAndMinute and joined with "--", the
                // separator parseNoDisturbTimeFromStr splits on, so the string written here is the
                // one the send path reads back.
                startTime = UtilDate.formatHourAndMinute(startHour,startMinute);
                endTime = UtilDate.formatHourAndMinute(endHour,endMinute);
                resTime = startTime + "--" + endTime;
                Log.e(TAG, "resTime = " + resTime);
                // Repetition and time string are both stored before any send, because the send
                // path rereads them through parseNoDisturbTimeFromStr rather than using the
                // callback arguments.
                SPWristbandConfigInfo.setNoDisturbIsRepetition(getActivity(), isRepetition);
                SPWristbandConfigInfo.setNoDisturbTime(getActivity(), resTime);
                // When the switch is unchecked, nothing is sent here. The else branch checks it,
                // which fires onCheckedChanged and runs switchOnNoDisturb(true). That handler
                // stores the switch and sends the window only if the gate is open, the stored
                // switch was false and the band is connected.
                if (mcbNoDisturbSwitch.isChecked()) {
                    //开启勿扰模式
                    if (mWristbandManager.isConnect()) {
                        // Rewrites the stored switch with the checked state, which is true here.
                        // The later isChecked tests in this branch are also true, so the label is
                        // shown and the toast appears.
                        SPWristbandConfigInfo.setControlSwitchNoDisturb(getActivity(), mcbNoDisturbSwitch.isChecked());
                        NoDisturbTimeBean noDisturbTimeBean = parseNoDisturbTimeFromStr();
                        ProgressDialogUtils progressDialogUtils = ProgressDialogUtils.getInstance();
                        progressDialogUtils.showProgressBar(getActivity(), getResources().getString(R.string.settings_mydevice_syncing_user_profile),
                                new ProgressDialogUtils.ProgressBarSupperCallback() {
                                    @Override
                                    public void onSupperTimeout() {
                                        super.onSupperTimeout();
                                        Log.w(TAG, "Wait Progress Timeout");
                                        showToast(R.string.progress_bar_timeout);
                                        mWristbandManager.close();
                                        ProgressDialogUtils.getInstance().cancelProgressBar();
                                    }
                                });
                        final ApplicationLayerNoDisturbPacket noDisturbPacket = new ApplicationLayerNoDisturbPacket(mcbNoDisturbSwitch.isChecked(),noDisturbTimeBean.isRepetition(),noDisturbTimeBean.getStartHour(),noDisturbTimeBean.getStartMinute(),noDisturbTimeBean.getEndHour(),noDisturbTimeBean.getEndMinute());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mWristbandManager.SetNoDisturb(noDisturbPacket);
                                ProgressDialogUtils.getInstance().cancelProgressBar();
                            }
                        }).start();
                        if (mcbNoDisturbSwitch.isChecked() == true) {
                            mtvNoDisturbValue.setText(SPWristbandConfigInfo.getNoDisturbTime(getActivity()));
                            mtvNoDisturbValue.setVisibility(View.VISIBLE);
                            showToast(R.string.no_disturb_time_toast);
                        } else {
                            mtvNoDisturbValue.setText(SPWristbandConfigInfo.getNoDisturbTime(getActivity()));
                            mtvNoDisturbValue.setVisibility(View.GONE);
                        }
                    } else {
                        showToast(R.string.please_connect_band);
                    }
                } else {
                    //未开启勿扰模式
                    mcbNoDisturbSwitch.setChecked(true);
                }
            }
        });
        // The preset window is passed as fragment arguments under these literal keys, including
        // "noDisturbDefEndMinut" for the end minute. Bundle lookups are by exact key, so the
        // reading fragment must use identical strings.
        Bundle bundle = new Bundle();
        bundle.putInt("noDisturbDefStartHour", noDisturbDefStartHour);
        bundle.putInt("noDisturbDefStartMinute", noDisturbDefStartMinute);
        bundle.putInt("noDisturbDefEndHour", noDisturbDefEndHour);
        bundle.putInt("noDisturbDefEndMinut", noDisturbDefEndMinute);
        bundle.putBoolean("noDisturbIsRepetition", isRepetition);
        mNoDisturbInfoFragment.setArguments(bundle);
        mNoDisturbInfoFragment.show(fragmentManager, "alarm_fragment");
    }

    /**
     * Builds the rename dialog around a single-line EditText and keeps it in mRenameDialog until
     * it is dismissed. The band's current name is appended to the message text.
     */
    private void showRenameDialog(String name) {
        Log.i(TAG, "showRenameDialog");
        final EditText et = new EditText(getActivity());
        et.setSingleLine(true);
        mRenameDialog = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.settings_mydevice_rename_bracelet)
                .setMessage(getResources().getString(R.string.current_device_name) + name)
                .setView(et)
                .setPositiveButton(R.string.common_sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (mWristbandManager.isConnect()) {
                                    String input = et.getText().toString().trim();
                                    // An empty name after trimming is refused. The limit is 20
                                    // bytes in the default charset, UTF-8 on Android, not 20
                                    // characters. "Wristband-Demo" is 14 bytes and passes, while
                                    // seven three-byte characters make 21 bytes and are refused.
                                    if (input.equals("")) {
                                        showToast(R.string.name_should_not_null);
                                    } else if (input.getBytes().length > 20) {
                                        Log.e(TAG, "input.getBytes().length: " + input.getBytes().length);
                                        showToast(R.string.name_too_long);
                                    } else {
                                        Log.d(TAG, "set the device name, name: " + input);
                                        // The new name goes only to the band; this fragment does
                                        // not store it, so the next rename dialog takes its
                                        // current name from SPWristbandConfigInfo or the adapter.
                                        mWristbandManager.setDeviceName(input);
                                    }
                                } else {
                                    showToast(R.string.please_connect_band);
                                }
                            }
                        })
                .setNegativeButton(R.string.common_cancle, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the field on any dismissal keeps cancelRenameDialog from
                        // dismissing a dialog that is already gone.
                        mRenameDialog = null;
                    }
                })
                .show();
    }

    /**
     * Called from the disconnect callback so a rename dialog does not stay open after the link
     * drops; it does nothing when no dialog is showing.
     */
    private void cancelRenameDialog() {
        Log.i(TAG, "cancelRenameDialog");
        if (mRenameDialog != null) {
            mRenameDialog.dismiss();
            mRenameDialog = null;
        }
    }

    /**
     * Shows SportMapDialog inside a plain alert dialog. The alert is assigned to sportMapDialog
     * before the dismiss callback is installed, so the view can close its own dialog through that
     * field.
     */
    private void showSportMapDialog(){
        SportMapDialog sportMapDialogView = new SportMapDialog(getActivity());
        sportMapDialog = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.dialog_title_prompt)
                .setView(sportMapDialogView)
                .setNegativeButton(R.string.common_cancle, null)
                .show();

        sportMapDialogView.setmDismissCallbacks(new SportMapDialog.DismissCallbacks() {
            @Override
            public void dismiss(View view) {
                sportMapDialog.dismiss();
            }
        });

    }

    /**
     * First step of the AGPS update. The positive button starts the transfer in
     * showAgpsUpdateProgress; cancelling only closes the dialog, and the dismiss listener clears
     * mAgpsUpdateDialog.
     */
    private void showAgpsUpdateDialog() {
        Log.i(TAG, "showRenameDialog");
        mAgpsUpdateDialog = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.AGPS_update_title)
                .setMessage(R.string.AGPS_update_is_start)
                .setPositiveButton(R.string.common_sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                showAgpsUpdateProgress();
                            }
                        })
                .setNegativeButton(R.string.common_cancle, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mAgpsUpdateDialog = null;
                    }
                })
                .show();
    }

    /**
     * Shows the AGPS transfer fragment as non-cancelable, so back presses and outside taps cannot
     * close it while it runs, and reacts to its final state.
     */
    private void showAgpsUpdateProgress() {
        FragmentManager fragmentManager = getFragmentManager();
        AGPSTransFragment agpsTransFragment = AGPSTransFragment.getInstance(getActivity());
        agpsTransFragment.setCancelable(false);
        agpsTransFragment.setAgpsTransCallback(new AGPSTransFragment.AgpsTransCallback() {
            @Override
            public void onDismiss(int state) {
                // 1000: last AGPS frame failed, 1006: last AGPS frame succeeded
                if(state == 1000){
                    // Feedback is posted with runOnUiThread so it happens on the UI thread
                    // whatever thread delivers the state. A success hides the warning icon at
                    // once, without waiting for the next initialUI. States other than 1000 and
                    // 1006 produce no feedback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.AGPS_update_fail);
                        }
                    });

                }else if(state == 1006){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mivAGPSCaveat.setVisibility(View.GONE);
                            showToast(R.string.AGPS_update_success);
                        }
                    });
                }
            }
        });

        agpsTransFragment.show(fragmentManager, "agps_fragment");

    }

    /**
     * Sleeps the current thread and, on interruption, prints the exception and returns early.
     * switchOnFindPhone's worker thread uses it to hold the progress bar for 1.5 s.
     */
    private void sleep(int time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
