/*
 * Builds the home dashboard that shows today's step, sleep, heart-rate and blood-pressure charts,
 * plus a running total of stored exercise records, all read from the local store. onCreateView
 * inflates the layout, caches views and format strings, attaches the click handler, and registers
 * a FunctionModuleAnalysis control and a local broadcast receiver; onDestroyView removes both
 * again. Each time the fragment starts or is shown again, init checks the FunctionModuleManager
 * flag of each of the five modules, shows or hides that module's section, and calls the matching
 * draw or fill method. Tapping a section opens DetailActivity with a per-module mode number, and
 * the control callbacks can later change which heart-rate and blood-pressure sections are visible.
 * The initial* methods write fixed sample records into the store.
 */
package com.smile.android.wristbanddemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.smile.android.wristbanddemo.bloodPressure.BpLineUiManager;
import com.smile.android.wristbanddemo.exercise.ExerciseCalculationUtils;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseSportInfoData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.hrp.HrpLineUiManager;
import com.smile.android.wristbanddemo.sleep.SleepLineUiManagerSpec;
import com.smile.android.wristbanddemo.sleep.SleepSubData;
import com.smile.android.wristbanddemo.sport.SportLineUiManager;
import com.smile.android.wristbanddemo.sport.SportSubData;
import com.smile.android.wristbanddemo.utility.DensityUtils;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.FunctionModuleManager;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandCalculator;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.view.SleepChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Implements View.OnClickListener so that one onClick switch on view id handles the title and all
 * five module areas wired in initEvent. The view fields below are filled by initUI during
 * onCreateView, so init, the draw methods and the control callbacks all rely on onCreateView
 * having run first.
 */
