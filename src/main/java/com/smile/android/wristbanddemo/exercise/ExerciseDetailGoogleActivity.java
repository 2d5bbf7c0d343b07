/*
 * Shows one recorded exercise on a detail screen, with its summary figures and its route drawn on
 * a Google map. onCreate binds the views, starts the MapView with any saved map state, reads the
 * exercise id and type from the intent, and starts a worker thread that loads the statistics.
 * onMapReady starts a second thread that loads the track points, smooths them when not in debug
 * mode and converts them to map coordinates. Both threads pass their results to the main thread
 * through UiHandler messages, which fill the text views or redraw the trajectory. In debug mode a
 * row of test buttons redraws the route with different filter combinations.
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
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

public class ExerciseDetailGoogleActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    private static final String TAG = "DetailGoogleActivity";
    private GlobalGreenDAO mGlobalGreenDAO;
    private UiHandler uiHandler;
    private static final boolean D = true;
    /**
     * Message codes for UiHandler: 1 refreshes the time and summary text views, 2 redraws the
     * route on the map.
     */
    private static final int MSG_UI_STATISTIC_DATA = 1;
    private static final int MSG_UI_TRAGECTORY_DATA = 2;

    private MapView mvMap;
    private ImageView ivBack;
    private LinearLayout testBtn;
    private TextView tvTest1, tvTest2, tvTest3, tvTest4, tvTest5, tvTest6, tvTest7, tvTest8, tvTest9, tvTest10;
    private TextView tvTime, tvDistanceValue, tvStepValue, tvDurationValue, tvPaceValue, tvCalorieValue;
    private LinearLayout paceValueContainer, stepAndPaceContainer;
    private TextView tvPaceValue2;

    /**
     * Summary values below are written by the statistics worker thread in init and read on the
     * main thread once MSG_UI_STATISTIC_DATA is handled; they keep these defaults if no record is
     * found.
     */
    private long startTime = 0;
    private int distance = 0;
    private int step = 0;
    private int duration = 0;
    private double pace = 0;
    private int calorie = 0;
    private long exerciseId;
    /**
     * Type 3 hides the step and pace row and shows the single pace container instead; any other
     * value keeps the default layout.
     */
    private int exerciseType = 2;
    /**
     * Raw track records for the exercise, set on the main thread after onMapReady's loader
     * finishes; testClick rebuilds filtered routes from these.
     */
    private List<ExercisePointData> pointData = new ArrayList<ExercisePointData>();
    private ExerciseCalculationUtils mCalculationUtils;
    /**
     * Replaced with a new list by onMapReady's loader, and cleared and refilled in place by
     * testClick; drawStart reads it.
     */
    private List<LatLng> latLngPolygon = new ArrayList<LatLng>(); //route points for Google Map
    /**
     * Stays null until onMapReady runs, and drawStart and drawMyRoute do nothing while it is null.
     */
    private GoogleMap mGoogleMap = null;//Google Map Object


    /**
     * Key of the sub-bundle that holds the MapView's own state inside the activity's saved state;
     * written in onSaveInstanceState and read back in initMap.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "mapViewBundleKey";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exercise_detail_google);
        // Order matters: initUI must bind mvMap and the containers before initMap and init use
        // them, and init creates uiHandler, which both loader threads send to.
        initUI();
        initMap(savedInstanceState);
        init();
        initEvent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses a sub-bundle already in outState or adds a new one, so the MapView always has a
        // bundle to write into.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        mvMap.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // MapView needs each activity lifecycle event forwarded to it; these overrides only pass
        // the events on after the superclass call.
        mvMap.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mvMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mvMap.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mvMap.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mvMap.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mvMap.onLowMemory();
    }


    @Override
    public void onClick(View v) {
        // The back icon closes the screen; every other registered view is one of the test buttons
        // and goes to testClick.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            default:
                testClick(v);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e(TAG, "onMapReady");
        mGoogleMap = googleMap;
        // Runs on the main thread once the map from getMapAsync is available; the point loading
        // below is moved to a worker thread so the database read stays off the UI thread.
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 is the intent default when no exercise id was passed, so nothing is loaded
                // and no redraw message is sent.
                if (exerciseId == -1) {
                    return;
                }
                final List<ExercisePointData> loadedPointData = mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);
                List<Map<String, Object>> pointDataList = new ArrayList<Map<String, Object>>();
                // Each record becomes a map with TimeStamp, LAT and LON keys, the shape the
                // ExerciseCalculationUtils filters take.
                for (int i = 0; i < loadedPointData.size(); i++) {
                    Map<String, Object> pointMap = new HashMap<String, Object>();
                    pointMap.put("TimeStamp", loadedPointData.get(i).getTimeStamp());
                    pointMap.put("LAT", loadedPointData.get(i).getLatitude());
                    pointMap.put("LON", loadedPointData.get(i).getLongitude());
                    pointDataList.add(pointMap);
                }

                // filter out wrong points
                if ("smile".equals("Blaupunkt") || !ConstantParam.isInDebugMode()) {
                    // The first operand compares two different literals and is always false, so
                    // the median and Savitzky-Golay filters run only when the app is not in debug
                    // mode.
                    mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(pointDataList);
                    mCalculationUtils.optimalPointBySavitzkyGolay(pointDataList);
                }
                final List<LatLng> loadedPolygon = new ArrayList<LatLng>();
                if (loadedPolygon.size() > 0) {
                    loadedPolygon.clear();
                }
                if (pointDataList.size() > 0) {
                    for (int i = 0; i < pointDataList.size(); i++) {
                        // Every filtered point is passed through gps84_To_Gcj02 before it becomes
                        // a LatLng; the array result is read as latitude at index 0 and longitude
                        // at index 1.
                        double[] latLonpolygon84 = mCalculationUtils.gps84_To_Gcj02((Double) (pointDataList.get(i).get("LAT")), (Double) (pointDataList.get(i).get("LON")));
                        LatLng latLng = new LatLng(latLonpolygon84[0], latLonpolygon84[1]);
                        loadedPolygon.add(latLng);
                    }
                }
                // The loaded lists are handed over on the main thread, before the message below.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pointData = loadedPointData;
                        latLngPolygon = loadedPolygon;
                    }
                });
                sendUIMessage(MSG_UI_TRAGECTORY_DATA, null, -1, -1);
            }
        }).start();
    }

    /**
     * Binds every view used by the screen; it must run before any other init step because they all
     * use these fields.
     */
    private void initUI() {
        mvMap = (MapView) findViewById(R.id.mvMap);
        ivBack = (ImageView) findViewById(R.id.ivBack);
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

        // As in onMapReady, the literal comparison is always false, so the test button row is
        // shown exactly when debug mode is on.
        if (!"smile".equals("Blaupunkt") && ConstantParam.isInDebugMode()) {
            testBtn.setVisibility(View.VISIBLE);
        } else {
            testBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Restores the map from the sub-bundle saved by onSaveInstanceState, or starts it fresh when
     * there is no saved state. getMapAsync later calls onMapReady with this activity as the
     * callback.
     */
    private void initMap(Bundle savedInstanceState) {
        Log.e(TAG, "initMap");
        Bundle mapViewBundle = null;

        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }

        mvMap.onCreate(mapViewBundle);
        mvMap.getMapAsync(this);
    }

    private void init() {
        Intent intent = getIntent();
        // Missing extras fall back to -1 for the id, which stops both loaders, and to 2 for the
        // type.
        exerciseId = intent.getLongExtra(Constants.EXERCISE_BUNDLE_HISTORY_ID, -1);
        exerciseType = intent.getIntExtra(Constants.HOME_EXERCISE_TYPE, 2);
        if (exerciseType == 3) {
            stepAndPaceContainer.setVisibility(View.INVISIBLE);
            paceValueContainer.setVisibility(View.VISIBLE);
        }

        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        // uiHandler is created here, after initMap, and before either worker thread can send a
        // message.
        mCalculationUtils = ExerciseCalculationUtils.getInstance(this);
        uiHandler = new UiHandler(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (exerciseId == -1) {
                    return;
                }

                ExerciseStatisticData statisticData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                if (statisticData != null) {
                    distance = statisticData.getTotalDistance();
                    duration = statisticData.getTotalDuration();
                    // A positive average speed is turned into pace as (1 / speed) * 1000 / 60; for
                    // example a speed of 2.5 gives 0.4 * 16.67 = 6.67. A zero or negative speed
                    // gives a pace of 0, which avoids dividing by zero.
                    if (statisticData.getAverSpeed() > 0) {
                        double speed = statisticData.getAverSpeed() * 1.0;
                        pace = 1 / speed * (1000.0 / 60.0);
                    } else {
                        pace = 0;
                    }
                    calorie = statisticData.getTotalCalories();
                    step = statisticData.getTotalStep();
                    startTime = statisticData.getStartTime();
                }
                // Sent even when no statistics record exists, so the views are still filled with
                // the default zero values.
                sendUIMessage(MSG_UI_STATISTIC_DATA, null, -1, -1);
            }
        }).start();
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

    private void upDateObtainTime() {
        // startTime is multiplied by 1000 because Date takes milliseconds; the stored value is
        // treated as seconds.
        String obtainTime = UtilDate.getStringFromDate(new Date(startTime * 1000), "yyyy-MM-dd HH:mm:ss");
        tvTime.setText(obtainTime);
    }

    private void updateUiValue() {
        DecimalFormat dfZero = new DecimalFormat("######0.00");
        DecimalFormat dfNotZero = new DecimalFormat("#");

        // Distance is divided by 1000 and shown with two decimals, so 2500 is shown as 2.50.
        String distanceValue = dfZero.format((double) distance / 1000d);
        tvDistanceValue.setText(distanceValue);
        String exerciseTime = mCalculationUtils.showTimeCount(duration);
        tvDurationValue.setText(exerciseTime);

        String strPace = getResources().getString(R.string.result_speed);
        String strSpeed = ExerciseCalculationUtils.showStrPace(strPace, pace);
        tvPaceValue.setText(strSpeed);
        tvPaceValue2.setText(strSpeed);
        String caloriesValue = "";
        // Calories are divided by 1000; values above 100000 drop the decimals, so 123456 is shown
        // as 123 and 4500 is shown as 4.50.
        if (calorie > 100000) {
            caloriesValue = dfNotZero.format((double) calorie / 1000d);
        } else {
            caloriesValue = dfZero.format((double) calorie / 1000d);
        }
        tvCalorieValue.setText(caloriesValue);
        String stepValue = String.valueOf(step);

        tvStepValue.setText(stepValue);
    }

    private void upDateTrajectory() {
        drawStart();
    }

    /**
     * Fits the camera to the route, places start and end markers, and draws the route line. It
     * runs on the main thread from UiHandler, and only after both the map and the points are
     * present, whichever of the two arrives last.
     */
    public void drawStart() {
        // nothing to draw without a map or without points
        if (mGoogleMap == null || latLngPolygon.isEmpty()) {
            return;
        }
        // Removes the previous markers and line, so a redraw from testClick does not stack on top
        // of the old route.
        mGoogleMap.clear();

        double minLat = latLngPolygon.get(0).latitude;
        double maxLat = latLngPolygon.get(0).latitude;
        double minLon = latLngPolygon.get(0).longitude;
        double maxLon = latLngPolygon.get(0).longitude;

        double lat = 0;
        double lon = 0;
        // Finds the bounding box of all points; its centre becomes the camera target and its
        // diagonal length picks the zoom level.
        for (int i = 0; i < latLngPolygon.size(); i++) {
            lat = latLngPolygon.get(i).latitude;
            lon = latLngPolygon.get(i).longitude;
            if (lat > maxLat) {
                maxLat = lat;
            }
            if (lat < minLat) {
                minLat = lat;
            }
            if (lon > maxLon) {
                maxLon = lon;
            }
            if (lon < minLon) {
                minLon = lon;
            }
        }
        LatLng maxCorner = new LatLng(maxLat, maxLon);
        LatLng minCorner = new LatLng(minLat, minLon);

        LatLng latCen = new LatLng((maxLat + minLat) / 2, (maxLon + minLon) / 2);

        // pick the zoom level from the span of the route
        int[] circleRadius = {10000000, 5000000, 2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20};
        // Diagonal of the bounding box in metres. The loop stops at the first radius smaller than
        // this distance, and the index plus 2 becomes the zoom level. For example 3000 m stops at
        // index 12 (2000), giving zoom 14. A distance that no radius undercuts leaves the index at
        // 17, giving zoom 19.
        int distance = (int) getDistance(maxCorner, minCorner);
        int indexZoom = 0;
        for (indexZoom = 0; indexZoom < 17; indexZoom++) {
            if (circleRadius[indexZoom] < distance) {
                break;
            }
        }
        indexZoom += 2;
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latCen, indexZoom));

        MarkerOptions myStartMarker;
        // The start marker uses the first point and the end marker the last point, both drawn at
        // zIndex 8.
        myStartMarker = new MarkerOptions().position(latLngPolygon.get(0)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_exercise_start_point)).zIndex(8).draggable(true);//startPoint
        MarkerOptions myEndMarker;
        myEndMarker = new MarkerOptions().position(latLngPolygon.get(latLngPolygon.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_exercise_stop_point)).zIndex(8).draggable(true);//endPoint

        mGoogleMap.addMarker(myStartMarker);
        mGoogleMap.addMarker(myEndMarker);

        drawMyRoute(latLngPolygon);

    }


    /**
     * Draws the points held in latLngPolygon as a geodesic polyline, 10 pixels wide, in red with
     * an alpha of 0xaa so the map shows through.
     */
    protected void drawMyRoute(List<com.google.android.gms.maps.model.LatLng> routePos) {
        if (mGoogleMap != null) {
            PolylineOptions polylineOptions = new PolylineOptions().geodesic(true);
            polylineOptions.addAll(latLngPolygon);
            polylineOptions.color(0xaaff0000);
            polylineOptions.width(10);
            mGoogleMap.addPolyline(polylineOptions);
        }
    }


    /**
     * Great-circle distance by the spherical law of cosines, using an Earth radius of 6371 km; the
     * result is converted to metres.
     */
    public double getDistance(LatLng start, LatLng end) {
        double lat1 = (Math.PI / 180) * start.latitude;
        double lat2 = (Math.PI / 180) * end.latitude;
        double lon1 = (Math.PI / 180) * start.longitude;
        double lon2 = (Math.PI / 180) * end.longitude;
        double R = 6371;
        double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R;
        return d * 1000;
    }

    /**
     * Runs on the main thread when a test button is tapped. It rebuilds the point maps from the
     * raw pointData, applies the filter combination for that button, and replaces latLngPolygon
     * with the converted points before redrawing. Before the track has loaded, pointData is empty,
     * so the route list ends up empty and drawStart leaves the map unchanged.
     */
    private void testClick(View v) {
        List<Map<String, Object>> pointDataList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < pointData.size(); i++) {
            Map<String, Object> pointMap = new HashMap<String, Object>();
            pointMap.put("TimeStamp", pointData.get(i).getTimeStamp());
            pointMap.put("LAT", pointData.get(i).getLatitude());
            pointMap.put("LON", pointData.get(i).getLongitude());
            pointDataList.add(pointMap);
        }
        // tvTest10 has no case of its own, so it redraws the unfiltered points.
        switch (v.getId()) {
            case R.id.tvTest1:
                mCalculationUtils.optimalPointByLimitingFilter(pointDataList, 2);
                break;
            case R.id.tvTest2:
                mCalculationUtils.optimalPointByMedianFilter(pointDataList);
                break;
            case R.id.tvTest3:
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(pointDataList);
                break;
            case R.id.tvTest4:
                mCalculationUtils.optimalPointBySavitzkyGolay(pointDataList);
                break;
            case R.id.tvTest5:
                mCalculationUtils.optimalPointByLimitingFilter(pointDataList, 2);
                mCalculationUtils.optimalPointBySavitzkyGolay(pointDataList);
                break;
            case R.id.tvTest6:
                mCalculationUtils.optimalPointByMedianFilter(pointDataList);
                mCalculationUtils.optimalPointBySavitzkyGolay(pointDataList);
                break;
            case R.id.tvTest7:
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(pointDataList);
                mCalculationUtils.optimalPointBySavitzkyGolay(pointDataList);
                break;
            case R.id.tvTest8:
                mCalculationUtils.optimalPointByFirstOrderLagFilter(pointDataList);
                break;
            case R.id.tvTest9:
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(pointDataList);
                mCalculationUtils.optimalPointByFirstOrderLagFilter(pointDataList);
                mCalculationUtils.optimalPointBySavitzkyGolay(pointDataList);
                break;
            default:
                break;
        }

        if (latLngPolygon.size() > 0) {
            latLngPolygon.clear();
        }
        if (pointDataList.size() > 0) {
            for (int i = 0; i < pointDataList.size(); i++) {
                double[] latLonpolygon84 = mCalculationUtils.gps84_To_Gcj02((Double) (pointDataList.get(i).get("LAT")), (Double) (pointDataList.get(i).get("LON")));
                LatLng latLng = new LatLng(latLonpolygon84[0], latLonpolygon84[1]);
                latLngPolygon.add(latLng);
            }
        }
        sendUIMessage(MSG_UI_TRAGECTORY_DATA, null, -1, -1);
    }

    /**
     * Static handler that holds the activity only through a weak reference, so a queued message
     * does not keep a closed activity alive; a message arriving after the activity is gone is
     * dropped.
     */
    static class UiHandler extends Handler {
        WeakReference<ExerciseDetailGoogleActivity> mWeakReference;

        public UiHandler(ExerciseDetailGoogleActivity activity) {
            mWeakReference = new WeakReference<ExerciseDetailGoogleActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ExerciseDetailGoogleActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UI_STATISTIC_DATA:
                    activity.upDateObtainTime();
                    activity.updateUiValue();
                    break;
                case MSG_UI_TRAGECTORY_DATA:
                    activity.upDateTrajectory();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts a message to uiHandler on the main thread. arg1 and arg2 equal to -1 and a null obj
     * mean leave that field unset; if uiHandler has not been created yet, the message is logged
     * and not sent.
     */
    private void sendUIMessage(int what, Object obj, int arg1, int arg2) {
        UiHandler handler = uiHandler;
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            if (arg1 != -1) {
                msg.arg1 = arg1;
            }
            if (arg2 != -1) {
                msg.arg2 = arg2;
            }
            if (obj != null) {
                msg.obj = obj;
            }

            handler.sendMessage(msg);
        } else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }

}
