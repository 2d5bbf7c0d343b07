/*
 * Shows one stored exercise: a Google map with the smoothed route between start and stop markers,
 * and up to five value slots for distance, time, pace or distance, calories and steps, in metric
 * or mile units. onCreateView binds the views, creates the MapView, reads the unit setting and
 * calls init, which labels the slots for a run (types 2 and 4) or a ride (type 3) and starts a
 * worker thread that loads the statistics record named by the fragment arguments. Once the map
 * reports ready, onMapReady starts a second worker that loads the track points, filters them and
 * fills latLngPolygon. Each worker writes its results into fields and then posts a message to
 * handlerUi, which redraws the slots or the route from those fields. The MapView is handed every
 * fragment lifecycle call, and a unit change from WristbandManager reruns init.
 */
package com.smile.android.wristbanddemo.exercise;

import android.annotation.SuppressLint;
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

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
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

public class ExerciseDetailGoogleFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener{

    /**
     * Log tag used by initMap, onMapReady and sendUIMessage.
     */
    private final String TAG = "DetailGoogleFragment";
    /**
     * Gates the log line written when sendUIMessage finds no handler.
     */
    private final boolean D = true;

    //message handler
    private final static int MSG_UI_RUN_STATISTIC_DATA = 1;
    /**
     * Message codes passed through sendUIMessage to handlerUi; each worker thread posts exactly
     * one of these when its data is ready.
     */
    private final static int MSG_UI_CYCLE_STATISTIC_DATA = 2;
    private final static int MSG_UI_RUN_TRAGECTORY_DATA = 3;
    private final static int MSG_UI_CYCLE_TRAGECTORY_DATA = 4;

    /**
     * Key of the nested Bundle that holds the MapView's own saved state, written in
     * onSaveInstanceState and read back in initMap.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "mapViewBundleKey";

    private GlobalGreenDAO mGlobalGreenDAO;
    private ExerciseCalculationUtils mCalculationUtils;

    /**
     * Stays null until onMapReady runs; drawStart dereferences it without a check, so the route
     * may only be drawn after the map is ready.
     */
    private GoogleMap mGoogleMap = null;

    private MapView mvGoogleMap;
    private LinearLayout llDetailResult;

    private RelativeLayout rlDetailNum0;
    private RelativeLayout rlDetailNum1;
    private RelativeLayout rlDetailNum2;
    private RelativeLayout rlDetailNum3;
    private RelativeLayout rlDetailNum4;

    private TextView tvDetailNum0Value;
    private TextView tvDetailNum1Value;
    private TextView tvDetailNum2Value;
    private TextView tvDetailNum3Value;
    private TextView tvDetailNum4Value;
    private TextView tvDetailNum0Name;
    private TextView tvDetailNum1Name;
    private TextView tvDetailNum2Name;
    private TextView tvDetailNum3Name;
    private TextView tvDetailNum4Name;

    private TextView tvDetailNum0Unit;
    private TextView tvDetailNum1Unit;
    private TextView tvDetailNum2Unit;
    private TextView tvDetailNum3Unit;
    private TextView tvDetailNum4Unit;

    private TextView tvDetailTimePoint;
    /**
     * Read from the fragment arguments in init; -1 means no record, and each worker then returns
     * without loading or posting anything.
     */
    private long exerciseId;
    /**
     * 2 and 4 take the run layout and 3 the cycle layout; any other value leaves the slots
     * unlabeled and loads no data.
     */
    private int exerciseType;

    //测试用的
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
     * Run statistics, written by the worker thread in init and read on the main thread when
     * MSG_UI_RUN_STATISTIC_DATA is handled; they stay 0 until a record is loaded.
     */
    private int runDistance = 0;
    private int runDuration = 0;
    private double runPace = 0;
    private int runCalories = 0;
    private int runStep = 0;

    /**
     * Ride statistics, filled the same way by the cycle worker; cycleSpeed is multiplied by 3600 /
     * 1000 for display.
     */
    private double cycleSpeed = 0;
    private int cycleDuration = 0;
    private int cycleDistance = 0;
    private int cycleCalories = 0;

