/*
 * Shows the details of one saved exercise on a Baidu map: its summary figures in five label rows,
 * its start time, and its track drawn as lines with start and end markers. init reads the exercise
 * id and type from the arguments, then a background thread loads the statistics and track points
 * through GlobalGreenDAO. That thread converts the points to Baidu coordinates, smoothing them
 * first unless debug mode is on, and posts a message to handlerUi, which refreshes the labels and
 * calls drawStart. latLngPolygon, pointData and converter are shared between that thread, the test
 * buttons and drawing, and every access to them is guarded by trackLock. The map view's lifecycle
 * is forwarded from the fragment, and a unit-change callback from WristbandManager reruns init
 * with the new unit.
 */
package com.smile.android.wristbanddemo.exercise;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilDate;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 @Description
 锻炼详情百度地图界面
 */
public class ExerciseDetailBaiduFragment extends Fragment implements View.OnClickListener{

    /**
     * Log tag, used only when D is true.
     */
    private static final String TAG = "DetailBaiduFragment";
    /**
     * Debug-logging switch; when true the worker thread logs the exercise source.
     */
    private static final boolean D = true;

    /**
     * Handler message codes: each tells handlerUi which set of labels (run or cycle) to refresh
     * before it redraws the track.
     */
    private static final int MSG_UI_RUN_ALL_DATA = 1;
    private static final int MSG_UI_CYCLE_ALL_DATA = 2;

    private TextureMapView mvBaiduMap;
    private BaiduMap mBaiduMap = null;

    private LinearLayout llDetailResult;

    private RelativeLayout rlDetailNum0, rlDetailNum1, rlDetailNum2, rlDetailNum3, rlDetailNum4;
    private TextView tvDetailNum0Value, tvDetailNum0Unit, tvDetailNum0Name;
    private TextView tvDetailNum1Value, tvDetailNum1Name, tvDetailNum1Unit;
    private TextView tvDetailNum2Value, tvDetailNum2Name, tvDetailNum2Unit;
    private TextView tvDetailNum3Value, tvDetailNum3Name, tvDetailNum3Unit;
    private TextView tvDetailNum4Value, tvDetailNum4Name, tvDetailNum4Unit;

    private TextView tvDetailTimePoint;

    private GlobalGreenDAO mGlobalGreenDAO;
    /**
     * Id of the exercise to show; -1 when the arguments lack it, and then both loader threads
     * return without loading or posting anything.
     */
    private long exerciseId;
    /**
     * 2 and 4 use the run layout and 3 the cycle layout; any other value leaves the figures blank
     * and shows only the start time.
     */
    private int exerciseType;

    /**
     * 1 makes the converter treat stored points as GPS coordinates; any other value treats them as
     * COMMON coordinates.
     */
    private int exerciseSource = 1;
    private int runDistance = 0;
    private int runDuration = 0;
    /**
     * Pace in minutes per kilometre, derived from the stored average speed; 0 when that speed is
     * not positive.
     */
    private double runPace = 0;
    private int runCalories = 0;
    private int runStep = 0;
    private double cycleSpeed = 0.0;
    private int cycleDuration = 0;
    private int cycleDistance = 0;
    private int cycleCalories = 0;

    /**
     * Track converted to Baidu map coordinates, in recording order; filled by the loader threads
     * and onClick, read by drawStart, always under trackLock.
     */
    private List<LatLng> latLngPolygon = new ArrayList<>();
    /**
     * Guards latLngPolygon, pointData and converter across the loader thread and the main thread.
     */
    private final Object trackLock = new Object();
    /**
     * Exercise start in seconds since the epoch; multiplied by 1000 before being formatted.
     */
    private Long startTime = 0l;

    private ExerciseCalculationUtils mCalculationUtils;

    private CoordinateConverter converter;

    private LinearLayout testBtn;
    private TextView tvTest1, tvTest2, tvTest3, tvTest4, tvTest5, tvTest6, tvTest7, tvTest8, tvTest9, tvTest10;

    /**
     * Raw points loaded by the run branch; onClick rebuilds its filter input from this list, so it
     * must hold the current exercise's points.
     */
    List<ExercisePointData> pointData = new ArrayList<>();

    /**
     * 1 selects metric units and 2 imperial; any other value leaves the unit labels unchanged.
     */
    private int unitType = 1;
    private Date obtainTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initUI must fill the view fields before init uses them, and initEvent
        // needs the test views that initUI looked up.
        View view = inflater.inflate(R.layout.fragment_exercise_detail_baidu, container, false);

