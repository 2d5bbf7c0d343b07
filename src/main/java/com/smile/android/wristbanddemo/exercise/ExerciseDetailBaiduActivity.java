/*
 * Shows one stored exercise session. It reads the session id and exercise type from the launching
 * Intent, then a background thread loads the summary statistics and GPS points from
 * GlobalGreenDAO. That thread converts the points to map coordinates and posts them through
 * UiHandler, and on the main thread the handler fills the text views and draws the route with
 * start and stop markers on a Baidu map. In debug mode the raw points are drawn and a row of test
 * buttons re-runs chosen filter chains on the loaded points; otherwise the points are
 * average-median filtered and Savitzky-Golay smoothed before conversion. The statistic fields,
 * pointData and latLngPolygon are written off the main thread and read on it, and the handler
 * ignores messages once onDestroy has set destroyed.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.UtilDate;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One OnClickListener serves both the back arrow and all ten test views; onClick sends every id
 * other than ivBack to testClick.
 */
public class ExerciseDetailBaiduActivity extends AppCompatActivity implements View.OnClickListener {

    private final static String TAG = "DetailBaiduActivity";


    /**
     * 日志输出开关，用于调试运行
     */
    private static final boolean D = true; // debug, 走代码的时候是true

    /**
     * The only message UiHandler acts on; a non-null obj carries the converted route that replaces
     * latLngPolygon before the screen is refreshed.
     */
    private final static int MSG_UI_UPDATE = 1;

    private MapView mvMap;
    private ImageView ivBack;
    private TextView tvTime;
    private TextView tvDistanceValue;
    private TextView tvStepValue;
    private TextView tvDurationValue;
    private TextView tvPaceValue;
    private TextView tvCalorieValue;
    private LinearLayout paceValueContainer;
    private LinearLayout stepAndPaceContainer;
    private TextView tvPaceValue2;

    private LinearLayout testBtn;

    private TextView tvTest1;
    private TextView tvTest2;
    private TextView tvTest3;
    private TextView tvTest4;
    private TextView tvTest5;
    private TextView tvTest6;
    private TextView tvTest7;
    private TextView tvTest8;
    private TextView tvTest9;
    private TextView tvTest10;

    /**
     * startTime is in seconds, since upDateObtainTime multiplies it by 1000 for Date; distance and
     * calorie are divided by 1000 for display; all stay zero until the worker thread loads the
     * session.
     */
    private long startTime = 0;
    private int distance = 0;
    private int step = 0;
    private int duration = 0;
    private double pace = 0;
    private int calorie = 0;

    /**
     * Is -1 when the Intent has no id extra; the worker then returns without posting a message, so
     * the screen keeps the zero values from the first updateUiValue call and the map stays empty.
     */
    private long exerciseId;
    /**
     * Replaced by the DAO result on the worker thread, then read on the main thread by testClick;
     * a click before loading finishes sees an empty list.
     */
    private List<ExercisePointData> pointData = new ArrayList<>();
    /**
     * Route in map coordinates that drawStart renders; it is either swapped for the worker's list
     * by UiHandler or refilled in place by testClick.
     */
    private List<LatLng> latLngPolygon = new ArrayList<>();

    private GlobalGreenDAO mGlobalGreenDAO;
    private ExerciseCalculationUtils mCalculationUtils;

    private UiHandler uiHandler;

    /** Set in onDestroy(); read only on the main thread. */
    private boolean destroyed = false;

    /**坐标转换*/
    private CoordinateConverter converter;

    /**
     * Taken from mvMap in init; drawStart clears it and adds every marker and polyline overlay to
     * it.
     */
    private BaiduMap mBaiduMap = null;

    /**
     * 运动类型
     */
    private int exerciseTye = 2;