    /**
     * Raw track points last loaded in onMapReady; onClick rebuilds its filter input from this
     * list, so it is empty until that load has run.
     */
    List<ExercisePointData> pointData = new ArrayList<>();
    /**
     * Route actually drawn by drawStart, rebuilt by clearing and refilling it each time the points
     * are filtered.
     */
    private List<LatLng> latLngPolygon = new ArrayList<>();

    /**
     * Start of the exercise in seconds, since upDateObtainTime multiplies it by 1000 to get
     * milliseconds.
     */
    private Long startTime = 0L;
    private int exerciseSource = 1;

    /**
     * 1 selects the metric branches and 2 the mile branches of the update methods; any other value
     * leaves the unit labels and the value strings unset.
     */
    private int unitType = 1;   //默认公制单位

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, as a fragment must return its root rather than add it to the
        // container.
        View baseView = inflater.inflate(R.layout.fragment_exercise_detail_google, container, false);

        // Registered before init so unit changes are received; onDestroy removes it again.
        WristbandManager.getInstance().registerCallback(mWristbandManagerCallback);
        initUI(baseView);
        // initMap must run after initUI, because it needs mvGoogleMap, and it starts the
        // asynchronous map load that later calls onMapReady.
        initMap(savedInstanceState);
        unitType = SPWristbandConfigInfo.getUnitValue(getActivity());