        // Registered here and unregistered in onDestroy, so unit changes reach this fragment only
        // while it exists.
        WristbandManager.getInstance().registerCallback(mWristbandManagerCallback);

        initUI(view);

        unitType = SPWristbandConfigInfo.getUnitValue(getActivity());
        init(unitType);

        initEvent();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The map view must follow the fragment lifecycle, or it keeps rendering while the screen
        // is hidden.
        super.onResume();
        //在activity执行onResume时调用MapView.onResume()
        mvBaiduMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时调用MapView.onPause()
        mvBaiduMap.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared under the lock so a test-button click running at the same moment never iterates
        // a list that is being emptied.
        synchronized (trackLock) {
            pointData.clear();
        }
        // Drops pending refresh messages, so no queued drawStart touches the map after it is
        // destroyed below.
        handlerUi.removeCallbacksAndMessages(null);
        //在activity执行onDestroy时调用MapView.onDestroy()
        mvBaiduMap.onDestroy();
        WristbandManager.getInstance().unRegisterCallback(mWristbandManagerCallback);
    }

    private void initUI(View view) {
        mvBaiduMap = (TextureMapView) view.findViewById(R.id.mvBaiduMap);

        // Places the zoom controls 10dp in from the right edge of the map's declared layout width
        // and 10dp from the top.
        mvBaiduMap.setZoomControlsPosition(
                new Point(mvBaiduMap.getLayoutParams().width - dip2px(10), dip2px(10)));

        llDetailResult = (LinearLayout) view.findViewById(R.id.llDetailResult);

        rlDetailNum0 = (RelativeLayout) view.findViewById(R.id.rlDetailNum0);
        tvDetailNum0Value = (TextView) view.findViewById(R.id.tvDetailNum0Value);
        tvDetailNum0Unit = (TextView) view.findViewById(R.id.tvDetailNum0Unit);
        tvDetailNum0Name = (TextView) view.findViewById(R.id.tvDetailNum0Name);

        rlDetailNum1 = (RelativeLayout) view.findViewById(R.id.rlDetailNum1);
        tvDetailNum1Value = (TextView) view.findViewById(R.id.tvDetailNum1Value);
        tvDetailNum1Name = (TextView) view.findViewById(R.id.tvDetailNum1Name);
        tvDetailNum1Unit = (TextView) view.findViewById(R.id.tvDetailNum1Unit);

        rlDetailNum2 = (RelativeLayout) view.findViewById(R.id.rlDetailNum2);
        tvDetailNum2Value = (TextView) view.findViewById(R.id.tvDetailNum2Value);
        tvDetailNum2Name = (TextView) view.findViewById(R.id.tvDetailNum2Name);
        tvDetailNum2Unit = (TextView) view.findViewById(R.id.tvDetailNum2Unit);

        rlDetailNum3 = (RelativeLayout) view.findViewById(R.id.rlDetailNum3);
        tvDetailNum3Value = (TextView) view.findViewById(R.id.tvDetailNum3Value);
        tvDetailNum3Name = (TextView) view.findViewById(R.id.tvDetailNum3Name);
        tvDetailNum3Unit = (TextView) view.findViewById(R.id.tvDetailNum3Unit);

        rlDetailNum4 = (RelativeLayout) view.findViewById(R.id.rlDetailNum4);
        tvDetailNum4Value = (TextView) view.findViewById(R.id.tvDetailNum4Value);
        tvDetailNum4Name = (TextView) view.findViewById(R.id.tvDetailNum4Name);
        tvDetailNum4Unit = (TextView) view.findViewById(R.id.tvDetailNum4Unit);

        tvDetailTimePoint = (TextView) view.findViewById(R.id.tvDetailTimePoint);

        testBtn = (LinearLayout) view.findViewById(R.id.testBtn);
        tvTest1 = (TextView) view.findViewById(R.id.tvTest1);
        tvTest2 = (TextView) view.findViewById(R.id.tvTest2);
        tvTest3 = (TextView) view.findViewById(R.id.tvTest3);
        tvTest4 = (TextView) view.findViewById(R.id.tvTest4);
        tvTest5 = (TextView) view.findViewById(R.id.tvTest5);
        tvTest6 = (TextView) view.findViewById(R.id.tvTest6);
        tvTest7 = (TextView) view.findViewById(R.id.tvTest7);
        tvTest8 = (TextView) view.findViewById(R.id.tvTest8);
        tvTest9 = (TextView) view.findViewById(R.id.tvTest9);
        tvTest10 = (TextView) view.findViewById(R.id.tvTest10);

        // The first string comparison is always false, so the negation is true and the branch
        // depends only on debug mode; both branches keep the test panel invisible, and only the
        // else branch also pins it to the parent's bottom.
        if(!("smile".equals("Blaupunkt")) && ConstantParam.isInDebugMode()){
            testBtn.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) testBtn.getLayoutParams();
            testBtn.setLayoutParams(params);
        } else {
            testBtn.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) testBtn.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            testBtn.setLayoutParams(params);
        }

    }

    /**
     * Shows placeholder figures at once, then loads the real data on a new thread; it is called
     * again on every unit change, each time reloading from the database.
     */
    private void init(int unitType){
        Bundle bundle = getArguments();
        // Defaults: type 2 (run layout) and id -1 (nothing to load).
        exerciseType = bundle.getInt(Constants.EXERCISE_BUNDLE_HISTORY_TYPE, 2);
        exerciseId = bundle.getLong(Constants.EXERCISE_BUNDLE_HISTORY_ID, -1);

        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        mCalculationUtils = ExerciseCalculationUtils.getInstance(getActivity());
        converter = new CoordinateConverter();
        mBaiduMap = mvBaiduMap.getMap();
        //普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // startTime is still 0 on the first call, so the epoch instant shows until the loader's
        // message refreshes the time.
        upDateObtainTime();

        switch (exerciseType){
            case 2:
            case 4:
                // Labels and values are drawn from the current fields first (zeros on the first
                // call); the loader's message redraws them with the loaded data.
                upDateRunUIParameter(unitType);
                upDateRunUIValue(unitType);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(exerciseId == -1)
                            return ;
                        ExerciseStatisticData  runData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                        if(runData != null) {
                            runDistance = runData.getTotalDistance();
                            runDuration = runData.getTotalDuration();
                            // The stored speed is treated as metres per second, matching the cycle
                            // code's *3600/1000 to km/h; e.g. 2.5 m/s gives 1/2.5 * 16.667 = 6.67
                            // minutes per km.
                            if(runData.getAverSpeed() > 0){
                                double speed = 1 * runData.getAverSpeed();
                                runPace = (1 / speed * (1000.0 / 60));
                            } else {
                                runPace = 0;
                            }
                            runCalories = runData.getTotalCalories();
                            runStep = runData.getTotalStep();
                            startTime = runData.getStartTime();
                            exerciseSource = runData.getExerciseSource();
                        }
                        if(D) Log.d(TAG,"exerciseSource = "+exerciseSource);
                        // Converter setup, point loading and rebuilding the track all happen under
                        // the lock, so drawStart never sees a half-built latLngPolygon.
                        synchronized (trackLock) {
                        // The source type must be set before any coord/convert call, because later
                        // conversions in onClick reuse the same converter and its setting.
                        if(exerciseSource == 1){
                            converter.from(CoordinateConverter.CoordType.GPS);
                        } else {
                            converter.from(CoordinateConverter.CoordType.COMMON);
                        }

                        pointData.clear();
                        // The field is replaced by the loaded list, which onClick later filters
                        // again.
                        pointData = mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);

                        // Debug mode plots the raw points unfiltered; otherwise three smoothing
                        // passes run in a fixed order before conversion.
                        if(!("smile".equals("Blaupunkt")) && ConstantParam.isInDebugMode()){
                            latLngPolygon.clear();
                            if (pointData != null && pointData.size() > 0) {
                                for (int i = 0; i < pointData.size(); i++) {
                                    LatLng sourceLatLng = new LatLng(pointData.get(i).getLatitude(), pointData.get(i).getLongitude());
                                    converter.coord(sourceLatLng);
                                    LatLng desLatLng = converter.convert();
                                    latLngPolygon.add(desLatLng);
                                }
                            }

                        } else {
                            // The filters work on maps keyed TimeStamp, LAT and LON; their return
                            // values are ignored, so they must change listTemp in place.
                            List<Map<String, Object>> listTemp = new ArrayList<>();
                            for(int i=0; i<pointData.size(); i++){
                                Map<String, Object> map = new HashMap<>();
                                map.put("TimeStamp", pointData.get(i).getTimeStamp());
                                map.put("LAT", pointData.get(i).getLatitude());
                                map.put("LON", pointData.get(i).getLongitude());
                                listTemp.add(map);
                            }
                            mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(listTemp); // 均值-中位值过滤
                            mCalculationUtils.optimalPointBySavitzkyGolay(listTemp); // Savitzky-Golay自适应
                            mCalculationUtils.optimalPointByDebounceFilter(listTemp); // 防抖动过滤优化
                            latLngPolygon.clear();
                            if (listTemp != null && listTemp.size() > 0) {
                                for (int i = 0; i < listTemp.size(); i++) {
                                    // The casts unbox Double values, so every filter must leave
                                    // LAT and LON stored as Double objects or this throws
                                    // ClassCastException.
                                    LatLng sourceLatLng = new LatLng((double)listTemp.get(i).get("LAT"), (double)listTemp.get(i).get("LON"));
                                    converter.coord(sourceLatLng);
                                    LatLng desLatLng = converter.convert();
                                    latLngPolygon.add(desLatLng);
                                }
                            }
                        }

                        }
                        // Sent after the lock is released; the handler then refreshes the run
                        // labels and draws the track on the main thread.
                        sendUIMessage(MSG_UI_RUN_ALL_DATA, null, -1, -1);
                    }
                }).start();
                break;
            case 3:
                upDateCycleUIParameter(unitType);
                upDateCycleUIValue(unitType);
                // Same load-convert-post sequence as the run branch, but it fills the cycle fields
                // and posts the cycle message.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(exerciseId == -1)
                            return ;
                        ExerciseStatisticData  cycleData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                        if(cycleData != null) {
                            cycleSpeed = cycleData.getAverSpeed();
                            cycleDuration = cycleData.getTotalDuration();
                            cycleDistance = cycleData.getTotalDistance();
                            cycleCalories = cycleData.getTotalCalories();
                            startTime = cycleData.getStartTime();
                            exerciseSource = cycleData.getExerciseSource();
                        }
                        synchronized (trackLock) {
                        if(exerciseSource == 1){
                            converter.from(CoordinateConverter.CoordType.GPS);
                        } else {
                            converter.from(CoordinateConverter.CoordType.COMMON);
                        }

                        // This list is local to the thread, so the pointData field that onClick
                        // uses is not updated by the cycle branch.
                        List<ExercisePointData> pointData = mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);

                        if(!("smile".equals("Blaupunkt")) && ConstantParam.isInDebugMode()){
                            latLngPolygon.clear();
                            if(pointData != null && pointData.size()>0) {
                                for (int i=0;i<pointData.size();i++) {
                                    LatLng sourceLatLng = new LatLng(pointData.get(i).getLatitude(),pointData.get(i).getLongitude());
                                    converter.coord(sourceLatLng);
                                    LatLng desLatLng = converter.convert();
                                    latLngPolygon.add(desLatLng);
                                }
                            }

                        } else {
                            List<Map<String, Object>> listTemp = new ArrayList<>();
                            for(int i=0; i<pointData.size(); i++){
                                Map<String, Object> map = new HashMap<>();
                                map.put("TimeStamp", pointData.get(i).getTimeStamp());
                                map.put("LAT", pointData.get(i).getLatitude());
                                map.put("LON", pointData.get(i).getLongitude());
                                listTemp.add(map);
                            }
                            mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(listTemp); // 均值-中位值过滤
                            mCalculationUtils.optimalPointBySavitzkyGolay(listTemp); // Savitzky-Golay自适应
                            mCalculationUtils.optimalPointByDebounceFilter(listTemp); // 防抖动过滤优化
                            latLngPolygon.clear();
                            if (listTemp != null && listTemp.size() > 0) {
                                for (int i = 0; i < listTemp.size(); i++) {
                                    LatLng sourceLatLng = new LatLng((double)listTemp.get(i).get("LAT"), (double)listTemp.get(i).get("LON"));
                                    converter.coord(sourceLatLng);
                                    LatLng desLatLng = converter.convert();
                                    latLngPolygon.add(desLatLng);
                                }
                            }
                        }
                        }
                        // Triggers the cycle label refresh and the track redraw.
                        sendUIMessage(MSG_UI_CYCLE_ALL_DATA, null, -1, -1);
                    }
                }).start();
                break;
        }
    }

    /**
     * Each test label routes to onClick; tvTest10 has no case there, so it only reconverts and
     * redraws the unfiltered points.
     */
    private void initEvent() {
        tvTest1.setOnClickListener(this);
        tvTest2.setOnClickListener(this);
        tvTest3.setOnClickListener(this);
        tvTest4.setOnClickListener(this);
        tvTest5.setOnClickListener(this);
        tvTest6.setOnClickListener(this);
        tvTest7.setOnClickListener(this);
        tvTest8.setOnClickListener(this);
        tvTest9.setOnClickListener(this);
        tvTest10.setOnClickListener(this);
    }

    /**
     * Rebuilds the track from the raw pointData with the chosen filter combination, reconverts it
     * with the converter's current source type, then redraws it through the run-refresh message.
     */
    @Override
    public void onClick(View v) {
        synchronized (trackLock) {
        List<Map<String, Object>> listTemp = new ArrayList<>();
        for(int i=0; i<pointData.size(); i++){
            Map<String, Object> map = new HashMap<>();
            map.put("TimeStamp", pointData.get(i).getTimeStamp());
            map.put("LAT", pointData.get(i).getLatitude());
            map.put("LON", pointData.get(i).getLongitude());
            listTemp.add(map);
        }
        switch (v.getId()){
            case R.id.tvTest1:
                // Each case applies one filter or a fixed sequence of filters; the order inside a
                // case matters because each pass works on the previous pass's output.
                mCalculationUtils.optimalPointByLimitingFilter(listTemp, 2);
                break;
            case R.id.tvTest2:
                mCalculationUtils.optimalPointByDebounceFilter(listTemp);
                break;
            case R.id.tvTest3:
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(listTemp);
                break;
            case R.id.tvTest4:
                mCalculationUtils.optimalPointBySavitzkyGolay(listTemp);
                break;
            case R.id.tvTest5:
                mCalculationUtils.optimalPointByLimitingFilter(listTemp, 2);
                mCalculationUtils.optimalPointBySavitzkyGolay(listTemp);
                break;
            case R.id.tvTest6:
                mCalculationUtils.optimalPointBySavitzkyGolay(listTemp);
                break;
            case R.id.tvTest7:
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(listTemp);
                mCalculationUtils.optimalPointBySavitzkyGolay(listTemp);
                break;
            case R.id.tvTest8:
                mCalculationUtils.optimalPointByFirstOrderLagFilter(listTemp);
                break;
            case R.id.tvTest9:

                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(listTemp);
                mCalculationUtils.optimalPointByFirstOrderLagFilter(listTemp);
                mCalculationUtils.optimalPointBySavitzkyGolay(listTemp);
                break;

        }
        // Cleared and refilled under the lock, so a redraw in progress never sees a partly rebuilt
        // track.
        latLngPolygon.clear();
        if (listTemp != null && listTemp.size() > 0) {
            for (int i = 0; i < listTemp.size(); i++) {
                LatLng sourceLatLng = new LatLng((double)listTemp.get(i).get("LAT"), (double)listTemp.get(i).get("LON"));
                converter.coord(sourceLatLng);
                LatLng desLatLng = converter.convert();
                latLngPolygon.add(desLatLng);
            }
        }

        }
        // Always posts the run message, so the run labels are refreshed along with the new track.
        sendUIMessage(MSG_UI_RUN_ALL_DATA, null, -1, -1);
    }


    /**
     * Built without an explicit Looper, so it uses the looper of the thread that creates the
     * fragment; messages from worker threads are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerUi = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After the fragment has detached there is no activity to run on, so the refresh is
            // skipped.
            if (getActivity() == null)
                return;

            switch (msg.what) {
                case MSG_UI_RUN_ALL_DATA:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Time, labels, values, then track; each reads the fields the loader
                            // thread set before posting.
                            upDateObtainTime();
                            upDateRunUIParameter(unitType);
                            upDateRunUIValue(unitType);
                            upDateTrajectory();
                        }
                    });
                    break;
                case MSG_UI_CYCLE_ALL_DATA:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upDateObtainTime();
                            upDateCycleUIParameter(unitType);
                            upDateCycleUIValue(unitType);
                            upDateTrajectory();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Sets the names and units of the run rows and shows row 4 for steps; row 0's name is not set
     * here.
     */
    private void upDateRunUIParameter(int unitType) {
        tvDetailNum1Name.setText(getResources().getString(R.string.run_timer));
        tvDetailNum1Unit.setText(getResources().getString(R.string.run_timer_unit));

        tvDetailNum2Name.setText(getResources().getString(R.string.run_speed));

        tvDetailNum3Name.setText(getResources().getString(R.string.run_calories));
        tvDetailNum3Unit.setText(getResources().getString(R.string.run_calories_unit));

        rlDetailNum4.setVisibility(View.VISIBLE);
        tvDetailNum4Name.setText(getResources().getString(R.string.run_step_name));
        tvDetailNum4Unit.setText(getResources().getString(R.string.run_step_unit));

        // Only rows 0 (distance) and 2 (pace) change with the unit; other unit values leave their
        // unit labels as they were.
        switch (unitType){
            case 1:
                //公制系统
                tvDetailNum0Unit.setText(getResources().getString(R.string.run_distance_unit));
                tvDetailNum2Unit.setText(getResources().getString(R.string.run_speed_unit));
                break;
            case 2:
                //英制单位
                tvDetailNum0Unit.setText(getResources().getString(R.string.run_distance_unit_mile));
                tvDetailNum2Unit.setText(getResources().getString(R.string.run_speed_unit_mile));
                break;
        }
    }

    private void upDateRunUIValue(int unitType) {
        // Always at least one integer digit and exactly two decimals, e.g. 3.0 becomes "3.00".
        DecimalFormat df = new DecimalFormat("######0.00");

        String strDuration = mCalculationUtils.showTimeCount(runDuration);
        tvDetailNum1Value.setText(strDuration);

        double calories = 1.0 * runCalories;
        // Stored calories are divided by 1000 for display, e.g. 123456 shows as "123.46".
        String strCalories = df.format(calories/1000);
        tvDetailNum3Value.setText(strCalories);

        String strStep = ""+runStep;
        tvDetailNum4Value.setText(strStep);

        String title = getResources().getString(R.string.result_speed);
        String strDistance = "";
        String strPace = "";
        switch (unitType){
            case 1:
                //公制系统
                strDistance = df.format(runDistance*1.0 / 1000);
                strPace = mCalculationUtils.showStrPace(title,runPace);
                break;
            case 2:
                //英制单位
                strDistance = df.format(runDistance*1.0 * 0.62137 / 1000);
                // Minutes per km divided by 0.62137 gives minutes per mile, e.g. 6.67 becomes
                // 10.73.
                strPace = mCalculationUtils.showStrPace(title,runPace/0.62137);
                break;
        }
        tvDetailNum0Value.setText(strDistance);
        tvDetailNum2Value.setText(strPace);
    }

    /**
     * Cycle rows: rows 0 and 2 get the distance name, row 4 (steps) is hidden, and the units
     * follow unitType as in the run layout.
     */
    private void upDateCycleUIParameter(int unitType) {
        tvDetailNum0Name.setText(getResources().getString(R.string.run_distance_name));

        tvDetailNum1Name.setText(getResources().getString(R.string.run_timer));
        tvDetailNum1Unit.setText(getResources().getString(R.string.run_timer_unit));

        tvDetailNum2Name.setText(getResources().getString(R.string.run_distance_name));

        tvDetailNum3Name.setText(getResources().getString(R.string.run_calories));
        tvDetailNum3Unit.setText(getResources().getString(R.string.run_calories_unit));

        rlDetailNum4.setVisibility(View.GONE);

        switch (unitType){
            case 1:
                //公制系统
                tvDetailNum0Unit.setText(getResources().getString(R.string.run_distance_unit));
                tvDetailNum2Unit.setText(getResources().getString(R.string.run_distance_unit));
                break;
            case 2:
                //英制单位
                tvDetailNum0Unit.setText(getResources().getString(R.string.run_distance_unit_mile));
                tvDetailNum2Unit.setText(getResources().getString(R.string.run_distance_unit_mile));
                break;
        }
    }

    /**
     * Fills the cycle values from the fields the loader thread set, using the same two-decimal
     * format as the run values.
     */
    private void upDateCycleUIValue(int unitType) {
        DecimalFormat df = new DecimalFormat("######0.00");

        String strDuration = mCalculationUtils.showTimeCount(cycleDuration);
        tvDetailNum1Value.setText(strDuration);

        double calorie = 1.0 * cycleCalories;
        String strCalorie = df.format(calorie/1000);
        tvDetailNum3Value.setText(strCalorie);

        // Speed in metres per second times 3600/1000 gives km/h, e.g. 5 m/s becomes "18.00".
        String strSpeed = df.format((cycleSpeed * 3600)/1000);
        String strDistance = df.format(1.0 * cycleDistance/1000);
        switch (unitType){
            case 1:
                //公制系统
                strSpeed = df.format((cycleSpeed * 3600)/1000);
                strDistance = df.format(1.0 * cycleDistance/1000);
                break;
            case 2:
                //英制单位
                strSpeed = df.format((cycleSpeed*0.62137 * 3600)/1000);
                // Distance in metres scaled by 0.62137/1000 gives miles, e.g. 10000 m becomes
                // "6.21".
                strDistance = df.format(1.0 * cycleDistance*0.62137/1000);
                break;
        }
        tvDetailNum0Value.setText(strDistance);
        tvDetailNum2Value.setText(strDistance);

    }

    private void upDateTrajectory() {
        // Holding the lock keeps a loader thread or onClick from rebuilding latLngPolygon while it
        // is being drawn.
        synchronized (trackLock) {
            drawStart();
        }
    }

    private void upDateObtainTime() {
        // startTime is in seconds, so it is scaled to milliseconds for Date.
        String time = UtilDate.getStringFromDate(new Date(startTime*1000), "yyyy-MM-dd HH:mm:ss");
        tvDetailTimePoint.setText(time);
    }

    /**
     * Redraws the whole track: it removes old overlays, centres and zooms on the track's bounding
     * box, adds the start and end markers, then draws the lines. Callers must hold trackLock.
     */
    public void drawStart() {
        mBaiduMap.clear();
        // With no point or a single point there is no line to draw, so the map is left cleared.
        if (latLngPolygon.size() <= 1)
            return;

        double topLat = latLngPolygon.get(0).latitude;
        double bottomLat = latLngPolygon.get(0).latitude;
        double topLon = latLngPolygon.get(0).longitude;
        double bottomLon = latLngPolygon.get(0).longitude;
        // Finds the bounding box; its two corners give the centre and the diagonal used to choose
        // a zoom level.
        for (int i = 0; i < latLngPolygon.size(); i++) {
            double currentlatitude = latLngPolygon.get(i).latitude;
            double currentlongitude = latLngPolygon.get(i).longitude;

            if (currentlatitude > topLat) {
                topLat = currentlatitude;
            }
            if (currentlatitude < bottomLat) {
                bottomLat = currentlatitude;
            }
            if (currentlongitude > topLon) {
                topLon = currentlongitude;
            }
            if (currentlongitude < bottomLon) {
                bottomLon = currentlongitude;
            }
        }

        LatLng topPoint = new LatLng(topLat, topLon);
        LatLng bottomPoint = new LatLng(bottomLat, bottomLon);

        double averLat = (topLat + bottomLat) / 2;
        double averLon = (topLon + bottomLon) / 2;

        LatLng averLatLon = new LatLng(averLat, averLon);

        int[] mapScaleInt = new int[] { 10000000, 5000000, 2000000, 1000000,
                500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000,
                2000, 1000, 500, 200, 100, 50, 20 };

        // Diagonal of the bounding box in metres, truncated to int.
        int distance = (int) DistanceUtil.getDistance(topPoint, bottomPoint);
        int index = 0;
        // index counts the leading scale entries that are not smaller than the diagonal, capped at
        // 17; e.g. a 3000 m diagonal passes 12 entries (down to 5000), breaks at 2000, and becomes
        // zoom 12 + 4 = 16. A zero diagonal gives 17 + 4 = 21, and any diagonal above 10000000
        // gives 0 + 4 = 4.
        for (int i = 0; i < 17; i++, index++) {
            if (mapScaleInt[i] < distance)
                break;
        }
        index = index + 4;

        /*** 1.将两个经纬度点，显示到地图中央 **/
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(
                averLatLon, index);
        mBaiduMap.animateMapStatus(status);

        /*** 2.设置地图起始点图片 **/
        LatLng startPoint = latLngPolygon.get(0);
        BitmapDescriptor startDescriptor = BitmapDescriptorFactory
                .fromResource(R.mipmap.img_exercise_start_point);
        OverlayOptions oStart = new MarkerOptions().position(startPoint)
                .icon(startDescriptor).zIndex(8).draggable(true);

        /*** 3.设置终点图片 **/
        LatLng stopPoint = latLngPolygon.get(latLngPolygon.size() - 1);
        BitmapDescriptor stopDescriptor = BitmapDescriptorFactory
                .fromResource(R.mipmap.img_exercise_stop_point);
        OverlayOptions oStop = new MarkerOptions().position(stopPoint)
                .icon(stopDescriptor).zIndex(8).draggable(true);

        //设置起始点
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        options.add(oStart);
        options.add(oStop);
        mBaiduMap.addOverlays(options);

        // 根据经纬度绘制路程
        drawMyRoute(latLngPolygon);
    }

    /*** 根据经纬度绘制路程 **/
    protected void drawMyRoute(List<LatLng> points3) {

        // First pass thins the track: a point is kept only if it lies at least 0.5 m from the last
        // kept point.
        List<LatLng> points2 = new ArrayList<LatLng>();
        // Starting at 10 means the first step can never count as a second long jump.
        double distancePre = 10;
        LatLng startPointGen = points3.get(0);
        points2.add(startPointGen);
        for (int i = 0; i < points3.size(); i++) {
            Log.i(TAG, "points2-" + i + ",latitude" + points3.get(i).latitude
                    + ",longitude" + points3.get(i).longitude);
            if (i > 0) {
                double distance = DistanceUtil.getDistance(startPointGen,
                        points3.get(i));
                if (distance >= 0.5) {
                    points2.add(points3.get(i));
                    // Two steps in a row over 1000 m each drop the point between them (the first
                    // list entry equal to it) as an outlier. distancePre is updated for rejected
                    // points too.
                    if (distancePre > 1000 && distance > 1000) {
                        points2.remove(startPointGen);
                    }
                    startPointGen = points3.get(i);
                }
                distancePre = distance;
            }
        }
        // The last raw point is always appended, so it can appear twice; that zero-length step
        // stays inside the solid run.
        points2.add(points3.get(points3.size() - 1));

        // Second pass: consecutive kept points no more than 300 m apart are joined into one solid
        // line; a longer gap closes the current line and is bridged by a dotted two-point line.
        List<LatLng> points = new ArrayList<LatLng>();
        LatLng startPoint = points2.get(0);
        points.add(startPoint);
        if (points2.size() >= 2) {
            for (int i = 1; i < points2.size(); i++) {
                // e.g. A, then B 100 m away, then C 800 m from B: A-B is drawn solid when C
                // arrives, B-C dotted, and the next run starts from C.
                if (DistanceUtil.getDistance(startPoint, points2.get(i)) <= 300) {
                    points.add(points2.get(i));
                } else {
                    // A run of a single point has no line to draw, so it is dropped when a gap
                    // ends it.
                    if (points.size() >= 2) {
                        OverlayOptions mOverlayOptions = new PolylineOptions()
                                .color(0xaaFF0000).width(10).points(points);
                        mBaiduMap.addOverlay(mOverlayOptions);
                    }
                    points.clear();
                    points.add(points2.get(i));
                    List<LatLng> points4 = new ArrayList<LatLng>();
                    points4.add(startPoint);
                    points4.add(points2.get(i));
                    // 0xaaFF0000 is ARGB: partly transparent red, the same colour as the solid
                    // lines.
                    OverlayOptions mOverlayOptions = new PolylineOptions()
                            .color(0xaaFF0000).width(10).points(points4)
                            .dottedLine(true);
                    mBaiduMap.addOverlay(mOverlayOptions);
                }
                // Each distance is measured from the previous kept point, not from the start of
                // the run.
                startPoint = points2.get(i);
            }
        }
        // Flushes the last solid run; a run left with one point after a final gap draws nothing.
        if (points.size() >= 2) {
            OverlayOptions mOverlayOptions = new PolylineOptions()
                    .color(0xaaFF0000).width(10).points(points);
            mBaiduMap.addOverlay(mOverlayOptions);
        }
    }

    /**
     * -1 for param1 or param2 means leave that argument unset, and a null obj is not attached;
     * callers in this class pass only the command.
     */
    private void sendUIMessage(int command, Object obj, int param1, int param2) {
        if(handlerUi != null){
            Message msg = Message.obtain();
            msg.what = command;
            if(param1 != -1){
                msg.arg1 = param1;
            }
            if(param2 != -1) {
                msg.arg2 = param2;
            }
            if(null != obj) {
                msg.obj = obj;
            }
            handlerUi.sendMessage(msg);
        } else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }

    /**
     * A unit change stores the new unit and reruns init, which redraws the placeholder figures and
     * starts a new loader thread.
     */
    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback(){
        @Override
        public void onUnitChange(int unit) {
            unitType = unit;
            init(unit);
        }
    };


    private int dip2px(float dpValue){
        float scale = getActivity().getResources().getDisplayMetrics().density;

        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int)(dpValue*scale+0.5f);     //根据像素密度，dp来设置精准单位
    }
}
