package com.smile.android.wristbanddemo;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.smile.android.wristbanddemo.backgroundscan.BluetoothScanAutoConnected;
import com.smile.android.wristbanddemo.bloodPressure.WristbandHomeFragmentBp;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.hrp.WristbandHomeFragmentHrp;
import com.smile.android.wristbanddemo.sleep.WristbandHomeFragmentSleep;
import com.smile.android.wristbanddemo.sport.WristbandHomeFragmentSport;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.FunctionModuleManager;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.HighLightView;
import com.smile.android.wristbanddemo.utility.RoundNavigationIndicator;
import com.smile.android.wristbanddemo.utility.SPUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.SystemBarTintManager;
import com.smile.android.wristbanddemo.utility.WristbandCalculator;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WriteLog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.SettingService;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeFirstPageFragment extends Fragment {
    private FragmentActivity fragmentActivity;
    public static boolean isPortrait = false;
    private static final boolean D = true;
    private static final String TAG = "HomeFirstPageFragment";
    private static final int MSG_MODE_HAS_NULL = 0x00;
    private static final int MSG_MODE_HAS_HRP = 0x01;
    private static final int MSG_MODE_HAS_HRP_BP = 0x02;
    private Context mContext;
    SystemBarTintManager tintManager;
    private WristbandManager mWristbandManager;
    private GlobalGreenDAO mGlobalGreenDAO;
    private Context context;
    private ViewPager vpNoExercise;
    private RoundNavigationIndicator indicator;
    private MyFragmentPagerAdapter noExercisePagerAdapter;
    private ArrayList<Fragment> noExerciseFragments;
    private FunctionModuleAnalysis functionModuleAnalysis=FunctionModuleAnalysis.getInstance();
    private FunctionModuleAnalysis.Control moduleControl;
    private BroadcastReceiver mReceiver;

    Fragment noExerciseHome1 = new WristbandHomeFragmentSport();
    Fragment noExerciseHome2 = new WristbandHomeFragmentSleep();
    Fragment noExerciseHome3 = new WristbandHomeFragmentHrp();
    Fragment noExerciseHome4 = new WristbandHomeFragmentBp();

    private HighLightView mHighLightView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "HomeFirstPageFragment,onCreateView");
        View root = inflater.inflate(R.layout.fragment_home01, null);
        getActivity().getWindow().setFormat(PixelFormat.TRANSPARENT);

        initUI(root);
        init();
        initEvent();
        fragmentActivity = getActivity();

        initViewPageNoExercise();
        // 默认地图引擎设置
        setDefaultMapEngine();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "HomeFirstPageFragment,onStart");
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ResetUI");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int num = intent.getIntExtra("ISRESTART", 0);
                if(num==1)
                {
                    sendModeMessage(MSG_MODE_HAS_HRP, null, -1, -1);

                }
            }
        };
        functionModuleAnalysis.setControl(moduleControl = functionModuleAnalysis.new Control(){

            @Override
            public void hasNull() {
                super.hasNull();
                Log.d(TAG, "MSG_MODE_HAS_NULL");
                sendModeMessage(MSG_MODE_HAS_NULL,null,-1,-1);
            }

            @Override
            public void hasHrp() {
                super.hasHrp();
                Log.d(TAG, "MSG_MODE_HAS_HRP");
                sendModeMessage(MSG_MODE_HAS_HRP,null,-1,-1);
            }

            @Override
            public void hasHrpBp() {
                super.hasHrpBp();
                Log.d(TAG, "MSG_MODE_HAS_HRP_BP");
                sendModeMessage(MSG_MODE_HAS_HRP_BP,null,-1,-1);
            }
        });
        // 注册广播接收器
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    /**
     * hidden为true表示Fragment被隐藏，false表示Fragment被显示。
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("OTA", "HomeFirstPageFragment,onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("OTA", "HomeFirstPageFragment,onStop");
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        functionModuleAnalysis.removeControl(moduleControl);
        Log.e(TAG, getClass().getName() + " onDestroyView");
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        Log.e("OTA", "HomeFirstPageFragment,onDestroy");
        super.onDestroy();

        if (noExerciseHome1 != null)
            ((WristbandHomeFragmentSport) noExerciseHome1).unregisterSyncDataBroadcast();
        if (noExerciseHome2 != null)
            ((WristbandHomeFragmentSleep) noExerciseHome2).unregisterSyncDataBroadcast();
        mWristbandManager.close();

        BluetoothScanAutoConnected.getInstance().unregisterBluetoothOnOffAutoStartBroadcast();

        // 日志对象只在获得写存储权限后创建
        if (ConstantParam.isInDebugMode() && mWriteLog != null) {
            mWriteLog.stopLog();
            mWriteLog.saveHciLog();
        }

    }


    /**
     * 初始化UI
     */
    private void initUI(View root) {
        mContext = getActivity().getApplicationContext();

        indicator = root.findViewById(R.id.indicator);
        vpNoExercise = root.findViewById(R.id.vpNoExercise);
    }

    /**
     * 初始化业务
     */
    private void init() {
        if(D) { Log.d(TAG, "init"); }

        mWristbandManager = WristbandManager.getInstance();
        // 数据库操作类
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();


        tintManager = new SystemBarTintManager(getActivity());
        // 初始化沉浸状态栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Status bar will be translucent, and draw under
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
        }
        fragmentActivity = getActivity();

        // 测试的时候写入日志
        if (ConstantParam.isInDebugMode()) {
            Log.i("moop", "日期");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.e(TAG, "api小于23");
                mWriteLog = new WriteLog(getActivity());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", java.util.Locale.US);
                String logFileName = formatter.format(new Date());
                mWriteLog.setName(logFileName);
                mWriteLog.startLog();
            } else {
                AndPermission.with(getActivity())
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .rationale(new Rationale() {
                            @Override
                            public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                                // 此对话框可以自定义，调用executor.execute()允许申请，否则调用executor.cancel()拒绝申请
                                executor.execute();
                            }
                        })
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                mWriteLog = new WriteLog(getActivity());
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", java.util.Locale.US);
                                String logFileName = formatter.format(new Date());
                                mWriteLog.setName(logFileName);
                                mWriteLog.startLog();
                            }
                        }).onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
                            SettingService settingService = AndPermission.permissionSetting(getActivity());
                            settingService.execute();
                            settingService.cancel();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 初始化事件监听器
     */
    private void initEvent() {
    }

    private void showPageNoExercise(int length) {
        Log.d(TAG, "showPageNoExercise");
        // 跳到第一页
        vpNoExercise.setVisibility(View.VISIBLE);
        vpNoExercise.setCurrentItem(0);
        indicator.setLenght(length);
        indicator.setSelected(0);
        indicator.draw();
    }

    private void initViewPageNoExercise() {
        Log.d(TAG, "initViewPageNoExercise");

        int length = 0;
        noExerciseFragments = new ArrayList<>();
        noExercisePagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), noExerciseFragments);

        if(FunctionModuleManager.getSportModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            noExerciseFragments.add(noExerciseHome1);
            length++;
            Log.d(TAG,"有记步模块");
        } else {
            Log.d(TAG,"无记步模块");
        }


        if(FunctionModuleManager.getSleepModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            noExerciseFragments.add(noExerciseHome2);
            length++;
            Log.d(TAG,"有睡眠模块");
        } else {
            Log.d(TAG,"无睡眠模块");
        }

        if(FunctionModuleManager.getHrpModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            noExerciseFragments.add(noExerciseHome3);
            length++;
            Log.d(TAG,"有心率模块");
        } else {
            Log.d(TAG,"无心率模块");
        }

        if(FunctionModuleManager.getBpModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS){
            noExerciseFragments.add(noExerciseHome4);
            length++;
            Log.d(TAG,"有血压模块");
        } else {
            Log.d(TAG,"无血压模块");
        }

        Log.d(TAG,"noExerciseFragments.size = " + noExerciseFragments.size());

        vpNoExercise.setPageTransformer(true, new CubeOutTransformer());
        vpNoExercise.setAdapter(noExercisePagerAdapter);

        showPageNoExercise(length);

        vpNoExercise.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setSelected(position);
                indicator.draw();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void upDateViewPageNoExercise() {
        Log.d(TAG, "upDateViewPageNoExercise");


        int length = 2;

        // 已经有心率功能
        if (noExerciseFragments.contains(noExerciseHome3)) {
            noExerciseFragments.remove(noExerciseHome3);
        }
        // 已经有血压功能
        if (noExerciseFragments.contains(noExerciseHome4)) {
            noExerciseFragments.remove(noExerciseHome4);
        }

        if(FunctionModuleManager.getHrpModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            noExerciseFragments.add(noExerciseHome3);
            length++;
        }

        if(FunctionModuleManager.getBpModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            noExerciseFragments.add(noExerciseHome4);
            length++;
        }

        noExercisePagerAdapter.notifyDataSetChanged();
        showPageNoExercise(noExerciseFragments.size());
    }



    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MODE_HAS_NULL:
                    upDateViewPageNoExercise();
                    break;
                case MSG_MODE_HAS_HRP:
                    upDateViewPageNoExercise();
                    break;
                case MSG_MODE_HAS_HRP_BP:
                    upDateViewPageNoExercise();
                    break;
            }
        }
    };

    /**
     * 向mHandle发送消息
     *
     * @param msgWhat
     * @param msgObj
     * @param arg1
     * @param arg2
     */
    private void sendModeMessage(int msgWhat, Object msgObj, int arg1, int arg2) {
        if (this.mHandle != null) {
            Message msg = Message.obtain();
            msg.what = msgWhat;
            if (arg1 != -1) {
                msg.arg1 = arg1;
            }
            if (arg2 != -1) {
                msg.arg2 = arg2;
            }
            if (msgObj != null) {
                msg.obj = msgObj;
            }
            this.mHandle.sendMessage(msg);
        } else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }

    // 写入日志的操作
    WriteLog mWriteLog;


    private void finish() {
        getActivity().onBackPressed();
    }

    @Override
    public Context getContext() {
        return this.context != null ? this.context : super.getContext();
    }

    private void showGuide(View view, int resId) {
        showGuide(view, getResources().getString(resId));
    }

    private void showGuide(View view, String msg) {
        if (!isFirstLoad()) {
            return;
        }

        final int requestId = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        mHighLightView.showTipForView(view, msg, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 恢复屏幕方向
                getActivity().setRequestedOrientation(requestId);

                v.callOnClick();
            }
        });
    }

    private boolean isFirstLoad() {
        return SPWristbandConfigInfo.getFirstAppStartFlag(getActivity());
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    private void showShowDataBaseDataInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "Load all data in dao.");
                Log.w(TAG, "--------------------->>> Sport <<<---------------------");
                for (SportData data :GlobalGreenDAO.getInstance().loadAllSportData()) {
                    Log.i(TAG, WristbandCalculator.toDetailString(data));
                }
                Log.w(TAG, "--------------------->>> Sleep <<<---------------------");
                for (SleepData data : GlobalGreenDAO.getInstance().loadAllSleepData()) {
                    Log.i(TAG, WristbandCalculator.toDetailString(data));
                }
                Log.w(TAG, "--------------------->>> HRP <<<---------------------");
                for (HrpData data : GlobalGreenDAO.getInstance().loadAllHrpData()) {
                    Log.i(TAG, WristbandCalculator.toDetailString(data));
                }
                Log.w(TAG, "--------------------->>> Bp <<<---------------------");
                for (BpData data : GlobalGreenDAO.getInstance().loadAllBpData()) {
                    Log.i(TAG, WristbandCalculator.toDetailString(data));
                }
            }
        }).start();
    }

    /**
     * ﻿设置地图引擎：
     * 只要检测到国家信息中包含"CN、中国、zh"则认为在中国，默认设置为百度
     */
    private void setDefaultMapEngine() {
        // 先检测国家信息，默认设置为百度引擎
        String country = Locale.getDefault().getCountry() + Locale.getDefault().getDisplayCountry() + Locale.getDefault().getLanguage();
        // 在中国
        if (!(boolean) SPUtils.getValue(getActivity(), "already_set_map_engine", false) && (country.contains("CN") || country.contains("中国") || country.contains("zh"))) {
            SPWristbandConfigInfo.setMapEngineValue(getActivity(), SPWristbandConfigInfo.MAP_ENGINE_VALUE_BAIDU);
        }
    }


}