        // Called after initUI because init writes into the bound TextViews.
        init(unitType);
        initEvent();
        return baseView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The map state is kept in its own Bundle under MAPVIEW_BUNDLE_KEY; if a bundle already
        // exists under that key it is reused rather than replaced.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        // MapView requires its host to forward each lifecycle call; the overrides below pass
        // onStart, onResume, onPause, onStop, onDestroy and onLowMemory straight through.
        mvGoogleMap.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        mvGoogleMap.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mvGoogleMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mvGoogleMap.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mvGoogleMap.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mvGoogleMap.onDestroy();
        // Unregistering here keeps WristbandManager from calling into a destroyed fragment.
        WristbandManager.getInstance().unRegisterCallback(mWristbandManagerCallback);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mvGoogleMap.onLowMemory();
    }

    private WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onUnitChange(int unitValue) {
            // Stores the new unit and reruns init, which relabels the slots at once and then
            // reloads the statistics so the values come back in the new unit.
            unitType = unitValue;
            init(unitType);
        }
    };

    /**
     * Looks up every view once; all later methods rely on these fields being non-null.
     */
    private void initUI(View baseView) {
        mvGoogleMap = (MapView)baseView.findViewById(R.id.mvGoogleMap);
        llDetailResult = (LinearLayout)baseView.findViewById(R.id.llDetailResult);

        rlDetailNum0 = (RelativeLayout)baseView.findViewById(R.id.rlDetailNum0);
        tvDetailNum0Value = (TextView)baseView.findViewById(R.id.tvDetailNum0Value);
        tvDetailNum0Unit = (TextView)baseView.findViewById(R.id.tvDetailNum0Unit);
        tvDetailNum0Name = (TextView)baseView.findViewById(R.id.tvDetailNum0Name);

        rlDetailNum1 = (RelativeLayout)baseView.findViewById(R.id.rlDetailNum1);
        tvDetailNum1Value = (TextView)baseView.findViewById(R.id.tvDetailNum1Value);
        tvDetailNum1Name = (TextView)baseView.findViewById(R.id.tvDetailNum1Name);
        tvDetailNum1Unit = (TextView)baseView.findViewById(R.id.tvDetailNum1Unit);

        rlDetailNum2 = (RelativeLayout)baseView.findViewById(R.id.rlDetailNum2);
        tvDetailNum2Value = (TextView)baseView.findViewById(R.id.tvDetailNum2Value);
        tvDetailNum2Name = (TextView)baseView.findViewById(R.id.tvDetailNum2Name);
        tvDetailNum2Unit = (TextView)baseView.findViewById(R.id.tvDetailNum2Unit);


        rlDetailNum3 = (RelativeLayout)baseView.findViewById(R.id.rlDetailNum3);
        tvDetailNum3Value = (TextView)baseView.findViewById(R.id.tvDetailNum3Value);
        tvDetailNum3Name = (TextView)baseView.findViewById(R.id.tvDetailNum3Name);
        tvDetailNum3Unit = (TextView)baseView.findViewById(R.id.tvDetailNum3Unit);

        rlDetailNum4 = (RelativeLayout)baseView.findViewById(R.id.rlDetailNum4);
        tvDetailNum4Value = (TextView)baseView.findViewById(R.id.tvDetailNum4Value);
        tvDetailNum4Name = (TextView)baseView.findViewById(R.id.tvDetailNum4Name);
        tvDetailNum4Unit = (TextView)baseView.findViewById(R.id.tvDetailNum4Unit);

        tvDetailTimePoint = (TextView)baseView.findViewById(R.id.tvDetailTimePoint);

        testBtn = (LinearLayout) baseView.findViewById(R.id.testBtn);
        tvTest1 = (TextView)baseView.findViewById(R.id.tvTest1);
        tvTest2 = (TextView)baseView.findViewById(R.id.tvTest2);
        tvTest3 = (TextView)baseView.findViewById(R.id.tvTest3);
        tvTest4 = (TextView)baseView.findViewById(R.id.tvTest4);
        tvTest5 = (TextView)baseView.findViewById(R.id.tvTest5);
        tvTest6 = (TextView)baseView.findViewById(R.id.tvTest6);
        tvTest7 = (TextView)baseView.findViewById(R.id.tvTest7);
        tvTest8 = (TextView)baseView.findViewById(R.id.tvTest8);
        tvTest9 = (TextView)baseView.findViewById(R.id.tvTest9);
        tvTest10 = (TextView)baseView.findViewById(R.id.tvTest10);

        // Both branches leave the test panel invisible and aligned to the bottom of its parent.
        if (!"examplevendor".equals("examplecustomer") && ConstantParam.isInDebugMode()) {
            testBtn.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams llparams = (RelativeLayout.LayoutParams) testBtn.getLayoutParams();
            testBtn.setLayoutParams(llparams);
            llparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            testBtn.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams llparams = (RelativeLayout.LayoutParams) testBtn.getLayoutParams();
            llparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            testBtn.setLayoutParams(llparams);
        }
    }
    /**
     * Needs fragment arguments; getArguments returning null would fail on the first read. The
     * defaults are type 2 (run) and id -1 (no record).
     */
    private void init(int type){
        Bundle arguments = this.getArguments();
        exerciseType = arguments.getInt(Constants.EXERCISE_BUNDLE_HISTORY_TYPE, 2);
        exerciseId = arguments.getLong(Constants.EXERCISE_BUNDLE_HISTORY_ID, -1);

        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        mCalculationUtils = ExerciseCalculationUtils.getInstance(getActivity());

        // Shows the current startTime before the load finishes; on first entry it is 0, which
        // formats as the epoch instant in the local time zone.
        upDateObtainTime();

        switch (exerciseType){
            case 2:
            case 4:
                // The slots are labeled and filled with the current field values right away, then
                // refreshed when the worker's message arrives.
                upDateRunUIParameter(type);
                upDateRunUIValue(type);

                // The database read runs off the main thread; the worker only writes fields and
                // leaves all view updates to handlerUi.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(exerciseId == -1){
                            return;
                        }

                        ExerciseStatisticData statisticData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                        if(statisticData != null){
                            runDistance = statisticData.getTotalDistance();
                            runDuration = statisticData.getTotalDuration();
                            //配速 = 1000 / 60 / 速度
                            if(statisticData.getAverSpeed() > 0){
                                double drp = statisticData.getAverSpeed() * 1.0;
                                runPace = 1.0 / drp * 16.666666666666668;
                            }else {
                                runPace = 0;
                            }
                            runCalories = statisticData.getTotalCalories();
                            runStep = statisticData.getTotalStep();

                            startTime = statisticData.getStartTime();

                            exerciseSource = statisticData.getExerciseSource();
                        }

                        // Posted even when no record was found, so the slots are redrawn with
                        // whatever values the fields already held.
                        sendUIMessage(MSG_UI_RUN_STATISTIC_DATA, null, -1 ,-1);
                    }
                }).start();

                break;
            case 3:
                // Same pattern as the run case: label and fill at once, then reload in the
                // background and redraw on the message.
                upDateCycleUIParameter(type);
                upDateCycleUIValue(type);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(exerciseId == -1){
                            return;
                        }

                        ExerciseStatisticData statisticData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                        if(statisticData != null) {
                            cycleSpeed = statisticData.getAverSpeed();
                            cycleDuration = statisticData.getTotalDuration();
                            cycleDistance = statisticData.getTotalDistance();
                            cycleCalories = statisticData.getTotalCalories();

                            startTime = statisticData.getStartTime();
                        }

                        // The ride branch does not read the step count or the exercise source.
                        sendUIMessage(MSG_UI_CYCLE_STATISTIC_DATA, null, -1 ,-1);
                    }
                }).start();
                break;
            default:
                break;

        }
    }


    /**
     * Every test view shares the single onClick handler; tvTest10 has no case there, so it redraws
     * the unfiltered points.
     */
    private void initEvent(){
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
     * Slot 0 is distance, 1 is time, 2 is pace, 3 is calories and 4 is steps; slot 4 is made
     * visible because the cycle layout hides it. Slot 0's name is not set here.
     */
    private void upDateRunUIParameter(int type){
        tvDetailNum1Name.setText(getResources().getString(R.string.run_timer));
        tvDetailNum1Unit.setText(getResources().getString(R.string.run_timer_unit));
        tvDetailNum2Name.setText(getResources().getString(R.string.run_speed));
        tvDetailNum3Name.setText(getResources().getString(R.string.run_calories));
        tvDetailNum3Unit.setText(getResources().getString(R.string.run_calories_unit));

        rlDetailNum4.setVisibility(View.VISIBLE);
        tvDetailNum4Name.setText(getResources().getString(R.string.run_step_name));
        tvDetailNum4Unit.setText(getResources().getString(R.string.run_step_unit));

        // Only the unit labels of distance and pace depend on the unit type; any other type keeps
        // the previous unit text.
        switch (type){
            case 1:
                tvDetailNum0Unit.setText(getResources().getString(R.string.run_distance_unit));
                tvDetailNum2Unit.setText(getResources().getString(R.string.run_speed_unit));
                break;
            case 2:
                tvDetailNum0Unit.setText(getResources().getString(R.string.run_distance_unit_mile));
                tvDetailNum2Unit.setText(getResources().getString(R.string.run_speed_unit_mile));
                break;
        }
    }

    private void upDateRunUIValue(int type){
        // The pattern always gives two decimals and at least one integer digit, so 0.5 prints as
        // 0.50.
        DecimalFormat df = new DecimalFormat("######0.00");
        String strDistance = "";
        String strTimeCount = "";
        String strCalorie = "";
        String strSpeed = "";
        String strStep = "";
        strTimeCount = mCalculationUtils.showTimeCount(runDuration);
        tvDetailNum1Value.setText(strTimeCount);
        // Calories are stored in units a thousand times smaller than shown: 250000 prints as
        // 250.00.
        strCalorie = df.format((double)runCalories / 1000);
        tvDetailNum3Value.setText(strCalorie);
        strStep = runStep+"";
        tvDetailNum4Value.setText(strStep);

        String strSpeedTitle = getResources().getString(R.string.result_speed);
        switch (type){
            case 1:
                // With runDistance 5000, the metric branch shows 5.00.
                strDistance = df.format((double)runDistance / 1000);
                strSpeed = ExerciseCalculationUtils.showStrPace(strSpeedTitle, runPace);
                break;
            case 2:
                // 0.62137 is miles per kilometre: 5000 becomes 5000 × 0.62137 / 1000 = 3.10685,
                // shown as 3.11. Pace per mile is pace per kilometre divided by the same factor,
                // so 5.00 becomes about 8.05.
                strDistance = df.format((double)runDistance * 0.62137 / 1000);
                strSpeed = ExerciseCalculationUtils.showStrPace(strSpeedTitle, runPace / 0.62137);
                break;
        }
        tvDetailNum0Value.setText(strDistance);
        tvDetailNum2Value.setText(strSpeed);
    }

    /**
     * In the cycle layout slots 0 and 2 both carry the distance name and unit, and slot 4 is
     * removed from layout with GONE rather than hidden.
     */
    private void upDateCycleUIParameter(int type){
        tvDetailNum0Name.setText(getResources().getString(R.string.run_distance_name));
        tvDetailNum1Name.setText(getResources().getString(R.string.run_timer));
        tvDetailNum1Unit.setText(getResources().getString(R.string.run_timer_unit));
        tvDetailNum2Name.setText(getResources().getString(R.string.run_distance_name));
        tvDetailNum3Name.setText(getResources().getString(R.string.run_calories));
        tvDetailNum3Unit.setText(getResources().getString(R.string.run_calories_unit));
        rlDetailNum4.setVisibility(View.GONE);

        switch (type){
            case 1:
                tvDetailNum0Unit.setText(getResources().getString(R.string.run_distance_unit));
                tvDetailNum2Unit.setText(getResources().getString(R.string.run_distance_unit));
                break;
            case 2:
                tvDetailNum0Unit.setText(getResources().getString(R.string.run_distance_unit_mile));
                tvDetailNum2Unit.setText(getResources().getString(R.string.run_distance_unit_mile));
                break;
            default:
                break;
        }
    }

    private void upDateCycleUIValue(int type){
        // The metric strings are computed before the switch, so a unit type other than 1 or 2
        // still shows metric values.
        DecimalFormat df = new DecimalFormat("######0.00");
        String strDistance = "";
        String strTimeCount = mCalculationUtils.showTimeCount(cycleDuration);
        tvDetailNum1Value.setText(strTimeCount);
        // Same division by 1000 as the run calories.
        String strCalorie = df.format((double)cycleCalories / 1000);
        tvDetailNum3Value.setText(strCalorie);
        String strSpeed;
        strSpeed = df.format((double)cycleSpeed * 3600.0 / 1000);
        strDistance = df.format((double)cycleDistance / 1000);
        switch (type){
            case 1:
                strSpeed = df.format((double)cycleSpeed * 3600.0 / 1000);
                strDistance = df.format((double)cycleDistance / 1000);
                break;
            case 2:
                // With cycleSpeed 5, the metric branch gives 5 × 3600 / 1000 = 18.00 and the mile
                // branch 18 × 0.62137 ≈ 11.18; a distance of 20000 shows as 20.00 or 12.43.
                strSpeed = df.format((double) cycleSpeed * 0.62137 * 3600.0 / 1000);
                strDistance= df.format((double)cycleDistance * 0.62137 / 1000);
                break;
            default:
                break;
        }
        // Slots 2 and 0 both receive strDistance, matching the two distance labels set in
        // upDateCycleUIParameter.
        tvDetailNum2Value.setText(strDistance);
        tvDetailNum0Value.setText(strDistance);
    }

    /**
     * Both trajectory messages end here, so runs and rides are drawn by the same code.
     */
    private void upDateTrajectory(){
        drawStart();
    }

    private void upDateObtainTime(){
        //毫秒;
        String startTimeStr ="";
        // startTime counts seconds, while Date expects milliseconds.
        Date startTimeTemp = new Date(startTime * 1000L);
        startTimeStr = UtilDate.getStringFromDate(startTimeTemp, "yyyy-MM-dd HH:mm:ss");
        tvDetailTimePoint.setText(startTimeStr);
    }

    /**
     * Restores the map from the nested Bundle saved in onSaveInstanceState, or starts fresh when
     * there is no saved state.
     */
    private void initMap(Bundle savedInstanceState){
        Log.e(TAG, "initMap");

        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }

        mvGoogleMap.onCreate(mapViewBundle);
        // The map object arrives later through onMapReady; until then mGoogleMap stays null.
        mvGoogleMap.getMapAsync(this);
    }

    /**
     * Clears the previous route and markers first, so redrawing after a filter change does not
     * stack lines; with no points only the clear happens.
     */
    public void drawStart() {
        mGoogleMap.clear();
        if (latLngPolygon.isEmpty()) {
            return;
        }

        // One pass finds the bounding box of the route; its two corners are used only to size the
        // zoom, and its midpoint becomes the camera centre.
        double max_lat = latLngPolygon.get(0).latitude;
        double max_lng = latLngPolygon.get(0).longitude;
        double min_lat = latLngPolygon.get(0).latitude;
        double min_lng = latLngPolygon.get(0).longitude;
        double temp_lat, temp_lng;
        for (int i = 0; i < latLngPolygon.size(); i++) {
            temp_lat = latLngPolygon.get(i).latitude;
            temp_lng = latLngPolygon.get(i).longitude;
            if (temp_lat > max_lat) {
                max_lat = temp_lat;
            }
            if (temp_lat < min_lat) {
                min_lat = temp_lat;
            }
            if (temp_lng > max_lng) {
                max_lng = temp_lng;
            }
            if (temp_lng < min_lng) {
                min_lng = temp_lng;
            }
        }
        LatLng p1 = new LatLng(max_lat, max_lng);
        LatLng p2 = new LatLng(min_lat, min_lng);
        LatLng center = new LatLng((max_lat + min_lat) / 2.0, (max_lng + min_lng) / 2.0);


        // Map spans in metres from the widest to the narrowest zoom step; the loop checks only the
        // first 17 of the 19 entries.
        int WordMapZoomLevel[] = {10000000, 5000000, 2000000, 1000000, 500000, 200000,
                100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20};//世界地图, 不同缩放级别的范围
        // The bounding-box diagonal in metres, truncated to an int.
        int dst = (int) getDistance(p1, p2);
        int i;
        // Stops at the first span smaller than the diagonal, then adds 2. A 3000 m diagonal first
        // passes 2000 at index 12, giving zoom 14; a single-point route has diagonal 0, no span is
        // smaller, and the zoom is 17 + 2 = 19.
        for (i = 0; i < 17; i++) {
            if (WordMapZoomLevel[i] < dst) {
                break;
            }
        }
        i = i + 2;
        float zoomLevel = i;

        //将地图移动至中心点，并缩放相应级别
        CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(center, zoomLevel);
        mGoogleMap.animateCamera(camera);


        // The first and last points get the start and stop icons; for a one-point route both
        // markers sit on the same place.
        LatLng startLatLng = latLngPolygon.get(0);
        BitmapDescriptor startIcon =
                BitmapDescriptorFactory.fromResource(R.mipmap.img_exercise_start_point);
        MarkerOptions startMarkerOptions = new MarkerOptions()
                .position(startLatLng)
                .icon(startIcon)
                .zIndex(8f)
                .draggable(true);

        LatLng stopLatLng = latLngPolygon.get(latLngPolygon.size() - 1);
        BitmapDescriptor stopIcon =
                BitmapDescriptorFactory.fromResource(R.mipmap.img_exercise_stop_point);
        MarkerOptions stopMarkerOptions = new MarkerOptions()
                .position(stopLatLng)
                .icon(stopIcon)
                .zIndex(8f)
                .draggable(true);

        mGoogleMap.addMarker(startMarkerOptions);
        mGoogleMap.addMarker(stopMarkerOptions);

        // The line is added after the markers; the z-index, not the call order, decides which is
        // drawn on top.
        drawMyRoute(latLngPolygon);
    }

    /**
     * Draws the points as one geodesic polyline, 10 pixels wide, in semi-transparent red (ARGB
     * alpha 0xAA); with no map yet nothing is drawn.
     */
    protected void drawMyRoute(List<LatLng> latLngPolygon) {
        if (mGoogleMap != null) {
            PolylineOptions lineOption = new PolylineOptions().geodesic(true);
            lineOption.addAll(latLngPolygon);
            lineOption.color(0xAAFF0000);
            lineOption.width(10.0f);
            mGoogleMap.addPolyline(lineOption);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e(TAG, "onMapReady");
        // Trajectory loading starts only here, so drawStart, which uses mGoogleMap without a
        // check, is reached only once the map exists.
        mGoogleMap = googleMap;

        // 控件
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

        // 常规地图模式
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Only types 2 and 3 load a trajectory; type 4 shares the run statistics in init but has
        // no case here, so its map stays empty.
        switch (exerciseType){
            case 2:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (exerciseId == -1) {
                            return;
                        }
                        // The points are copied into maps with the keys TimeStamp, LAT and LON,
                        // the form the filter methods take.
                        pointData = mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);
                        //实时滤波
                        List<Map<String, Object>> tempDataArray = new ArrayList<>() ;
                        for(int i = 0; i < pointData.size(); i++){
                            Map<String, Object> map = new HashMap<>();
                            map.put("TimeStamp",pointData.get(i).getTimeStamp());
                            map.put("LAT", pointData.get(i).getLatitude());
                            map.put("LON", pointData.get(i).getLongitude());
                            tempDataArray.add(map);
                        }
                        // Three filters in order: average-median, then Savitzky-Golay, then
                        // debounce. Their return values are not used; the points read afterwards
                        // come from tempDataArray.
                        mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(tempDataArray);
                        mCalculationUtils.optimalPointBySavitzkyGolay(tempDataArray);
                        mCalculationUtils.optimalPointByDebounceFilter(tempDataArray);
                        latLngPolygon.clear();
                        if (tempDataArray.size() > 0) {
                            for (int i = 0; i < tempDataArray.size(); i++) {
                                // LAT and LON are cast back to Double, so the filters must leave
                                // Double values under those keys. gps84_To_Gcj02 returns latitude
                                // at index 0 and longitude at index 1.
                                double[] gpsPoint = mCalculationUtils.gps84_To_Gcj02((Double) tempDataArray.get(i).get("LAT"), (Double) tempDataArray.get(i).get("LON"));
                                LatLng llTest = new LatLng(gpsPoint[0], gpsPoint[1]);
                                latLngPolygon.add(llTest);
                            }
                        }
                        // Posted only after latLngPolygon is fully rebuilt, so the main thread
                        // draws a complete list.
                        sendUIMessage(MSG_UI_RUN_TRAGECTORY_DATA, null, -1, -1);
                    }
                }).start();
                break;
            case 3:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (exerciseId == -1) {
                            return;
                        }
                        // The ride path repeats the run path without the debounce step.
                        pointData = mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);
                        //实时滤波
                        List<Map<String, Object>> tempDataArray = new ArrayList<>() ;
                        for(int i = 0; i < pointData.size(); i++){
                            Map<String, Object> map = new HashMap<>();
                            map.put("TimeStamp",pointData.get(i).getTimeStamp());
                            map.put("LAT", pointData.get(i).getLatitude());
                            map.put("LON", pointData.get(i).getLongitude());
                            tempDataArray.add(map);
                        }
                        mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(tempDataArray);
                        mCalculationUtils.optimalPointBySavitzkyGolay(tempDataArray);
                        latLngPolygon.clear();
                        if (tempDataArray.size() > 0) {
                            for (int i = 0; i < tempDataArray.size(); i++) {
                                double[] gpsPoint = mCalculationUtils.gps84_To_Gcj02((Double) tempDataArray.get(i).get("LAT"), (Double) tempDataArray.get(i).get("LON"));
                                LatLng llTest = new LatLng(gpsPoint[0], gpsPoint[1]);
                                latLngPolygon.add(llTest);
                            }
                        }
                        // Has the same effect as the run message; both end in upDateTrajectory.
                        sendUIMessage(MSG_UI_CYCLE_TRAGECTORY_DATA, null, -1, -1);
                    }
                }).start();
                break;
            default:
                break;
        }

    }

    /**
     * 计算两点之间地表距离
     *
     * @return m
     */
    public double getDistance(LatLng latlng1, LatLng latlng2) {
        // Spherical law of cosines on a sphere of radius 6371 km: acos gives the central angle in
        // radians, and the radius in metres turns it into the surface distance in metres.
        double RAD_PER_DEGREE = Math.PI / 180.0;
        double EARTH_RADIUS_KM = (6371.0);
        double rlat1 = latlng1.latitude * RAD_PER_DEGREE;
        double rlat2 = latlng2.latitude * RAD_PER_DEGREE;
        double rlng1 = latlng1.longitude * RAD_PER_DEGREE;
        double rlng2 = latlng2.longitude * RAD_PER_DEGREE;
        double s = Math.acos(Math.sin(rlat1) * Math.sin(rlat2)
                + Math.cos(rlat1) * Math.cos(rlat2) * Math.cos(rlng2 - rlng1));
        s = s * EARTH_RADIUS_KM * 1000;
        return s;
    }

    /**
     * -1 for arg1 or arg2 and null for the object mean "leave unset", so the Message keeps its
     * defaults of 0 and null.
     */
    private void sendUIMessage(int messageType, Object objectMessage, int arg1, int arg2) {
        if (handlerUi != null) {
            Message message = Message.obtain();
            message.what = messageType;
            if (arg1 != -1) {
                message.arg1 = arg1;
            }
            if (arg2 != -1) {
                message.arg2 = arg2;
            }
            if (objectMessage != null) {
                message.obj = objectMessage;
            }
            // Only delivers the message; handleMessage does the work when the handler's Looper
            // runs it.
            handlerUi.sendMessage(message);
        } else {
            if (D) {
                Log.e(TAG, "handler is null, can't send message");
            }
        }
    }

    /**
     * The no-arg Handler binds to the Looper of the thread that constructs the fragment, normally
     * the main thread, so handleMessage already runs there and runOnUiThread executes at once.
     * A worker's message that arrives after the fragment has left its activity is dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerUi = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            // The statistics messages refresh the time, labels and values with the unitType
            // current at handling time, not the one at load time.
            switch (msg.what) {
                case MSG_UI_RUN_STATISTIC_DATA:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upDateObtainTime();
                            upDateRunUIParameter(unitType);
                            upDateRunUIValue(unitType);
                        }
                    });
                    break;
                case MSG_UI_CYCLE_STATISTIC_DATA:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upDateObtainTime();
                            upDateCycleUIParameter(unitType);
                            upDateCycleUIValue(unitType);
                        }
                    });
                    break;
                case MSG_UI_RUN_TRAGECTORY_DATA:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upDateTrajectory();
                        }
                    });
                    break;
                case MSG_UI_CYCLE_TRAGECTORY_DATA:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upDateTrajectory();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Rebuilds the filter input from the raw pointData on each click, so filters never run on
        // top of the previous click's result.
        List<Map<String, Object>> tempDataArray = new ArrayList<>() ;
        for(int i = 0; i < pointData.size(); i++){
            Map<String, Object> map = new HashMap<>();
            map.put("TimeStamp",pointData.get(i).getTimeStamp());
            map.put("LAT", pointData.get(i).getLatitude());
            map.put("LON", pointData.get(i).getLongitude());
            tempDataArray.add(map);
        }

        // tvTest4 and tvTest6 run the same single filter. The argument 2 is passed through to
        // optimalPointByLimitingFilter unchanged.
        switch (v.getId()){
            case R.id.tvTest1:
                //限速
                mCalculationUtils.optimalPointByLimitingFilter(tempDataArray, 2);
                break;
            case R.id.tvTest2:
                //防抖
                mCalculationUtils.optimalPointByDebounceFilter(tempDataArray);
                break;
            case R.id.tvTest3:
                //平均值中位值
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(tempDataArray);
                break;
            case R.id.tvTest4:
                //Savidzky - Golay
                mCalculationUtils.optimalPointBySavitzkyGolay(tempDataArray);
                break;
            case R.id.tvTest5:
                //限速+Savidzky - Golay
                mCalculationUtils.optimalPointByLimitingFilter(tempDataArray, 2);
                mCalculationUtils.optimalPointBySavitzkyGolay(tempDataArray);
                break;
            case R.id.tvTest6:
                //Savidzky - Golay
                mCalculationUtils.optimalPointBySavitzkyGolay(tempDataArray);
                break;
            case R.id.tvTest7:
                //平均值中位值+SG
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(tempDataArray);
                mCalculationUtils.optimalPointBySavitzkyGolay(tempDataArray);
                break;
            case R.id.tvTest8:
                //一阶惯性滤波算法
                mCalculationUtils.optimalPointByFirstOrderLagFilter(tempDataArray);
                break;
            case R.id.tvTest9:
                //平均值中位值滤波算法+一阶惯性滤波算法+Savidzky - Golay
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(tempDataArray);
                mCalculationUtils.optimalPointByFirstOrderLagFilter(tempDataArray);
                mCalculationUtils.optimalPointBySavitzkyGolay(tempDataArray);
                break;
        }

        // The same conversion as in onMapReady, run on the main thread because onClick is called
        // there.
        latLngPolygon.clear();
        if (tempDataArray.size() > 0) {
            for (int i = 0; i < tempDataArray.size(); i++) {
                double[] gpsPoint = mCalculationUtils.gps84_To_Gcj02((Double) tempDataArray.get(i).get("LAT"), (Double) tempDataArray.get(i).get("LON"));
                LatLng llTest = new LatLng(gpsPoint[0], gpsPoint[1]);
                latLngPolygon.add(llTest);
            }
        }
        // Always posts the run trajectory message, whatever the exercise type; both trajectory
        // messages end in the same redraw.
        sendUIMessage(MSG_UI_RUN_TRAGECTORY_DATA, null, -1, -1);
    }
}