public class HomeReportFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "HomeReportFragment";
    /**
     * Compile-time switch: when true, the "if (D)" blocks in init write their per-module log
     * lines; setting it to false drops only those lines and leaves the unconditional Log calls in
     * place.
     */
    private static final boolean D = true;
    private TextView tvHomeReportTitle;
    private LineChartView sportChart;
    private SleepChart sleepChart;
    private LineChart hrpChart;
    private LineChart bpChart;
    private RelativeLayout mHRP_activity_content;
    private RelativeLayout mBP_activity_content;
    /**
     * Hosting activity captured in onCreateView; the control callbacks and showExerciseData use it
     * to post their view updates with runOnUiThread.
     */
    private FragmentActivity fragmentActivity;
    TextView tvNoDataSport;
    TextView tvNoDataSleep;
    TextView tvNoDataHrp;
    TextView tvNoDataBp;
    /**
     * Single Toast reused by showToast and created lazily on its first use.
     */
    private Toast mToast;
    /**
     * Format string for the sleep-chart tap message; onTap fills it with a header and four
     * two-digit hour and minute strings.
     */
    private String mFormatSelectSleep;
    private String mFormatSleep;
    private String mFormatDeep;
    private String mFormatLight;
    private String mFormatAwake;
    private String mFormatDate;
    private GlobalGreenDAO mGlobalGreenDAO;
    /**
     * Application context taken in onCreateView; it is used to create the ExerciseCalculationUtils
     * instance and to look up the LocalBroadcastManager when unregistering in onDestroyView.
     */
    private Context mContext;
    private WristbandManager mWristbandManager;
    private RelativeLayout mExercise_activity_content;
    /**
     * Turns the summed exercise duration into the text shown in tvExerciseTime.
     */
    private ExerciseCalculationUtils mCalculationUtils;
    private String mFormatExerciseDistance;
    private TextView tvExerciseDistance;
    private TextView tvExerciseTime;
    private TextView tvExerciseCalories;
    private String mFormatExerciseCalories;
    TextView tvNoDataExercise;
    /**
     * Shared FunctionModuleAnalysis instance; the fragment attaches its Control here in
     * onCreateView and detaches it in onDestroyView.
     */
    private FunctionModuleAnalysis functionModuleAnalysis = FunctionModuleAnalysis.getInstance();
    /**
     * Holds the exact Control object passed to setControl, so that onDestroyView can hand the same
     * reference to removeControl.
     */
    private FunctionModuleAnalysis.Control moduleControl;
    public static final String EXTRAS_DATE = "DATE";
    public static final String EXTRAS_DATE_YEAR = "DATE_YEAR";
    public static final String EXTRAS_DATE_MONTH = "DATE_MONTH";
    public static final String EXTRAS_DATE_DAY = "DATE_DAY";

    //整体柱状图布局
    private RelativeLayout rlSportData;
    /**
     * Outer section layouts for each module; init and the Control callbacks switch them between
     * VISIBLE and GONE to show or drop a whole chart block at once.
     */
    private RelativeLayout rlSleepData;
    private RelativeLayout rlHrpData;
    private RelativeLayout rlBpData;
    private RelativeLayout rlExerciseData;

    /**
     * Clickable content areas inside the sections; initEvent registers this fragment as their
     * listener and onClick maps each of their ids to a DetailActivity mode.
     */
    private RelativeLayout mSP_activity_content;
    private RelativeLayout mSL_activity_content;
    /**
     * Receiver for the "android.intent.action.ResetUI" local broadcast, registered in
     * onCreateView; it is set to null after unregistering so that a second onDestroyView skips the
     * unregister.
     */
    private BroadcastReceiver mConnectReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG,"onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        View v = inflater.inflate(R.layout.fragment_home02, container, false);

        Window window = getActivity().getWindow();
        // Sets the pixel format on the hosting activity's window, so it applies to the whole
        // activity, not only to this fragment.
        window.setFormat(PixelFormat.TRANSPARENT);//此处使页面的样式透明，不至于和其他界面交互受影响

        // On API 21 and above, replaces the translucent-status flag with a layout that extends
        // under the status bar and a fully transparent status bar colour (0), so the fragment's
        // content shows behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = this.getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lets content sit under the status bar, and LAYOUT_STABLE keeps the
            // insets steady when the system bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for the setStatusBarColor call that
            // follows to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);}

        //初始化
        mContext = getActivity().getApplicationContext();
        // Fetches the shared singletons; mCalculationUtils is built from the application context
        // rather than from the activity.
        mWristbandManager = WristbandManager.getInstance();
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        mCalculationUtils = ExerciseCalculationUtils.getInstance(mContext);
        fragmentActivity = getActivity();
        // initUI has to run before initEvent, because initEvent calls setOnClickListener on the
        // views that initUI looks up; in the reverse order those fields would still be null and
        // the calls would throw a NullPointerException.
        initUI(v);
        initEvent();
        // Loads the format strings once; onTap and showExerciseData read these fields, so they
        // have to be set before the first chart tap or the first exercise refresh in onStart.
        initialStringFormat();

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();


        /* 记录功能模块的监听事件的实现 */
        functionModuleAnalysis.setControl(moduleControl = functionModuleAnalysis.new Control() {
            // The Control registered here receives module-availability callbacks from
            // FunctionModuleAnalysis. Each override first calls super and then posts its
            // visibility change through runOnUiThread, so the views are changed on the UI thread
            // whichever thread makes the call. These changes can override what init set, until
            // init runs again on the next start or show.
            @Override
            public void hasNull() {
                super.hasNull();
                Log.e("moop", "HomeReportFragment,hasNull");
                // No module information: hides both the heart-rate and the blood-pressure
                // sections.
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlHrpData.setVisibility(View.GONE);
                        rlBpData.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void hasHrp() {
                super.hasHrp();
                Log.e("moop", "HomeReportFragment,hasHrp");
                // Heart rate only: shows the heart-rate section and hides blood pressure.
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlHrpData.setVisibility(View.VISIBLE);
                        rlBpData.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void hasHrpBp() {
                super.hasHrpBp();
                // Heart rate and blood pressure: shows both sections.
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG,"hasHrpBp");
                        rlHrpData.setVisibility(View.VISIBLE);
                        rlBpData.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void hasExercise(final boolean hasExercise) {
                super.hasExercise(hasExercise);
                // For either value of hasExercise the exercise section ends up GONE, the same
                // state init leaves it in.
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(hasExercise) {
                            rlExerciseData.setVisibility(View.GONE);
                        }else{
                            rlExerciseData.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });

        // Listens only for the "android.intent.action.ResetUI" action, and through the in-process
        // LocalBroadcastManager, so only broadcasts sent inside this app through that manager
        // reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ResetUI");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mConnectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getIntExtra("ISRESTART", 0);
            }
        };
        // This registration is paired with the unregister in onDestroyView;
        // LocalBroadcastManager.getInstance returns one process-wide instance, so the activity
        // used here and the application context used there reach the same manager.
        localBroadcastManager.registerReceiver(mConnectReceiver, intentFilter);
        return v;
    }

    /**
     * Calls init on every start, so coming back to this screen after it was stopped, for example
     * after DetailActivity, reloads every chart from the current store contents.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, getClass().getName() + " onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, getClass().getName() + " onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the control before the view hierarchy is gone, so later FunctionModuleAnalysis
        // callbacks no longer post visibility changes to views of this destroyed layout.
        functionModuleAnalysis.removeControl(moduleControl);
        // The null check together with the reset below means only the first call after a
        // registration unregisters the receiver; any later call does nothing.
        if (mConnectReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mConnectReceiver);
            mConnectReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, getClass().getName() + " onDestroy");
    }

    /**
     * Looks up every view by id from the inflated layout into fields; each cast has to match the
     * view type declared in fragment_home02, or a ClassCastException is thrown here during
     * onCreateView.
     */
    private void initUI(View view) {

        tvHomeReportTitle = (TextView) view.findViewById(R.id.tvHomeReportTitle);
        tvNoDataSport = (TextView) view.findViewById(R.id.tvNoDataSport);
        tvNoDataSleep = (TextView) view.findViewById(R.id.tvNoDataSleep);
        tvNoDataHrp = (TextView) view.findViewById(R.id.tvNoDataHrp);
        tvNoDataBp = (TextView) view.findViewById(R.id.tvNoDataBp);
        tvNoDataExercise = (TextView) view.findViewById(R.id.tvNoDataExercise);


        // The four charts use three chart types: the custom SleepChart, a hellocharts
        // LineChartView for steps, and MPAndroidChart LineChart for heart rate and blood pressure,
        // each fed by its own UI manager class.
        sleepChart = (SleepChart) view.findViewById(R.id.lcvLineChart);
        sportChart = (LineChartView) view.findViewById(R.id.lcvLineChartt);
        hrpChart = (LineChart) view.findViewById(R.id.hrpLineChart);
        bpChart = (LineChart) view.findViewById(R.id.bpLineChart);

        tvExerciseDistance = (TextView) view.findViewById(R.id.tvHistoryDistanceValue);
        tvExerciseTime = (TextView) view.findViewById(R.id.tvHistoryTimeValue);
        tvExerciseCalories = (TextView) view.findViewById(R.id.tvHistoryCaloriesValue);

        // Outer section layouts; init and the Control callbacks toggle their visibility.
        rlHrpData = (RelativeLayout) view.findViewById(R.id.HRP_Data);
        rlBpData = (RelativeLayout) view.findViewById(R.id.BP_Data);
        rlSportData = (RelativeLayout) view.findViewById(R.id.Activity_Data);
        rlSleepData = (RelativeLayout) view.findViewById(R.id.Sleep_Data);
        rlExerciseData = (RelativeLayout) view.findViewById(R.id.Exercise_Data);
        //        初始化携带按钮的文本
        mSP_activity_content = (RelativeLayout) view.findViewById(R.id.SP_activity_content);
        mSL_activity_content = (RelativeLayout) view.findViewById(R.id.SL_activity_content);
        mHRP_activity_content = (RelativeLayout) view.findViewById(R.id.HRP_activity_content);
        mBP_activity_content = (RelativeLayout) view.findViewById(R.id.BP_activity_content);
        mExercise_activity_content = (RelativeLayout) view.findViewById(R.id.exercise_activity_content);
    }

    /**
     * Reads all format strings from resources once; mFormatDeep and mFormatLight both come from
     * the same hour_min resource.
     */
    private void initialStringFormat() {
        mFormatSleep = getResources().getString(R.string.total_hour_min);
        mFormatDeep = getResources().getString(R.string.hour_min);
        mFormatLight = getResources().getString(R.string.hour_min);
        mFormatAwake = getResources().getString(R.string.times_value);
        mFormatDate = getResources().getString(R.string.date_value);
        mFormatSelectSleep = getResources().getString(R.string.detail_sleep_select_value);
        mFormatExerciseDistance = getResources().getString(R.string.distance_value);
        mFormatExerciseCalories = getResources().getString(R.string.calorie_value);
    }

    /**
     * Registers this fragment as the single click listener for the title and the five content
     * areas; onClick then tells them apart by view id.
     */
    private void initEvent() {
        tvHomeReportTitle.setOnClickListener(this);
        mSP_activity_content.setOnClickListener(this);
        mSL_activity_content.setOnClickListener(this);
        mHRP_activity_content.setOnClickListener(this);
        mBP_activity_content.setOnClickListener(this);
        mExercise_activity_content.setOnClickListener(this);
    }

    /**
     * 绘制各个function模块的chart的初始化方法
     * 运动绘制图表，如果没有数据，填充为空
     * 睡眠绘制图表，如果没有数据，填充为空
     * 心率绘制图表，如果没有数据，填充为空
     * 血压绘制图表，如果没有数据，填充为空
     * 锻炼模块统计历史的数据
     */
    private void init() {
        //绘制运动模块的图表
        if (FunctionModuleManager.getSportModule(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            // Each module is handled in the same pattern: when FunctionModuleManager returns
            // DEFAULT_MODULE_OR_FUNCTION_HAS for it, its section is set VISIBLE and its draw
            // method runs; for any other value the section is set GONE and no data is loaded for
            // that module.
            if (D) {
                Log.d(TAG, "绘制记步图表");
            }
            //显示运动模块的图表
            rlSportData.setVisibility(View.VISIBLE);
            //绘制出来运动图表
            drawSportChart();
        } else {
            if (D) {
                Log.d(TAG, "隐藏记步图表");
            }
            //隐藏Sport图表的UI，避免造成空数据的现象
            rlSportData.setVisibility(View.GONE);
        }
        //绘制睡眠的图表（只要有睡眠功能，就绘制，有的话展示有的数据，没有的话展示一个空白的图表）
        if (FunctionModuleManager.getSleepModule(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            if (D) {
                Log.d(TAG, "绘制睡眠图表");
            }
            // Sleep is shown whenever the module is present, even with no records; drawSleepChart
            // then clears the chart and shows the no-data text instead of hiding the section.
            rlSleepData.setVisibility(View.VISIBLE);
            //绘制出来睡眠图表
            drawSleepChart();
        } else {
            if (D) {
                Log.d(TAG, "隐藏睡眠图表");
            }
            //隐藏睡眠图表的UI
            rlSleepData.setVisibility(View.GONE);
        }
        //绘制心率的图表
        if (FunctionModuleManager.getHrpModule(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            if (D) {
                Log.e(TAG, "绘制心率图表");
            }
            // The heart-rate visibility set here can later be changed by the Control callbacks
            // hasNull, hasHrp or hasHrpBp until init runs again.
            rlHrpData.setVisibility(View.VISIBLE);
            //绘制出来心率图表
            drawHrpChart();
        } else {
            if (D) {
                Log.e(TAG, "不绘制心率图表");
            }
            //隐藏心率图表的UI
            rlHrpData.setVisibility(View.GONE);
        }
        //绘制血压的图表
        if (FunctionModuleManager.getBpModule(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            if (D) {
                Log.e(TAG, "绘制血压图表");
            }
            // Same as heart rate: the Control callbacks can later hide or show this blood-pressure
            // section regardless of what is set here.
            rlBpData.setVisibility(View.VISIBLE);
            //绘制出来血压图表
            drawBpChart();
        } else {
            if (D) {
                Log.e(TAG, "不绘制血压图表");
            }
            //隐藏血压图表的UI
            rlBpData.setVisibility(View.GONE);
        }
        //展示锻炼的数据
        if (FunctionModuleManager.getExerciseModule(getContext()) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            if (D) {
                Log.d(TAG, "显示锻炼数据");
            }
            //锻炼的布局保持隐藏，只填充数据
            rlExerciseData.setVisibility(View.GONE);

            // showExerciseData still fills the three exercise text views even though their section
            // stays GONE.
            showExerciseData();
        } else {
            if (D) {
                Log.d(TAG, "不显示锻炼数据");
            }
            // Without the module the section is GONE and the exercise text views keep whatever
            // they last held.
            rlExerciseData.setVisibility(View.GONE);
        }
    }

    /**
     * Draws today's step line: loads the day's SportData, reduces it to a SportSubData with
     * WristbandCalculator and, when that sum is non-null, builds the line from the raw list; a
     * null sum switches to the empty step data and the no-data text.
     */
    public void drawSportChart() {
        //利用已经封装好的方法，获取当前日期的计步的计算结果
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added; January gives 1, not 0. All four draw
        // methods pass this 1-based month to their loaders.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        // Each loaded record is logged in full before the sum is computed.
        List<SportData> sports = GlobalGreenDAO.getInstance().loadSportDataByDateNotWithCalibration(year, month, day);
        for (SportData sport : sports) {
            Log.e(TAG, "sportData = " + sport.toString());
        }
        // The sum only decides which branch runs below; the chart itself is built from the raw
        // sports list, not from subData.
        final SportSubData subData = WristbandCalculator.sumOfSportDataByDate(year, month, day, sports);
        // init runs on the UI thread, and Activity.runOnUiThread executes the block at once when
        // already on that thread, so drawing finishes before init moves on to the next module.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null sum is the only empty case checked here; any non-null sum takes the
                // drawing branch.
                if (subData != null) {
                    //如果得到了运动数据，刷新界面的UI
                    Log.e(TAG, "subData = " + subData.toString());

                    // SportLineUiManager is built from the raw per-record list captured from the
                    // enclosing method, which the Runnable can read because the list is never
                    // reassigned.
                    SportLineUiManager uiManager = new SportLineUiManager(sports);
                    // Horizontal-only zoom lets the user stretch the day's time axis while the
                    // step-count axis keeps its scale.
                    sportChart.setZoomType(ZoomType.HORIZONTAL);
                    sportChart.setZoomEnabled(true);
                    sportChart.setLineChartData(uiManager.getSportStepLineData());

                    // Hides the no-data text that an earlier empty draw may have left visible.
                    tvNoDataSport.setVisibility(View.GONE);
                } else {
                    //如果运动数据为空
                    sleepChart.clear();
                    // Shows the no-data text over the sport section, using the no_sleep_data
                    // string resource.
                    tvNoDataSport.setVisibility(View.VISIBLE);
                    tvNoDataSport.setText(getResources().getString(R.string.no_sleep_data));
                    // Zoom is turned off and the chart is given the data from
                    // getEmptySportStepLineData, replacing any line drawn earlier.
                    sportChart.setZoomEnabled(false);
                    sportChart.setLineChartData(SportLineUiManager.getEmptySportStepLineData());
                }

            }
        });

    }


    /**
     * 绘制睡眠的图表
     */
    private void drawSleepChart() {
        // Configures the SleepChart, attaches a tap listener that reports the tapped segment in a
        // toast, then loads today's sleep records and either feeds them to the chart or clears it.
        // Padding and text size are converted from dp and sp so they scale with screen density.
        sleepChart.setLeftPadding(DensityUtils.dip2px(getContext(), 10));
        sleepChart.setRightPadding(DensityUtils.dip2px(getContext(), 10));
        // The Y range 0 to 11 contains the levels 4, 7 and 9 that onTap maps to sleep latency,
        // light sleep and deep sleep.
        sleepChart.setyMaxValue(11);
        sleepChart.setyMinValue(0);
        sleepChart.setBottomTextSize(DensityUtils.sp2px(getActivity(), 12));
        // Registered again on every drawSleepChart call, so each init sets a fresh listener on the
        // chart.
        sleepChart.setOnTapPointListener(new SleepChart.OnTapPointListener() {
            @Override
            public void onTap(SleepChart.SleepChartAxes Point) {
                // startX and endX are the tapped segment's bounds on the x axis and Y is its
                // level, used below to pick the header.
                float startX = Point.startX;
                float endX = Point.endX;
                float pointY = Point.Y;
                //header:入睡\浅睡\深睡
                String header = "";
                // Only the levels 4, 7 and 9 get a header; any other Y leaves it empty. The exact
                // float comparison needs the chart to report exactly these values.
                if (pointY == 4) {
                    header = getString(R.string.sleep_latency);
                } else if (pointY == 7) {
                    header = getString(R.string.light_sleep);
                } else if (pointY == 9) {
                    header = getString(R.string.deep_sleep);
                }
                //精细睡眠中的开始时间和结束时间（横坐标从18:00开始计算分钟）
                int hourBegin, minBegin, hourEnd, minEnd;
                // Converts minutes from the 18:00 origin to a clock hour: at 360 or more, past
                // midnight, six hours are subtracted, otherwise eighteen are added. Example:
                // startX 400 gives (400 - 360) / 60 = 0, and startX 100 gives (100 + 1080) / 60 =
                // 19.
                if ((int) Point.startX >= 6 * 60) {
                    hourBegin = ((int) Point.startX - 6 * 60) / 60;
                } else {
                    hourBegin = ((int) Point.startX + 18 * 60) / 60;
                }
                // The minute part is the offset modulo 60, which works because the origin sits on
                // a whole hour; 400 and 100 both give 40, so the two examples above print as 00:40
                // and 19:40.
                minBegin = (int) Point.startX % (60);
                String hourStartString;
                String minStartString;
                // Pads a one-digit value with a leading zero, so 0 becomes "00" and 9 becomes
                // "09", while 19 stays "19".
                if (String.valueOf(hourBegin).length() == 1) {
                    hourStartString = "0" + String.valueOf(hourBegin);
                } else {
                    hourStartString = String.valueOf(hourBegin);
                }
                if (String.valueOf(minBegin).length() == 1) {
                    minStartString = "0" + String.valueOf(minBegin);
                } else {
                    minStartString = String.valueOf(minBegin);
                }

                // The end time uses the same conversion; endX 450 gives hour (450 - 360) / 60 = 1
                // and minute 450 % 60 = 30, printed as 01:30.
                if ((int) Point.endX >= 6 * 60) {
                    hourEnd = ((int) Point.endX - 6 * 60) / 60;
                } else {
                    hourEnd = ((int) Point.endX + 18 * 60) / 60;
                }
                minEnd = (int) Point.endX % (60);
                String hourEndString;
                String minEndString;
                // Same zero padding as for the start hour and minute.
                if (String.valueOf(hourEnd).length() == 1) {
                    hourEndString = "0" + String.valueOf(hourEnd);
                } else {
                    hourEndString = String.valueOf(hourEnd);
                }
                if (String.valueOf(minEnd).length() == 1) {
                    minEndString = "0" + String.valueOf(minEnd);
                } else {
                    minEndString = String.valueOf(minEnd);
                }
                // Header, start hour, start minute, end hour and end minute are passed to the
                // format string in that order; showToast reuses one toast, so quick taps show only
                // the latest segment.
                showToast(String.format(mFormatSelectSleep, header, hourStartString, minStartString, hourEndString, minEndString));
            }
        });
        //利用睡眠数据的封装类，得到相应的数据
        Calendar calendar = Calendar.getInstance();
        // Today's date with a 1-based month, read from a Calendar that the UI block below reads
        // again.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        // Loads today's sleep records; the list is final because the UI block passes it on to
        // SleepLineUiManagerSpec.
        final List<SleepData> sleepData = GlobalGreenDAO.getInstance().loadSleepDataByDateSpec(year, month, day);
        for (SleepData i : sleepData) {
            Log.e(TAG, "sleeps = " + i.toString());
        }
        // This summary only decides whether to draw; the chart data is produced separately by the
        // UI manager below.
        final SleepSubData subData = WristbandCalculator.sumOfSleepDataByDateSpecNoErrorCheckWithErrorFilter(year, month, day, sleepData);

        // As in drawSportChart, this block runs at once when called from init on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null summary and a total sleep time of zero both fall through to the cleared
                // chart, so records that add up to no sleep show the no-data text.
                if (subData != null && subData.getTotalSleepTime() > 0) {
                    //如果得到了详细的睡眠数据，刷新界面的UI
                    Log.e(TAG, "subDataa = " + subData.toString());
                    Log.e(TAG,"year=" +calendar.get(Calendar.YEAR)+",month="+(calendar.get(Calendar.MONTH)+1)+",date="+calendar.get(Calendar.DATE));
                    // Year, month and day are read again from the same Calendar as above, so they
                    // equal the values used for loading the records.
                    SleepLineUiManagerSpec uiManager = new SleepLineUiManagerSpec(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1,
                            calendar.get(Calendar.DATE),sleepData);
                    //设置相应的颜色
                    uiManager.setSleepModeDisplayColorDeep(getResources().getColor(R.color.sleep_deep));
                    uiManager.setSleepModeDisplayColorLight(getResources().getColor(R.color.sleep_light));
                    uiManager.setSleepModeDisplayColorAwake(getResources().getColor(R.color.sleep_active));
                    // The three display colours are set on the manager before its chart data is
                    // requested; startChart then renders the data just passed in.
                    sleepChart.setData(uiManager.getSpecialSleepNewUIDataNoErrorCheckWithErrorFilter());
                    sleepChart.startChart();
                    tvNoDataSleep.setVisibility(View.GONE);
                } else {
                    //如果睡眠数据为空
                    sleepChart.clear();
                    // Empty case: the chart is cleared and the no-data text is shown with the
                    // no_sleep_data string.
                    tvNoDataSleep.setVisibility(View.VISIBLE);
                    tvNoDataSleep.setText(getResources().getString(R.string.no_sleep_data));
                }
            }
        });
    }

    /**
     * 绘制心率的图表
     */
    public void drawHrpChart() {
        // Builds an HrpLineUiManager bound to hrpChart for today's date and asks it for its record
        // list. start is called in both branches; the branches differ only in the chart's own
        // no-data text and in the tvNoDataHrp label.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        final HrpLineUiManager hrpLineUiManager = new HrpLineUiManager(getContext(), hrpChart, year, month, day);
        // Only the size of the returned list decides the branch; any record at all counts as data.
        final ArrayList<HrpData> hrpDatas = hrpLineUiManager.getHrpList();
        // Runs at once when called from init on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hrpDatas.size() != 0) {
                    hrpLineUiManager.start();
                    tvNoDataHrp.setVisibility(View.GONE);
                } else {
                    //数据为空的时候，隐藏默认的无数据文字
                    hrpChart.setNoDataText("");
                    // start still runs with the empty list; with the chart's own no-data text set
                    // to empty above, only tvNoDataHrp shows the message.
                    hrpLineUiManager.start();
                    tvNoDataHrp.setVisibility(View.VISIBLE);
                    tvNoDataHrp.setText(getResources().getString(R.string.no_sleep_data));
                }
            }
        });

    }

    /**
     * 绘制血压的图表
     */
    public void drawBpChart() {
        // Same flow as drawHrpChart, with BpLineUiManager bound to bpChart and tvNoDataBp as the
        // label.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        final BpLineUiManager bpLineUiManager = new BpLineUiManager(getContext(), bpChart, year, month, day);
        final List<BpData> bpDatas = bpLineUiManager.getBpList();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any record for today counts as data.
                if (bpDatas.size() != 0) {
                    bpLineUiManager.start();
                    tvNoDataBp.setVisibility(View.GONE);
                } else {
                    //数据为空的时候，隐藏默认的无数据文字
                    bpChart.setNoDataText("");
                    // As for heart rate, start runs with the empty list and the chart's own
                    // no-data text is blank, leaving tvNoDataBp to show the message.
                    bpLineUiManager.start();
                    tvNoDataBp.setVisibility(View.VISIBLE);
                    tvNoDataBp.setText(getResources().getString(R.string.no_sleep_data));
                }
            }
        });

    }


    /**
     * 显示锻炼的数据
     */
    private void showExerciseData() {

        // Sums distance, duration and calories over every ExerciseStatisticData row the DAO
        // returns for exercise code 0, then writes the three totals into the exercise text views
        // on the UI thread.
        int historyDistance;
        int historyDuration;
        int historyCalories;

        // Queried with exercise code 0; each returned row adds its totals in the loop below.
        List<ExerciseStatisticData> exerciseStatisticData = mGlobalGreenDAO.loadExerciseStatisticDataByExerciseCode(0);
        //没有数据的初始化
        if (exerciseStatisticData == null || exerciseStatisticData.size() == 0) {
            // A null or empty result leaves every total at zero, so the views then show zero
            // distance, zero time and zero calories.
            historyDistance = 0;
            historyDuration = 0;
            historyCalories = 0;
        }
        //有数据的初始化
        else {
            historyDistance = 0;
            historyDuration = 0;
            historyCalories = 0;
            // The running sums are ints; each row is added in list order and the running values
            // are logged after every row. Example: two rows with distances 1200 and 800 give
            // historyDistance 2000.
            for (int i = 0; i < exerciseStatisticData.size(); i++) {
                historyDistance += exerciseStatisticData.get(i).getTotalDistance();
                historyDuration += exerciseStatisticData.get(i).getTotalDuration();
                historyCalories += exerciseStatisticData.get(i).getTotalCalories();
                Log.d(TAG, "historyDistance = " + historyDistance + ",historyDuration = " + historyDuration + ",historyCalories = " + historyCalories);
            }
        }
        // Copied into final locals because the anonymous Runnable can only capture values that are
        // never reassigned, and the sums are reassigned in the loop.
        final int resultDistance = historyDistance;
        final int resultDuration = historyDuration;
        final int resultCalories = historyCalories;
        // Posted through the activity so the text views change on the UI thread; when called from
        // init that is already the UI thread and it runs at once.
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Distance and calories are divided by 1000 as floats before formatting, so a sum
                // of 2000 is passed as 2.0 and 1500 as 1.5.
                tvExerciseDistance.setText(String.format(mFormatExerciseDistance, resultDistance / 1000f));
                // The duration sum is passed unscaled to showTimeCount.
                tvExerciseTime.setText(mCalculationUtils.showTimeCount(resultDuration));
                tvExerciseCalories.setText(String.format(mFormatExerciseCalories, resultCalories / 1000f));
            }
        });

    }


    /**
     * 点击相应的模块进入Detail功能，
     * 进入的时候需要在Intent中添加一些相应的参数，告诉Detail跳转的时候应该去往的界面
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; each module area starts DetailActivity with its own
        // fixed DETAIL_MODE value, and any other id falls to the default branch and does nothing.
        switch (v.getId()) {
            // Clicking the title only makes it focusable and requests focus for it, taking focus
            // away from whichever view held it.
            case R.id.tvHomeReportTitle:
                tvHomeReportTitle.setFocusable(true);
                tvHomeReportTitle.requestFocus();
                break;
            case R.id.SP_activity_content:
                Intent sp_intent = new Intent(getActivity(), DetailActivity.class);
                // The five intents differ only in this extra, so each value has to stay in step
                // with how DetailActivity handles DETAIL_MODE.
                sp_intent.putExtra("DETAIL_MODE", 257);
                getActivity().startActivity(sp_intent);
                break;
            case R.id.SL_activity_content:
                Intent sl_intent = new Intent(getActivity(), DetailActivity.class);
                sl_intent.putExtra("DETAIL_MODE", 513);
                getActivity().startActivity(sl_intent);
                break;
            case R.id.HRP_activity_content:
                Intent hrp_intent = new Intent(getActivity(), DetailActivity.class);
                hrp_intent.putExtra("DETAIL_MODE", 1025);
                getActivity().startActivity(hrp_intent);
                break;
            case R.id.BP_activity_content:
                Intent bp_intent = new Intent(getActivity(), DetailActivity.class);
                bp_intent.putExtra("DETAIL_MODE", 2049);
                getActivity().startActivity(bp_intent);
                break;
            case R.id.exercise_activity_content:
                Intent exercise_intent = new Intent(getActivity(), DetailActivity.class);
                exercise_intent.putExtra("DETAIL_MODE", 4097);
                getActivity().startActivity(exercise_intent);
                break;
            default:
                break;
        }
    }

    //监听视图的显影和隐藏
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing or hiding with a fragment transaction does not call onStart again, so becoming
        // visible (hidden false) reruns init to reload all charts; hiding does no work.
        super.onHiddenChanged(hidden);
        Log.e(TAG, "隐藏或显示chart，hidden = " + hidden);
        if (!hidden) {
            init();
        }
    }

    /**
     * Blocks the calling thread for the given milliseconds; an interruption is only printed, so
     * the method returns early without restoring the interrupt flag.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 睡眠分析：睡眠时长根据年龄自适应
     * 年龄小于10岁-----需要13小时的睡眠时长
     * 年龄10岁到17岁----需要12个小时的睡眠时长
     * 年龄18岁到58岁----需要10小时睡眠时长
     * 年龄59岁及以上----需要8小时睡眠时长
     */
    private int getTotalSleep() {
        // Reads the configured age and picks a suggested sleep length in hours; each bound is
        // exclusive. Example: age 9 gives 13, 10 and 17 give 12, 18 and 58 give 10, and 59 gives
        // 8; a negative age falls into the first branch and gives 13.
        int age = SPWristbandConfigInfo.getAge(getContext());
        // The starting 10 is always replaced, because the if/else chain covers every possible age.
        int sleepSuggest = 10;
        if (age < 10) {
            sleepSuggest = 13;
        } else if (age < 18) {
            sleepSuggest = 12;
        } else if (age < 59) {
            sleepSuggest = 10;
        } else {
            sleepSuggest = 8;
        }
        return sleepSuggest;
    }

    /**
     * 用复用的方法显示提示信息
     */
    private void showToast(String text) {
        // Reusing one Toast means a new message replaces the text of the current one instead of
        // queuing another toast behind it.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    /**
     * 关于运动模块的伪数据
     * 记步模块只需要往表中增添一条数据即可
     */
    private void initialSportData() {
        // Saves one SportData row with fixed values and the current time as its Date; nothing is
        // deleted first, so each call adds another row.
        Log.e(TAG, "initialSportData");
        GlobalGreenDAO.getInstance().saveSportData(new SportData(null, 2018, 8, 14, 56, -1, 300000, -1, 1000, 1000, new Date()));

    }

    /**
     * Replaces all stored sleep records with 18 fixed records sharing one year, month and day; the
     * fifth values rise from 32 to 416 and the sixth take 1, 2 or 3. Everything runs on the
     * calling thread, including 18 pauses of 100 ms, about 1.8 seconds in total.
     */
    private void initialSleepData() {

        // Deleting first means only the 18 records saved below remain in the sleep table
        // afterwards.
        mGlobalGreenDAO.deleteAllSleepData();
        SleepData sleepData1 = new SleepData(null, 2018, 5, 28, 32, 1, new Date());
        // Pausing 100 ms between constructions gives each record's new Date() a value at least 100
        // ms after the previous record's.
        sleep(100);
        SleepData sleepData2 = new SleepData(null, 2018, 5, 28, 44, 2, new Date());
        sleep(100);
        SleepData sleepData3 = new SleepData(null, 2018, 5, 28, 175, 1, new Date());
        sleep(100);
        SleepData sleepData4 = new SleepData(null, 2018, 5, 28, 201, 2, new Date());
        sleep(100);
        SleepData sleepData5 = new SleepData(null, 2018, 5, 28, 230, 1, new Date());
        sleep(100);
        SleepData sleepData6 = new SleepData(null, 2018, 5, 28, 263, 2, new Date());
        sleep(100);
        SleepData sleepData7 = new SleepData(null, 2018, 5, 28, 271, 1, new Date());
        sleep(100);
        SleepData sleepData8 = new SleepData(null, 2018, 5, 28, 272, 3, new Date());
        sleep(100);
        SleepData sleepData9 = new SleepData(null, 2018, 5, 28, 303, 1, new Date());
        sleep(100);
        SleepData sleepData10 = new SleepData(null, 2018, 5, 28, 314, 2, new Date());
        sleep(100);
        SleepData sleepData11 = new SleepData(null, 2018, 5, 28, 323, 1, new Date());
        sleep(100);
        SleepData sleepData12 = new SleepData(null, 2018, 5, 28, 338, 2, new Date());
        sleep(100);
        SleepData sleepData13 = new SleepData(null, 2018, 5, 28, 342, 1, new Date());
        sleep(100);
        SleepData sleepData14 = new SleepData(null, 2018, 5, 28, 357, 2, new Date());
        sleep(100);
        SleepData sleepData15 = new SleepData(null, 2018, 5, 28, 369, 1, new Date());
        sleep(100);
        SleepData sleepData16 = new SleepData(null, 2018, 5, 28, 384, 2, new Date());
        sleep(100);
        SleepData sleepData17 = new SleepData(null, 2018, 5, 28, 391, 1, new Date());
        sleep(100);
        SleepData sleepData18 = new SleepData(null, 2018, 5, 28, 416, 3, new Date());
        sleep(100);


        // Records are saved in the order they were built, which is also ascending in their fifth
        // value.
        mGlobalGreenDAO.saveSleepData(sleepData1);
        mGlobalGreenDAO.saveSleepData(sleepData2);
        mGlobalGreenDAO.saveSleepData(sleepData3);
        mGlobalGreenDAO.saveSleepData(sleepData4);
        mGlobalGreenDAO.saveSleepData(sleepData5);
        mGlobalGreenDAO.saveSleepData(sleepData6);
        mGlobalGreenDAO.saveSleepData(sleepData7);
        mGlobalGreenDAO.saveSleepData(sleepData8);
        mGlobalGreenDAO.saveSleepData(sleepData9);
        mGlobalGreenDAO.saveSleepData(sleepData10);
        mGlobalGreenDAO.saveSleepData(sleepData11);
        mGlobalGreenDAO.saveSleepData(sleepData12);
        mGlobalGreenDAO.saveSleepData(sleepData13);
        mGlobalGreenDAO.saveSleepData(sleepData14);
        mGlobalGreenDAO.saveSleepData(sleepData15);
        mGlobalGreenDAO.saveSleepData(sleepData16);
        mGlobalGreenDAO.saveSleepData(sleepData17);
        mGlobalGreenDAO.saveSleepData(sleepData18);

    }

    /**
     * Replaces all stored heart-rate records with 14 fixed rows sharing one year, month and day;
     * the fifth values form three groups in steps of five: 0 to 20, 710 to 730 and 1420 to 1435.
     */
    private void initialHrpData() {
        // Deleting first makes repeated calls leave exactly these 14 rows.
        mGlobalGreenDAO.deleteAllHrpData();
        // No pause separates these constructions, so several rows may carry the same Date value.
        HrpData hrpData1 = new HrpData(null, 2018, 5, 28, 0, 60, 0, new Date());
        HrpData hrpData2 = new HrpData(null, 2018, 5, 28, 5, 70, 0, new Date());
        HrpData hrpData3 = new HrpData(null, 2018, 5, 28, 10, 75, 0, new Date());
        HrpData hrpData4 = new HrpData(null, 2018, 5, 28, 15, 78, 0, new Date());
        HrpData hrpData5 = new HrpData(null, 2018, 5, 28, 20, 79, 0, new Date());
        HrpData hrpData6 = new HrpData(null, 2018, 5, 28, 710, 67, 0, new Date());
        HrpData hrpData7 = new HrpData(null, 2018, 5, 28, 715, 74, 0, new Date());
        HrpData hrpData8 = new HrpData(null, 2018, 5, 28, 720, 70, 0, new Date());
        HrpData hrpData9 = new HrpData(null, 2018, 5, 28, 725, 76, 0, new Date());
        HrpData hrpData10 = new HrpData(null, 2018, 5, 28, 730, 78, 0, new Date());
        HrpData hrpData11 = new HrpData(null, 2018, 5, 28, 1420, 69, 0, new Date());
        HrpData hrpData12 = new HrpData(null, 2018, 5, 28, 1425, 68, 0, new Date());
        HrpData hrpData13 = new HrpData(null, 2018, 5, 28, 1430, 80, 0, new Date());
        HrpData hrpData14 = new HrpData(null, 2018, 5, 28, 1435, 75, 0, new Date());
        // Saved in ascending order of the fifth value.
        mGlobalGreenDAO.saveHrpData(hrpData1);
        mGlobalGreenDAO.saveHrpData(hrpData2);
        mGlobalGreenDAO.saveHrpData(hrpData3);
        mGlobalGreenDAO.saveHrpData(hrpData4);
        mGlobalGreenDAO.saveHrpData(hrpData5);
        mGlobalGreenDAO.saveHrpData(hrpData6);
        mGlobalGreenDAO.saveHrpData(hrpData7);
        mGlobalGreenDAO.saveHrpData(hrpData8);
        mGlobalGreenDAO.saveHrpData(hrpData9);
        mGlobalGreenDAO.saveHrpData(hrpData10);
        mGlobalGreenDAO.saveHrpData(hrpData11);
        mGlobalGreenDAO.saveHrpData(hrpData12);
        mGlobalGreenDAO.saveHrpData(hrpData13);
        mGlobalGreenDAO.saveHrpData(hrpData14);
    }

    /**
     * Replaces all stored blood-pressure records with 15 fixed rows; every row carries the same 70
     * and 130 pair, and the fifth values run in steps of 15 within three groups: 0 to 60, 720 to
     * 780 and 1380 to 1440.
     */
    private void initialBpData() {
        Log.d(TAG, "initialBpData");

        // Deleting first makes repeated calls leave exactly these 15 rows.
        mGlobalGreenDAO.deleteAllBpData();
        BpData bpData1 = new BpData(null, 2018, 5, 28, 0, 70, 130, 0, new Date());
        BpData bpData2 = new BpData(null, 2018, 5, 28, 15, 70, 130, 0, new Date());
        BpData bpData3 = new BpData(null, 2018, 5, 28, 30, 70, 130, 0, new Date());
        BpData bpData4 = new BpData(null, 2018, 5, 28, 45, 70, 130, 0, new Date());
        BpData bpData5 = new BpData(null, 2018, 5, 28, 60, 70, 130, 0, new Date());
        BpData bpData6 = new BpData(null, 2018, 5, 28, 720, 70, 130, 0, new Date());
        BpData bpData7 = new BpData(null, 2018, 5, 28, 735, 70, 130, 0, new Date());
        BpData bpData8 = new BpData(null, 2018, 5, 28, 750, 70, 130, 0, new Date());
        BpData bpData9 = new BpData(null, 2018, 5, 28, 765, 70, 130, 0, new Date());
        BpData bpData10 = new BpData(null, 2018, 5, 28, 780, 70, 130, 0, new Date());
        BpData bpData11 = new BpData(null, 2018, 5, 28, 1380, 70, 130, 0, new Date());
        BpData bpData12 = new BpData(null, 2018, 5, 28, 1395, 70, 130, 0, new Date());
        BpData bpData13 = new BpData(null, 2018, 5, 28, 1410, 70, 130, 0, new Date());
        BpData bpData14 = new BpData(null, 2018, 5, 28, 1425, 70, 130, 0, new Date());
        BpData bpData15 = new BpData(null, 2018, 5, 28, 1440, 70, 130, 0, new Date());
        // Saved in the same ascending order as built.
        mGlobalGreenDAO.saveBpData(bpData1);
        mGlobalGreenDAO.saveBpData(bpData2);
        mGlobalGreenDAO.saveBpData(bpData3);
        mGlobalGreenDAO.saveBpData(bpData4);
        mGlobalGreenDAO.saveBpData(bpData5);
        mGlobalGreenDAO.saveBpData(bpData6);
        mGlobalGreenDAO.saveBpData(bpData7);
        mGlobalGreenDAO.saveBpData(bpData8);
        mGlobalGreenDAO.saveBpData(bpData9);
        mGlobalGreenDAO.saveBpData(bpData10);
        mGlobalGreenDAO.saveBpData(bpData11);
        mGlobalGreenDAO.saveBpData(bpData12);
        mGlobalGreenDAO.saveBpData(bpData13);
        mGlobalGreenDAO.saveBpData(bpData14);
        mGlobalGreenDAO.saveBpData(bpData15);
    }

    /**
     * Clears the exercise statistic, point, sport-info and heart-rate tables, then writes fixed
     * sessions with ids 1 to 22. Every session is written as a start record followed by an end
     * record with the same id; sessions 1 and 2 also get location points and sessions 1 to 3 get
     * sport-info rows, written between their start and end records.
     */
    private void initialExercise() {

        Log.d(TAG, "initialExercise");
        // All four exercise tables are cleared together, so no point or sport-info row from an
        // earlier run stays linked, through its session id, to the sessions written below.
        mGlobalGreenDAO.deleteAllExerciseStatisticData();
        mGlobalGreenDAO.deleteAllExercisePointData();
        mGlobalGreenDAO.deleteAllExerciseSportInfoData();
        mGlobalGreenDAO.deleteAllExerciseHrpData();
        // A start record carries the session id and a start time value with zeros for the
        // remaining totals; the matching end record written later for the same id carries the
        // totals.
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(1L, "123456", 1, 2, 1, 1530006428, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        // Each point row refers to session 1 through its second argument; its last integer is 1 on
        // the first point, 2 on the last point and 0 on every point in between.
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006428, 113.909177, 22.578749, 0, 5, 1, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006433, 113.909205, 22.578872, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006438, 113.909079, 22.578940, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006443, 113.909079, 22.578873, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006448, 113.909089, 22.578874, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006453, 113.909085, 22.578853, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006458, 113.909077, 22.578855, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006463, 113.909050, 22.578841, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006468, 113.909035, 22.578830, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006473, 113.909008, 22.578824, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006495, 113.908974, 22.578791, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006500, 113.908940, 22.578757, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006505, 113.908895, 22.578726, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006510, 113.908860, 22.578694, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006515, 113.908820, 22.578656, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006520, 113.908766, 22.578604, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006525, 113.908730, 22.578558, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006530, 113.908671, 22.578505, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006518, 113.908610, 22.578444, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006523, 113.908560, 22.578403, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006528, 113.908513, 22.578380, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006533, 113.908423, 22.578408, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006538, 113.908293, 22.578478, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006543, 113.908226, 22.578505, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006548, 113.908179, 22.578529, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006553, 113.908176, 22.578630, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006558, 113.908169, 22.578684, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006568, 113.907944, 22.578730, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006573, 113.907953, 22.578819, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006578, 113.907855, 22.578917, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006583, 113.907804, 22.578929, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006588, 113.907687, 22.578880, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006593, 113.907658, 22.578940, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006598, 113.907740, 22.579049, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006603, 113.907716, 22.579066, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006608, 113.907693, 22.579113, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006613, 113.907725, 22.579141, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006618, 113.907779, 22.579189, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006623, 113.907829, 22.579212, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006628, 113.907875, 22.579243, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006633, 113.907943, 22.579282, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006638, 113.907989, 22.579351, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006643, 113.908026, 22.579424, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006648, 113.908063, 22.579480, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006653, 113.908112, 22.579519, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006658, 113.908164, 22.579548, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006663, 113.908204, 22.579554, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006668, 113.908234, 22.579527, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006673, 113.908275, 22.579492, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006678, 113.908322, 22.579456, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006683, 113.908354, 22.579431, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006688, 113.908402, 22.579358, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006693, 113.908499, 22.579235, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006698, 113.908619, 22.579175, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006703, 113.908642, 22.579164, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006708, 113.908674, 22.579113, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006713, 113.908737, 22.579077, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006718, 113.908772, 22.579048, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006723, 113.908866, 22.579007, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006728, 113.908890, 22.578893, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006733, 113.908964, 22.578795, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006738, 113.908992, 22.578819, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006743, 113.909021, 22.578844, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006748, 113.909079, 22.578875, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006753, 113.909110, 22.578896, 0, 5, 0, new Date()));
        // Last location point of session 1, marked with 2 in its final integer.
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 1L, 1530006758, 113.909151, 22.578934, 0, 5, 2, new Date()));
        //运动信息点
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 1L, 1527447783, 1, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 1L, 1527447784, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 1L, 1527447785, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 1L, 1527447786, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 1L, 1527447787, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 1L, 1527447788, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 1L, 1527447789, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 1L, 1527447790, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 1L, 1527447791, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 1L, 1527447792, 0, 10, 5, 10, 0.0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(1L, "123456", 1, 2, 1, 1530006428, 1530006543, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        /*--------------------------过去-----------------------------*/
        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(2L, "123456", 2, 3, 1, 1527578234, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //运动点
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 2L, 1527578234, 113.920410, 22.582052, 0, 5, 1, new Date()));
        // Session 2 points advance in even coordinate steps one time unit apart, again marked 1 on
        // the first point and 2 on the last.
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 2L, 1527578235, 113.920430, 22.582053, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 2L, 1527578236, 113.920450, 22.582055, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 2L, 1527578237, 113.920470, 22.582057, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 2L, 1527578238, 113.920490, 22.582059, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 2L, 1527578239, 113.920510, 22.582061, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 2L, 1527578240, 113.920530, 22.582063, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 2L, 1527578241, 113.920550, 22.582065, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 2L, 1527578242, 113.920570, 22.582067, 0, 5, 0, new Date()));
        mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null, 2L, 1527578243, 113.920590, 22.582069, 0, 5, 2, new Date()));
        //运动信息点
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 2L, 1527578234, 1, 0, 5, 100, 0.0, new Date()));
        // Sport-info rows for session 2 follow the same pattern as session 1: ten rows one time
        // unit apart, with 1 only on the first.
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 2L, 1527578235, 0, 0, 5, 100, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 2L, 1527578236, 0, 0, 5, 100, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 2L, 1527578237, 0, 0, 5, 100, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 2L, 1527578238, 0, 0, 5, 100, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 2L, 1527578239, 0, 0, 5, 100, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 2L, 1527578240, 0, 0, 5, 100, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 2L, 1527578241, 0, 0, 5, 100, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 2L, 1527578242, 0, 0, 5, 100, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 2L, 1527578243, 0, 0, 5, 100, 0.0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(2L, "123456", 2, 3, 1, 1527578234, 1527578243, 50, 50, 0, 1000000, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        /*--------------------------过去-----------------------------*/
        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(3L, "123456", 3, 1, 1, 1527578300, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        // Session 3 gets ten sport-info rows but no location points; the sessions after it get
        // only start and end records.
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 3L, 1527578300, 1, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 3L, 1527578301, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 3L, 1527578302, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 3L, 1527578303, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 3L, 1527578304, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 3L, 1527578305, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 3L, 1527578306, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 3L, 1527578307, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 3L, 1527578308, 0, 10, 5, 10, 0.0, new Date()));
        mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null, 3L, 1527578309, 0, 10, 5, 10, 0.0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(3L, "123456", 3, 1, 1, 1527447783, 1527578309, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        /********** 以下为补充测试数据 **********/
        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(4L, "123456", 4, 2, 1, 1537670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(4L, "123456", 4, 2, 1, 1537670000, 1537680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(5L, "123456", 5, 2, 1, 1538670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(5L, "123456", 5, 2, 1, 1538670000, 1538680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(6L, "123456", 6, 2, 1, 1539670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(6L, "123456", 6, 2, 1, 1539670000, 1539680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(7L, "123456", 7, 2, 1, 1540670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(7L, "123456", 7, 2, 1, 1540670000, 1540680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(8L, "123456", 8, 2, 1, 1541670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(8L, "123456", 8, 2, 1, 1541670000, 1541680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(9L, "123456", 9, 2, 1, 1542670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(9L, "123456", 9, 2, 1, 1542670000, 1542680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(10L, "123456", 10, 2, 1, 1543670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(10L, "123456", 10, 2, 1, 1543670000, 1543680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(11L, "123456", 11, 2, 1, 1544670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(11L, "123456", 11, 2, 1, 1544670000, 1544680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(12L, "123456", 12, 2, 1, 1545670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(12L, "123456", 12, 2, 1, 1545670000, 1545680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(13L, "123456", 13, 2, 1, 1546670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(13L, "123456", 13, 2, 1, 1546670000, 1546680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(14L, "123456", 14, 2, 1, 1547670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(14L, "123456", 14, 2, 1, 1547670000, 1547680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(15L, "123456", 15, 2, 1, 1548670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(15L, "123456", 15, 2, 1, 1548670000, 1548680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(16L, "123456", 16, 2, 1, 1549670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(16L, "123456", 16, 2, 1, 1549670000, 1549680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(17L, "123456", 17, 2, 1, 1550670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(17L, "123456", 17, 2, 1, 1550670000, 1550680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(18L, "123456", 18, 2, 1, 1551670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(18L, "123456", 18, 2, 1, 1551670000, 1551680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(19L, "123456", 19, 2, 1, 1552670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(19L, "123456", 19, 2, 1, 1552670000, 1552680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));

        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(20L, "123456", 20, 2, 1, 1553670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(20L, "123456", 20, 2, 1, 1553670000, 1553680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));


        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(21L, "123456", 21, 2, 1, 1554670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(21L, "123456", 21, 2, 1, 1554670000, 1554680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));


        //开始点
        mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(22L, "123456", 22, 2, 1, 1555670000, 0, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        //结束点
        mGlobalGreenDAO.saveEndExerciseStatisticData(new ExerciseStatisticData(22L, "123456", 22, 2, 1, 1555670000, 1555680000, 50, 50, 100, 100, 5.0, 5.0, 50, 0, 0, 0, new Date()));


        /********** 以上为补充测试数据 **********/
    }
}