    /**
     * initUI must run first because init touches the views and calls updateUiValue, and initEvent
     * attaches listeners to views that initUI looked up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or Android throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exercise_detail_baidu);

        initUI();

        init();

        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The MapView gets its own resume call so that map rendering follows the activity
        // lifecycle.
        super.onResume();

        //实现地图生命周期管理
        mvMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mvMap.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The worker thread may still be running here, so the flag and the queue purge together
        // keep a late route from reaching the destroyed MapView.
        super.onDestroy();

        destroyed = true;
        // Drops messages already queued; a message the worker posts after this point is discarded
        // by the destroyed check in handleMessage.
        uiHandler.removeCallbacksAndMessages(null);
        // Swaps in a new empty list instead of clearing the current one, so a list the worker
        // already holds in its local variable is not touched.
        pointData = new ArrayList<>();

        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mvMap.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Any id other than the back arrow is treated as one of the ten test views.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            default:
                testClick(v);
                break;
        }
    }

    private void initUI() {
        mvMap = (MapView) findViewById(R.id.mvMap);

        ivBack = (ImageView)findViewById(R.id.ivBack);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvDistanceValue = (TextView) findViewById(R.id.tvDistanceValue);
        tvStepValue = (TextView) findViewById(R.id.tvStepValue);
        tvDurationValue = (TextView) findViewById(R.id.tvDurationValue);
        tvPaceValue = (TextView) findViewById(R.id.tvPaceValue);
        tvCalorieValue = (TextView) findViewById(R.id.tvCalorieValue);
        paceValueContainer = (LinearLayout) findViewById(R.id.ll_pace_value_container);
        stepAndPaceContainer = (LinearLayout) findViewById(R.id.ll_step_and_pace_container);
        tvPaceValue2 = (TextView) findViewById(R.id.tvPaceValue2);

        testBtn = (LinearLayout) findViewById(R.id.testBtn);

        tvTest1 = (TextView) findViewById(R.id.tvTest1);
        tvTest2 = (TextView) findViewById(R.id.tvTest2);
        tvTest3 = (TextView) findViewById(R.id.tvTest3);
        tvTest4 = (TextView) findViewById(R.id.tvTest4);
        tvTest5 = (TextView) findViewById(R.id.tvTest5);
        tvTest6 = (TextView) findViewById(R.id.tvTest6);
        tvTest7 = (TextView) findViewById(R.id.tvTest7);
        tvTest8 = (TextView) findViewById(R.id.tvTest8);
        tvTest9 = (TextView) findViewById(R.id.tvTest9);
        tvTest10 = (TextView) findViewById(R.id.tvTest10);

        // The two string literals differ, so the negated equals is always true and only
        // ConstantParam.isInDebugMode() decides; the worker uses the same test to choose between
        // raw and filtered points.
        if (!"smile".equals("Blaupunkt") && ConstantParam.isInDebugMode()) {
            testBtn.setVisibility(View.VISIBLE);
        } else {
            testBtn.setVisibility(View.GONE);
        }
    }

    private void init() {
        Intent intent = getIntent();
        // -1 marks a missing id, and the worker checks for it before touching the database.
        exerciseId = intent.getLongExtra(Constants.EXERCISE_BUNDLE_HISTORY_ID, -1);
        exerciseTye = intent.getIntExtra(Constants.HOME_EXERCISE_TYPE, 2);

        // Type 3 hides the step and pace block, using INVISIBLE so its space is kept, and shows
        // the other pace container; updateUiValue writes the same text to both pace fields.
        if (exerciseTye == 3) {
            stepAndPaceContainer.setVisibility(View.INVISIBLE);
            paceValueContainer.setVisibility(View.VISIBLE);
        }

        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        // Must be set before updateUiValue below, which calls showTimeCount on it.
        mCalculationUtils = ExerciseCalculationUtils.getInstance(this);

        // Created here on the main thread, so the Handler binds to the main looper and
        // handleMessage always runs there.
        uiHandler = new UiHandler(this);

        // One converter is shared by the worker and testClick; each conversion is a coord() call
        // followed by convert(), and the two calls must stay paired.
        converter = new CoordinateConverter();

        mBaiduMap = mvMap.getMap();

        //隐藏缩放控件、比例尺
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 隐藏地图缩放控件
        mvMap.showZoomControls(false);
        // 隐藏比例尺控件
        mvMap.showScaleControl(false);

        // Fills the fields with the zero defaults at once; the real values appear only when the
        // worker's message arrives.
        updateUiValue();

        // Runs on a plain thread so the database reads and filtering stay off the main thread; its
        // only way back to the UI is sendUIMessage.
        final Runnable obtainLocationDataRunnable = new Runnable() {
            @Override
            public void run() {

                if (exerciseId == -1) {
                    return;
                }

                // If no statistic row exists, the fields keep their zeros, but the track points
                // are still loaded and drawn.
                ExerciseStatisticData exerciseStatisticData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                if (exerciseStatisticData != null) {
                    distance = exerciseStatisticData.getTotalDistance();
                    duration = exerciseStatisticData.getTotalDuration();

                    double speed = exerciseStatisticData.getAverSpeed() * 1.0;

                    // A speed of zero or less would make 1 / speed infinite, so pace is set to 0
                    // instead. Example: speed 2.5 gives 16.666… × 0.4 ≈ 6.67.
                    if (speed > 0.0) {
                        pace = 16.666666666666668 * (1 /*km*/ / speed);
                        if (D) { Log.d(TAG, "tempSpeed = " + speed + ",runPace = " + pace); }
                    } else {
                        pace = 0.0;
                    }

                    calorie = exerciseStatisticData.getTotalCalories();
                    step = exerciseStatisticData.getTotalStep();
                    startTime = exerciseStatisticData.getStartTime();
                }
                // The field is cleared and then replaced with the DAO list, and the local variable
                // shadows it so the rest of the run uses the list just loaded.
                pointData.clear();
                pointData = mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);
                List<ExercisePointData> pointData = ExerciseDetailBaiduActivity.this.pointData;
                final List<LatLng> routePoints = new ArrayList<>();

                // Debug builds draw the stored points exactly as recorded, only converted, so they
                // can be compared with the filtered routes from the test buttons.
                if (!"smile".equals("Blaupunkt") && ConstantParam.isInDebugMode()) {
                    // 调试模式下绘制原始轨迹点
                    if (pointData != null && pointData.size() > 0) {
                        for (int i = 0; i < pointData.size(); i++) {
                            LatLng latLng = new LatLng(pointData.get(i).getLatitude(), pointData.get(i).getLongitude());
                            Log.d(TAG, "pointData getLatitude = " + pointData.get(i).getLatitude() + ",getLongitude = " + pointData.get(i).getLongitude());
                            converter.coord(latLng);
                            LatLng desLatLng = converter.convert();
                            if (D) { Log.d(TAG, "ExerciseDetailBaiduFragment desLatLng.latitude = " + desLatLng.latitude + ",desLatLng.longitude = " + desLatLng.longitude); }
                            routePoints.add(desLatLng);
                        }
                    }

                } else {
                    // The filters work on maps keyed "TimeStamp", "LAT" and "LON", and the route
                    // is rebuilt from this same list afterwards, so the keys used here must match
                    // the ones read back below.
                    List<Map<String, Object>> optimizationData = new ArrayList<>();

                    for (int i = 0; i < pointData.size(); i++) {
                        Map<String, Object> pointMap = new HashMap<>();
                        pointMap.put("TimeStamp", pointData.get(i).getTimeStamp());
                        pointMap.put("LAT", pointData.get(i).getLatitude());
                        pointMap.put("LON", pointData.get(i).getLongitude());
                        optimizationData.add(pointMap);
                    }

                    // 算法进行平滑处理
                    /**
                     * 平均值中值滤波
                     */
                    mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(optimizationData);

                    /**
                     * 使用最小二乘法进行曲线拟合
                     */
                    mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);

                    routePoints.clear();

                    if (optimizationData.size() > 0) {
                        for (int i = 0; i < optimizationData.size(); i ++) {
                            // The casts need Double values under "LAT" and "LON"; a filter that
                            // stored another type there would throw ClassCastException.
                            LatLng latLng = new LatLng((Double)optimizationData.get(i).get("LAT"), (Double)optimizationData.get(i).get("LON"));
                            Log.w(TAG, "optimizationData getLatitude = " + optimizationData.get(i).get("LAT") + ",getLongitude = " + optimizationData.get(i).get("LON"));
                            converter.coord(latLng);
                            LatLng desLatLng = converter.convert();
                            if (D) { Log.d(TAG, "ExerciseDetailBaiduFragment desLatLng.latitude = " + desLatLng.latitude + ",desLatLng.longitude = " + desLatLng.longitude); }
                            routePoints.add(desLatLng);
                        }
                    }
                }

                // The list goes out even when it is empty, and drawStart then only clears the map;
                // UiHandler installs it as latLngPolygon on the main thread.
                sendUIMessage(MSG_UI_UPDATE, routePoints, -1, -1);
            }
        };
        // The thread is not tied to the activity lifecycle, so its result may arrive after
        // onDestroy; UiHandler's checks cover that case.
        new Thread(obtainLocationDataRunnable).start();
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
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
     * Rebuilds the filter input from pointData, applies the chain chosen by the clicked view,
     * converts the result straight into latLngPolygon and posts a redraw. tvTest10 applies no
     * filter, so it redraws the stored points only converted.
     */
    private void testClick(View v) {
        List<Map<String, Object>> optimizationData = new ArrayList<>();

        for (int i = 0; i < pointData.size(); i++) {
            Map<String, Object> pointMap = new HashMap<>();
            pointMap.put("TimeStamp", pointData.get(i).getTimeStamp());
            pointMap.put("LAT", pointData.get(i).getLatitude());
            pointMap.put("LON", pointData.get(i).getLongitude());
            optimizationData.add(pointMap);
        }

        // The chains run in the order written, each on the output of the one before; tvTest9, for
        // example, applies average-median, then first-order lag, then Savitzky-Golay.
        switch (v.getId()) {
            case R.id.tvTest1:
                /**
                 * 使用限制滤波
                 */
                mCalculationUtils.optimalPointByLimitingFilter(optimizationData, 2);
                break;
            case R.id.tvTest2:
                /**
                 * 使用中位数滤波
                 */
                mCalculationUtils.optimalPointByMedianFilter(optimizationData);
                break;
            case R.id.tvTest3:
                /**
                 * 平均值中值滤波
                 */
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(optimizationData);
                break;
            case R.id.tvTest4:
                /**
                 * 使用最小二乘法进行曲线拟合
                 */
                mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);
                break;
            case R.id.tvTest5:
                /**
                 * 使用限制滤波
                 */
                mCalculationUtils.optimalPointByLimitingFilter(optimizationData, 2);
                /**
                 * 使用最小二乘法进行曲线拟合
                 */
                mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);
                break;
            case R.id.tvTest6:
                /**
                 * 使用中位数滤波
                 */
                mCalculationUtils.optimalPointByMedianFilter(optimizationData);
                /**
                 * 使用最小二乘法进行曲线拟合
                 */
                mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);
                break;
            case R.id.tvTest7:
                /**
                 * 平均值中值滤波
                 */
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(optimizationData);
                /**
                 * 使用最小二乘法进行曲线拟合
                 */
                mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);
                break;
            case R.id.tvTest8:
                /**
                 * 使用递推滤波
                 */
                mCalculationUtils.optimalPointByFirstOrderLagFilter(optimizationData);
                break;
            case R.id.tvTest9:
                /**
                 * 平均值中值滤波
                 */
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(optimizationData);

                /**
                 * 使用递推滤波
                 */
                mCalculationUtils.optimalPointByFirstOrderLagFilter(optimizationData);

                /**
                 * 使用最小二乘法进行曲线拟合
                 */
                mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);
                break;
            case R.id.tvTest10:
                break;
        }

        // Cleared in place; the list may be the very object the worker's message installed, so the
        // old route is lost here.
        latLngPolygon.clear();

        if (optimizationData.size() > 0) {
            for (int i = 0; i < optimizationData.size(); i ++) {
                LatLng latLng = new LatLng((Double)optimizationData.get(i).get("LAT"), (Double)optimizationData.get(i).get("LON"));
                Log.w(TAG, "optimizationData getLatitude = " + optimizationData.get(i).get("LAT") + ",getLongitude = " + optimizationData.get(i).get("LON"));
                converter.coord(latLng);
                LatLng desLatLng = converter.convert();
                if (D) { Log.d(TAG, "ExerciseDetailBaiduFragment desLatLng.latitude = " + desLatLng.latitude + ",desLatLng.longitude = " + desLatLng.longitude); }
                latLngPolygon.add(desLatLng);
            }
        }

        // obj is null on purpose, so UiHandler keeps the latLngPolygon just built instead of
        // replacing it.
        sendUIMessage(MSG_UI_UPDATE, null, -1, -1);
    }

    private void upDateObtainTime() {
        // Seconds are turned into milliseconds for Date; a startTime of 1 becomes 1000 ms. Before
        // loading, startTime 0 shows the epoch in the local time zone.
        String strStartTime = UtilDate.getStringFromDate(new Date(startTime * 1000), "yyyy-MM-dd HH:mm:ss");
        tvTime.setText(strStartTime);
    }

    private void updateUiValue() {
        // df2 always shows two decimals and df3 none; distance 1500 is shown as "1.50".
        DecimalFormat df2 = new DecimalFormat("######0.00");
        DecimalFormat df3 = new DecimalFormat("#");
        // 地理距离
        String distanceCount = df2.format((distance * 1.0) / 1000);
        tvDistanceValue.setText(distanceCount);

        // 运动时长
        String timStamp = mCalculationUtils.showTimeCount(duration);

        tvDurationValue.setText(timStamp);

        // 配速
        String sTemp = getResources().getString(R.string.result_speed);
        String str = ExerciseCalculationUtils.showStrPace(sTemp, pace);

        tvPaceValue.setText(str);
        tvPaceValue2.setText(str);

        // 热量
        String calorieFinally;
        // Calorie values above 100000 drop the decimals: 123456 gives "123", while 5000 gives
        // "5.00".
        if (calorie > 100000) {
            calorieFinally = df3.format((calorie * 1.0) / 1000.0);
        } else {
            calorieFinally = df2.format((calorie * 1.0) / 1000.0);
        }

        tvCalorieValue.setText(calorieFinally);

        // 步数
        String stepCount = String.valueOf(step);
        tvStepValue.setText(stepCount);
    }

    /**
     * Called only from UiHandler, after the text fields are refreshed, so the map is redrawn from
     * whatever latLngPolygon currently holds.
     */
    private void upDateTrajectory() {
        //将离线数据位置点绘制到地图上
        drawStart();
    }

    // 绘制路线图
    public void drawStart() {
        // The map is cleared before the size check, so an old route disappears even when the new
        // one has fewer than two points and nothing is drawn.
        mBaiduMap.clear();
        if (latLngPolygon.size() <= 1) return;

        //取经纬度最值
        //取第一个值做基准
        double lat_max = latLngPolygon.get(0).latitude;
        // All four bounds start at the first point, so the loop below only needs to widen them.
        double lon_max = latLngPolygon.get(0).longitude;
        double lat_min = latLngPolygon.get(0).latitude;
        double lon_min = latLngPolygon.get(0).longitude;

        //求经纬度的最值
        for (int i = 0; i < latLngPolygon.size(); i++) {
            double lat = latLngPolygon.get(i).latitude;
            double lon = latLngPolygon.get(i).longitude;
            if (lat > lat_max) lat_max = lat;
            if (lat < lat_min) lat_min = lat;
            if (lon > lon_max) lon_max = lon;
            if (lon < lon_min) lon_min = lon;
        }

        //最大经纬度表示的点，最小经纬度所表示的点
        LatLng ne = new LatLng(lat_max, lon_max);
        LatLng sw = new LatLng(lat_min, lon_min);
        //中心点
        double centerLat = (lat_max + lat_min) / 2;
        double centerLon = (lon_max + lon_min) / 2;
        LatLng center = new LatLng(centerLat, centerLon);

        //计算所有点的最远距离
        int spanDistance = (int) DistanceUtil.getDistance(ne, sw);
        // The zoom level is index + 4, where index counts the leading thresholds that are greater
        // than or equal to the corner-to-corner span. A 3000 m span passes 12 thresholds (10000000
        // down to 5000), so zoom is 16; a span of 0 gives 23; a span over 10000000 gives 4.
        if (D) { Log.d(TAG, "jl = " + spanDistance); }

        //zoomlevel列表，取距离离最接近的一个值
        int zoomlevel[] = {
                10000000, 5000000
                , 2000000, 1000000, 500000
                , 200000, 100000, 50000
                , 25000
                , 20000, 10000, 5000
                , 2000, 1000, 500
                , 200, 100, 50, 20
        };
        //地图范围
        int index = 0;
        while (index < zoomlevel.length && zoomlevel[index] >= spanDistance) index++;

        //根据地图范围选择合适的缩放级别
        float zoom = index + 4;
        if (D) { Log.d(TAG, "zoom = " + zoom); }
        //设置地图中心点及缩放级别
        MapStatusUpdate latLngZoom = MapStatusUpdateFactory.newLatLngZoom(center, zoom);

        //通过动画的形式更新地图状态
        mBaiduMap.animateMapStatus(latLngZoom);

        //------以下为图标---------------------
        //建立两个点的坐标
        LatLng p1 = latLngPolygon.get(0);
        // The start marker goes on the first point and the stop marker on the last; both are
        // draggable and sit at zIndex 8.
        BitmapDescriptor bd = BitmapDescriptorFactory
                .fromResource(R.mipmap.img_exercise_start_point);
        OverlayOptions ooA = new MarkerOptions().position(p1).icon(bd)// 经纬度
                .zIndex(8).draggable(true);// 图标
        p1 = latLngPolygon.get(latLngPolygon.size() - 1);
        bd = BitmapDescriptorFactory
                .fromResource(R.mipmap.img_exercise_stop_point);
        OverlayOptions ooA2 = new MarkerOptions().position(p1).icon(bd)// 经纬度
                .zIndex(8).draggable(true);// 图标

        // 将图标添加到地图上
        List<OverlayOptions> listOpt = new ArrayList<OverlayOptions>();
        // Both markers are added in a single addOverlays call, and the polyline is drawn after
        // them.
        listOpt.add(ooA);
        listOpt.add(ooA2);

        //在地图上批量添加
        mBaiduMap.addOverlays(listOpt);
        //------以上为图标---------------------

        //向地图添加polyline
        drawMyRoute(latLngPolygon);

    }

    /**
     * 绘制路线
     */
    protected void drawMyRoute(List<LatLng> points) {
        // drawStart only calls this with two or more points; every point is logged before the
        // single polyline is added.
        for (int i = 0; i < points.size(); i++) {
            if (D) { Log.d(TAG, "points2.get(" + i + ")" + points.get(i).toString()); }
        }

        OverlayOptions ooPolyline = new PolylineOptions()
                .color(0xAAFF0000)
                .width(10)
                .points(points);
        //将折线添加到地图上
        mBaiduMap.addOverlay(ooPolyline);
    }

    /**
     * 发送UI界面更新消息，所有handler 都要注意主线程和子线程哦~，同时update的方法好只放在主线程里面，不然会出坑
     */
    private void sendUIMessage(final int what, final Object obj, final int param1, final int param2) {
        // -1 means "not given" for both int parameters, so the message fields keep their default
        // of 0 and a real value of -1 cannot be sent; a null obj is likewise left unset.
        if (uiHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            if (param1 != -1) {
                msg.arg1 = param1;
            }
            if (param2 != -1) {
                msg.arg2 = param2;
            }
            if (obj != null) {
                msg.obj = obj;
            }

            uiHandler.sendMessage(msg);
        } else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }

    /**
     * UI线程更新消息
     */
    static class UiHandler extends Handler {
        /**
         * Only a weak reference to the activity is kept; get() returns null once the activity has
         * been collected, and handleMessage checks for that.
         */
        WeakReference<ExerciseDetailBaiduActivity> mWeakReference;

        public UiHandler(ExerciseDetailBaiduActivity activity) {
            mWeakReference = new WeakReference<ExerciseDetailBaiduActivity>(activity);    //传入上下文
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ExerciseDetailBaiduActivity activity = mWeakReference.get();
            // Skips messages whose activity is gone or has passed onDestroy, so nothing touches a
            // destroyed MapView.
            if (activity == null || activity.destroyed) {
                return;
            }

            switch (msg.what) {
                case MSG_UI_UPDATE:
                    if (msg.obj != null) {
                        // The unchecked cast relies on senders putting only List<LatLng> into obj;
                        // testClick sends null so that its own list is kept.
                        activity.latLngPolygon = (List<LatLng>) msg.obj;
                    }
                    // The order is time, then values, then trajectory; the route drawing reads the
                    // latLngPolygon installed just above.
                    activity.upDateObtainTime();
                    activity.updateUiValue();
                    activity.upDateTrajectory();
                    break;
                default:
                    break;
            }
        }
    }
}
