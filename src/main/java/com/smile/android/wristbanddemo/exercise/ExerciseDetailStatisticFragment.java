/*
 * Shows the stored summary of one finished exercise, picked by a record id and a type passed in
 * the fragment arguments. onCreateView finds the views and reads the saved distance unit. init
 * then lays out the rows for the type, reads the record through GlobalGreenDAO, and copies its
 * totals into the per-type fields. For every type except 13 the read runs on a new thread. The
 * loader then posts a message to handlerUi, which on the main thread redraws the start time, the
 * row labels and the formatted values from those fields in the unit held by unitType. The fields
 * are written by the loader and read by the handler, and the message send is what orders the two.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilDate;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * One listener instance serves all nine rows; onClick tells them apart by view id, so a new row
 * needs both a setOnClickListener call in initEvent and a case in onClick.
 */
public class ExerciseDetailStatisticFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "DetailStatisticFragment";
    /**
     * D gates the debug and error logs below; since it is a compile-time constant, setting it to
     * false lets those log calls drop out entirely.
     */
    private static final boolean D = true;
    private GlobalGreenDAO mGlobalGreenDAO;
    /**
     * Id of the record to load; -1 is the default when the argument is missing, and makes each
     * loader return without reading anything.
     */
    private long exerciseId;
    /**
     * Selects both the row layout and the loader branch in init; defaults to 2, the running group,
     * when the argument is absent.
     */
    private int exerciseType;

    /**
     * rlHeadStep and the nine numbered rows are whole cells whose visibility the per-type
     * parameter methods switch. The numbers are layout positions, and their meaning changes with
     * the type: row 1 is distance for indoor and cycling but time for running.
     */
    private RelativeLayout rlHeadStep;
    private RelativeLayout rlDetailStatisticNum1;
    private RelativeLayout rlDetailStatisticNum2;
    private RelativeLayout rlDetailStatisticNum3;
    private RelativeLayout rlDetailStatisticNum4;
    private RelativeLayout rlDetailStatisticNum5;
    private RelativeLayout rlDetailStatisticNum6;
    private RelativeLayout rlDetailStatisticNum7;
    private RelativeLayout rlDetailStatisticNum8;
    private RelativeLayout rlDetailStatisticNum9;

    /**
     * Row 0 is the headline value: steps for indoor types, distance for running, and average speed
     * for cycling.
     */
    private TextView tvDetailStatisticNum0Value;
    private TextView tvDetailStatisticNum0Unit;

    private ImageView ivDetailStatisticSceneType;
    /**
     * Despite the iv prefix this is a TextView; upDateObtainTime writes the formatted start time
     * into it.
     */
    private TextView ivDetailStatisticTimePoint;

    private TextView tvDetailStatisticNum1Value;
    private TextView tvDetailStatisticNum1Name;
    private TextView tvDetailStatisticNum1Unit;

    private TextView tvDetailStatisticNum2Value;
    private TextView tvDetailStatisticNum2Name;
    private TextView tvDetailStatisticNum2Unit;

    private TextView tvDetailStatisticNum3Value;
    private TextView tvDetailStatisticNum3Name;
    private TextView tvDetailStatisticNum3Unit;

    private TextView tvDetailStatisticNum4Value;
    private TextView tvDetailStatisticNum4Name;
    private TextView tvDetailStatisticNum4Unit;

    private TextView tvDetailStatisticNum5Value;
    private TextView tvDetailStatisticNum5Name;
    private TextView tvDetailStatisticNum5Unit;

    private TextView tvDetailStatisticNum6Value;
    private TextView tvDetailStatisticNum6Name;
    private TextView tvDetailStatisticNum6Unit;

    private TextView tvDetailStatisticNum7Value;
    private TextView tvDetailStatisticNum7Name;
    private TextView tvDetailStatisticNum7Unit;

    private TextView tvDetailStatisticNum8Value;
    private TextView tvDetailStatisticNum8Name;
    private TextView tvDetailStatisticNum8Unit;

    private TextView tvDetailStatisticNum9Value;
    private TextView tvDetailStatisticNum9Name;
    private TextView tvDetailStatisticNum9Unit;

    // 室内，室点的数据
    private int indoorDistance = 0;
    private int indoorDuration = 0;
    private int indoorCalories = 0;
    private int indoorSteps = 0;
    /**
     * Shared by the indoor and run loaders. Holds steps per sixty units of duration, truncated to
     * int, or 0 when either steps or duration is 0.
     */
    private int stepFrequency = 0;

    /**
     * Stride as stored in the record. It is shown unchanged for unit 1 and multiplied by 0.3937008
     * for unit 2, so 70 becomes 27.56.
     */
    private int stepStride = 0;

    // 室外跑步的数据
    private int runDistance = 0;
    private int runDuration = 0;
    private int runCalories = 0;
    /**
     * Paces are derived from the stored speeds as (1/speed)*(1000/60), so a speed of 2.5 gives
     * 6.67. A speed of 0 or less leaves the pace at 0 instead of dividing by it.
     */
    private double runMaxPace = 0;
    private double runAverPace = 0;
    private int runSteps = 0;

    // 骑行的数据
    private int cycleDistance = 0;
    private int cycleDuration = 0;
    private int cycleCalories = 0;
    /**
     * Cycle speeds are kept as stored. They are converted only when shown, by *3600/1000, with an
     * extra *0.62137 for unit 2.
     */
    private double cycleMaxSpeed = 0;
    private double cycleAverSpeed = 0;
    private Date obtainTime ;

    /**
     * Start of the exercise in seconds, which is why upDateObtainTime multiplies it by 1000 to
     * build a Date. It stays 0 until a loader copies the record's value.
     */
    private Long startTime = 0L;

    /**
     * Formats durations and paces. It is set in init, before the first upDate*Value call that
     * needs it.
     */
    private ExerciseCalculationUtils mCalculationUtils;

    /**
     * Each code tells handlerUi which pair of parameter and value methods to run; init sends
     * exactly one code per exerciseType group.
     */
    private final static int MSG_UI_INDOOR_DATA = 1;
    private final static int MSG_UI_RUN_DATA = 2;
    private final static int MSG_UI_CYCLE_DATA = 3;
    private final static int MSG_UI_INDOOR_BALL_YOGA_DATA = 4;
    private final static int MSG_UI_CYCLE_NO_GPS_DATA = 5;

    /**
     * 1 selects metric labels and values, and 2 the mile and inch ones. Any other value leaves the
     * unit labels as they are and shows the values unconverted, because each value method computes
     * the metric strings before its switch.
     */
    private int unitType = 1;
    /**
     * The callback only records the new unit and redraws nothing. The screen therefore switches
     * unit the next time handlerUi handles a message or the view is rebuilt.
     */
    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {

        @Override
        public void onUnitChange(int what) {
            unitType =  what;
        }

    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching, as a Fragment must return its root for the
        // framework to attach.
        View view =  inflater.inflate(R.layout.fragment_exercise_detail_statistic,container,false);

        WristbandManager.getInstance().registerCallback(mWristbandManagerCallback);
        // initUI must run before init, since init and the methods it calls write straight into the
        // looked-up views. The unit is read from the saved settings before init so that the first
        // labels match it.
        initUI(view);
        unitType = SPWristbandConfigInfo.getUnitValue(getActivity());
        init(unitType);
        initEvent();
        return  view;
    }

    /**
     * Looks up every row and text view by id. The scene icon is hidden here, and no later code
     * makes it visible again, even though each parameter method still sets its image.
     */
    private void initUI(View view){

        rlHeadStep = (RelativeLayout)view.findViewById(R.id.rl_head_step);
        rlDetailStatisticNum1 = (RelativeLayout)view.findViewById(R.id.rlDetailStatisticNum1);
        rlDetailStatisticNum2 = (RelativeLayout)view.findViewById(R.id.rlDetailStatisticNum2);
        rlDetailStatisticNum3 = (RelativeLayout)view.findViewById(R.id.rlDetailStatisticNum3);
        rlDetailStatisticNum4 = (RelativeLayout)view.findViewById(R.id.rlDetailStatisticNum4);
        rlDetailStatisticNum5 = (RelativeLayout)view.findViewById(R.id.rlDetailStatisticNum5);
        rlDetailStatisticNum6 = (RelativeLayout)view.findViewById(R.id.rlDetailStatisticNum6);
        rlDetailStatisticNum7 = (RelativeLayout)view.findViewById(R.id.rlDetailStatisticNum7);
        rlDetailStatisticNum8 = (RelativeLayout)view.findViewById(R.id.rlDetailStatisticNum8);
        rlDetailStatisticNum9 = (RelativeLayout)view.findViewById(R.id.rlDetailStatisticNum9);

        tvDetailStatisticNum0Value = (TextView)view.findViewById(R.id.tvDetailStatisticNum0Value);
        tvDetailStatisticNum0Unit = (TextView)view.findViewById(R.id.tvDetailStatisticNum0Unit);

        ivDetailStatisticSceneType = (ImageView)view.findViewById(R.id.ivDetailStatisticSceneType);
        ivDetailStatisticSceneType.setVisibility(View.GONE);
        ivDetailStatisticTimePoint = (TextView)view.findViewById(R.id.ivDetailStatisticTimePoint);

        tvDetailStatisticNum1Value = (TextView)view.findViewById(R.id.tvDetailStatisticNum1Value);
        tvDetailStatisticNum1Name = (TextView)view.findViewById(R.id.tvDetailStatisticNum1Name);
        tvDetailStatisticNum1Unit = (TextView)view.findViewById(R.id.tvDetailStatisticNum1Unit);

        tvDetailStatisticNum2Value = (TextView)view.findViewById(R.id.tvDetailStatisticNum2Value);
        tvDetailStatisticNum2Name = (TextView)view.findViewById(R.id.tvDetailStatisticNum2Name);
        tvDetailStatisticNum2Unit = (TextView)view.findViewById(R.id.tvDetailStatisticNum2Unit);

        tvDetailStatisticNum3Value = (TextView)view.findViewById(R.id.tvDetailStatisticNum3Value);
        tvDetailStatisticNum3Name = (TextView)view.findViewById(R.id.tvDetailStatisticNum3Name);
        tvDetailStatisticNum3Unit = (TextView)view.findViewById(R.id.tvDetailStatisticNum3Unit);

        tvDetailStatisticNum4Value = (TextView)view.findViewById(R.id.tvDetailStatisticNum4Value);
        tvDetailStatisticNum4Name = (TextView)view.findViewById(R.id.tvDetailStatisticNum4Name);
        tvDetailStatisticNum4Unit = (TextView)view.findViewById(R.id.tvDetailStatisticNum4Unit);

        tvDetailStatisticNum5Value = (TextView)view.findViewById(R.id.tvDetailStatisticNum5Value);
        tvDetailStatisticNum5Name = (TextView)view.findViewById(R.id.tvDetailStatisticNum5Name);
        tvDetailStatisticNum5Unit = (TextView)view.findViewById(R.id.tvDetailStatisticNum5Unit);

        tvDetailStatisticNum6Value = (TextView)view.findViewById(R.id.tvDetailStatisticNum6Value);
        tvDetailStatisticNum6Name = (TextView)view.findViewById(R.id.tvDetailStatisticNum6Name);
        tvDetailStatisticNum6Unit = (TextView)view.findViewById(R.id.tvDetailStatisticNum6Unit);

        tvDetailStatisticNum7Value = (TextView)view.findViewById(R.id.tvDetailStatisticNum7Value);
        tvDetailStatisticNum7Name = (TextView)view.findViewById(R.id.tvDetailStatisticNum7Name);
        tvDetailStatisticNum7Unit = (TextView)view.findViewById(R.id.tvDetailStatisticNum7Unit);

        tvDetailStatisticNum8Value = (TextView)view.findViewById(R.id.tvDetailStatisticNum8Value);
        tvDetailStatisticNum8Name = (TextView)view.findViewById(R.id.tvDetailStatisticNum8Name);
        tvDetailStatisticNum8Unit = (TextView)view.findViewById(R.id.tvDetailStatisticNum8Unit);

        tvDetailStatisticNum9Value = (TextView)view.findViewById(R.id.tvDetailStatisticNum9Value);
        tvDetailStatisticNum9Name = (TextView)view.findViewById(R.id.tvDetailStatisticNum9Name);
        tvDetailStatisticNum9Unit = (TextView)view.findViewById(R.id.tvDetailStatisticNum9Unit);
    }

    /**
     * Reads the record id and type from the arguments, then for each type sets labels and initial
     * values before the record arrives. getArguments() is used without a null check, so the
     * fragment has to be created with an arguments Bundle.
     */
    private void init(int unit){
        Bundle bundle=getArguments();
        exerciseType = bundle.getInt(Constants.EXERCISE_BUNDLE_HISTORY_TYPE, 2);
        exerciseId = bundle.getLong(Constants.EXERCISE_BUNDLE_HISTORY_ID, -1);
        Log.e("xxxxxx","exerciseId="+exerciseId);
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        mCalculationUtils = ExerciseCalculationUtils.getInstance(getActivity());
        // Runs before any load, so the header first shows the time for a startTime of 0. The
        // handler calls it again once a loader has set startTime.
        upDateObtainTime();

        // Type groups: 1 and 5 use the walking layout; 2, 4, 12 and 14 the running one; 3 cycling;
        // 6 to 11 the reduced indoor one; 13 cycling without row 1. Any other type leaves the
        // layout as inflated and loads nothing.
        switch (exerciseType) {
            case 1:
            case 5:
                // Labels come first, then values drawn from the still-zero fields, so the screen
                // is filled in before the record arrives.
                upDateIndoorUIParameter(unit);
                upDateIndoorUIValue(unit);
                // These two rows stay hidden only until the load finishes. The handler then reruns
                // upDateIndoorUIParameter, which sets them visible again.
                rlDetailStatisticNum4.setVisibility(View.GONE);
                rlDetailStatisticNum5.setVisibility(View.GONE);
                {
                    // The database read runs off the main thread. The fields it writes are read
                    // only after the message below reaches handlerUi on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // With no record to read, the screen keeps the zero values already
                            // drawn and no message is sent.
                            if (exerciseId == -1) {
                                return;
                            }
                            ExerciseStatisticData data = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                            if (data == null) {
                                return;
                            }

                            indoorDistance = data.getTotalDistance();
                            indoorDuration = data.getTotalDuration();
                            indoorCalories = data.getTotalCalories();
                            indoorSteps = data.getTotalStep();
                            // For example, 3000 steps over a duration of 1800 give (3000/1800)*60
                            // = 100. If either value is 0 the result is set to 0, so there is no
                            // division by zero.
                            if (indoorSteps != 0 && indoorDuration != 0)
                                stepFrequency = (int) (((double) indoorSteps / ((double) indoorDuration)) * 60.0);
                            else
                                stepFrequency = 0;

                            stepStride = data.getStride();

                            startTime = data.getStartTime();
                            // The message is posted last, so every field above is already set when
                            // the handler reads it.
                            sendUIMessage(MSG_UI_INDOOR_DATA, null, -1, -1);
                        }
                    }).start();
                }
                break;
            case 2:
            case 4:
            case 12:
            case 14:
                upDateRunUIParameter(unit);
                // These values come from the run fields, which are still zero at this point, and
                // are redrawn after the load.
                upDateRunUIValue(unit);
                {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (exerciseId == -1) {
                                return;
                            }
                            ExerciseStatisticData data = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                            if (data == null) {
                                return;
                            }

                            runDistance = data.getTotalDistance();
                            runDuration = data.getTotalDuration();
                            runCalories = data.getTotalCalories();
                            // Maximum speed gives the shortest pace, e.g. a max speed of 4.0 gives
                            // 1/4.0*16.667 = 4.17. A speed of 0 keeps the pace at 0.
                            if (data.getMaxSpeed() > 0) {
                                double tempMaxSpeed = data.getMaxSpeed() * 1.0;
                                runMaxPace = 1 / tempMaxSpeed * (1000 / 60.0);
                            } else
                                runMaxPace = 0;
                            if (data.getAverSpeed() > 0) {
                                double tempAverPace = data.getAverSpeed() * 1.0;

                                // An average speed of 2.5 gives 1/2.5*16.667 = 6.67. That number
                                // is what upDateRunUIValue passes to showStrPace.
                                runAverPace = 1 / tempAverPace * (1000 / 60.0);
                                if (D)
                                    Log.d(TAG, "tempAverPace = " + tempAverPace + ",runAverPace = " + runAverPace);
                            } else
                                runAverPace = 0;
                            runSteps = data.getTotalStep();
                            // The same per-sixty rule as the indoor loader: 4200 steps over 2100
                            // give 120.
                            if (runSteps != 0 && runDuration != 0) {
                                stepFrequency = (int) (((double) runSteps / ((double) runDuration)) * 60.0);
                            } else
                                stepFrequency = 0;
                            stepStride = data.getStride();
                            startTime = data.getStartTime();
                            sendUIMessage(MSG_UI_RUN_DATA, null, -1, -1);
                        }
                    }).start();

                }
                break;
            case 3:
                // Cycling labels are paired here with the run value method. The values shown
                // before loading therefore come from the still-zero run fields, and the handler
                // later replaces them through upDateCycleUIValue.
                upDateCycleUIParameter(unit);
                upDateRunUIValue(unit);
                {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (exerciseId == -1) {
                                return;
                            }
                            ExerciseStatisticData data = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                            if (data == null) {
                                return;
                            }

                            // The cycle branch copies no steps or stride, so stepFrequency and
                            // stepStride keep their previous values.
                            cycleDistance = data.getTotalDistance();
                            cycleDuration = data.getTotalDuration();
                            cycleCalories = data.getTotalCalories();
                            cycleMaxSpeed = data.getMaxSpeed();
                            cycleAverSpeed = data.getAverSpeed();
                            startTime = data.getStartTime();
                            sendUIMessage(MSG_UI_CYCLE_DATA, null, -1, -1);
                        }
                    }).start();
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // The group draws the indoor labels first; the handler later switches to
                // upDateIndoorBallYogaUIParameter.
                upDateIndoorUIParameter(unit);
                upDateIndoorUIValue(unit);
                // rlHeadStep stays hidden after loading because no method makes it visible. Rows
                // 1, 4 and 5 are hidden again by upDateIndoorBallYogaUIParameter when the handler
                // runs.
                rlHeadStep.setVisibility(View.GONE);
                rlDetailStatisticNum1.setVisibility(View.GONE);
                rlDetailStatisticNum4.setVisibility(View.GONE);
                rlDetailStatisticNum5.setVisibility(View.GONE);
                {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (exerciseId == -1) {
                                return;
                            }
                            ExerciseStatisticData data = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                            if (data == null) {
                                return;
                            }

                            indoorDistance = data.getTotalDistance();
                            indoorDuration = data.getTotalDuration();
                            indoorCalories = data.getTotalCalories();
                            indoorSteps = data.getTotalStep();
                            if (indoorSteps != 0 && indoorDuration != 0)
                                stepFrequency = (int) (((double) indoorSteps / ((double) indoorDuration)) * 60.0);
                            else
                                stepFrequency = 0;

                            stepStride = data.getStride();

                            startTime = data.getStartTime();
                            sendUIMessage(MSG_UI_INDOOR_BALL_YOGA_DATA, null, -1, -1);
                        }
                    }).start();
                }
                break;
            // Unlike the other groups, type 13 reads the record here on the calling thread, before
            // onCreateView returns. The message still goes through handlerUi, so the values appear
            // on a later pass of the main loop.
            case 13:
                upDateCycleUIParameter(unit);
                upDateRunUIValue(unit);
                rlHeadStep.setVisibility(View.GONE);
                if(exerciseId!=-1) {
                    ExerciseStatisticData data = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                    if (data == null) {
                        // Returning leaves init early; onCreateView still goes on to initEvent and
                        // returns the view.
                        return;
                    }

                    cycleDistance = data.getTotalDistance();
                    cycleDuration = data.getTotalDuration();
                    cycleCalories = data.getTotalCalories();
                    cycleMaxSpeed = data.getMaxSpeed();
                    cycleAverSpeed = data.getAverSpeed();
                    startTime = data.getStartTime();
                    sendUIMessage(MSG_UI_CYCLE_NO_GPS_DATA, null, -1, -1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Attaches the shared listener to all nine rows. A row hidden with GONE cannot be tapped, so
     * only the visible rows react.
     */
    private void initEvent(){
        rlDetailStatisticNum1.setOnClickListener(this);
        rlDetailStatisticNum2.setOnClickListener(this);
        rlDetailStatisticNum3.setOnClickListener(this);
        rlDetailStatisticNum4.setOnClickListener(this);
        rlDetailStatisticNum5.setOnClickListener(this);
        rlDetailStatisticNum6.setOnClickListener(this);
        rlDetailStatisticNum7.setOnClickListener(this);
        rlDetailStatisticNum8.setOnClickListener(this);
        rlDetailStatisticNum9.setOnClickListener(this);
    }

    /**
     * Sets up the walking layout. The headline unit is steps, and rows 1 to 5 are distance, time,
     * calories, average frequency and average stride. Rows 6 to 9 are hidden, and only units 1 and
     * 2 set the distance and stride unit labels.
     */
    private void upDateIndoorUIParameter(int  unitValue){
        tvDetailStatisticNum0Unit.setText(getResources().getString(R.string.run_step_unit));

        ivDetailStatisticSceneType.setImageResource(R.mipmap.img_exercise_walk_red);
        tvDetailStatisticNum1Name.setText(getResources().getString(R.string.run_distance_name));
        tvDetailStatisticNum2Name.setText(getResources().getString(R.string.run_timer));
        tvDetailStatisticNum2Unit.setText(getResources().getString(R.string.run_timer_unit));
        tvDetailStatisticNum3Name.setText(getResources().getString(R.string.run_calories));
        tvDetailStatisticNum3Unit.setText(getResources().getString(R.string.run_calories_unit));
        tvDetailStatisticNum4Name.setText(getResources().getString(R.string.run_frequence_ave_name));
        tvDetailStatisticNum4Unit.setText(getResources().getString(R.string.run_frequence_unit));
        tvDetailStatisticNum5Name.setText(getResources().getString(R.string.run_stride_ave_name));

        switch(unitValue){
            case 1:
                tvDetailStatisticNum1Unit.setText(getResources().getString(R.string.run_distance_unit));
                tvDetailStatisticNum5Unit.setText(getResources().getString(R.string.run_stride_unit));
                break;
            case 2:
                tvDetailStatisticNum1Unit.setText(getResources().getString(R.string.run_distance_unit_mile));
                tvDetailStatisticNum5Unit.setText(getResources().getString(R.string.run_stride_unit_inch));
                break;
        }


        rlDetailStatisticNum1.setVisibility(View.VISIBLE);
        rlDetailStatisticNum2.setVisibility(View.VISIBLE);
        rlDetailStatisticNum3.setVisibility(View.VISIBLE);
        rlDetailStatisticNum4.setVisibility(View.VISIBLE);
        rlDetailStatisticNum5.setVisibility(View.VISIBLE);
        rlDetailStatisticNum6.setVisibility(View.GONE);
        rlDetailStatisticNum7.setVisibility(View.GONE);
        rlDetailStatisticNum8.setVisibility(View.GONE);
        rlDetailStatisticNum9.setVisibility(View.GONE);
    }

    /**
     * Sets the same texts as upDateIndoorUIParameter but shows only rows 2 and 3, time and
     * calories. The texts of rows 1, 4 and 5 are still set, though those rows are hidden.
     */
    private void upDateIndoorBallYogaUIParameter(int  unitValue){
        tvDetailStatisticNum0Unit.setText(getResources().getString(R.string.run_step_unit));

        ivDetailStatisticSceneType.setImageResource(R.mipmap.img_exercise_walk_red);
        tvDetailStatisticNum1Name.setText(getResources().getString(R.string.run_distance_name));
        tvDetailStatisticNum2Name.setText(getResources().getString(R.string.run_timer));
        tvDetailStatisticNum2Unit.setText(getResources().getString(R.string.run_timer_unit));
        tvDetailStatisticNum3Name.setText(getResources().getString(R.string.run_calories));
        tvDetailStatisticNum3Unit.setText(getResources().getString(R.string.run_calories_unit));
        tvDetailStatisticNum4Name.setText(getResources().getString(R.string.run_frequence_ave_name));
        tvDetailStatisticNum4Unit.setText(getResources().getString(R.string.run_frequence_unit));
        tvDetailStatisticNum5Name.setText(getResources().getString(R.string.run_stride_ave_name));

        switch(unitValue){
            case 1:
                tvDetailStatisticNum1Unit.setText(getResources().getString(R.string.run_distance_unit));
                tvDetailStatisticNum5Unit.setText(getResources().getString(R.string.run_stride_unit));
                break;
            case 2:
                tvDetailStatisticNum1Unit.setText(getResources().getString(R.string.run_distance_unit_mile));
                tvDetailStatisticNum5Unit.setText(getResources().getString(R.string.run_stride_unit_inch));
                break;
        }


        rlDetailStatisticNum1.setVisibility(View.GONE);
        rlDetailStatisticNum2.setVisibility(View.VISIBLE);
        rlDetailStatisticNum3.setVisibility(View.VISIBLE);
        rlDetailStatisticNum4.setVisibility(View.GONE);
        rlDetailStatisticNum5.setVisibility(View.GONE);
        rlDetailStatisticNum6.setVisibility(View.GONE);
        rlDetailStatisticNum7.setVisibility(View.GONE);
        rlDetailStatisticNum8.setVisibility(View.GONE);
        rlDetailStatisticNum9.setVisibility(View.GONE);
    }


    /**
     * Fills the indoor rows from the indoor fields and the shared stepFrequency and stepStride.
     * The same method serves both indoor layouts, since the hidden rows simply are not seen.
     */
    private void upDateIndoorUIValue(int unitValue){


        String strStepNum = "" + indoorSteps;
        tvDetailStatisticNum0Value.setText(strStepNum);

        // The pattern always prints two decimals and at least one integer digit, so 0 becomes
        // "0.00". DecimalFormat rounds half-even by default.
        DecimalFormat format = new DecimalFormat("######0.00");//保留两位小数
        // showTimeCount turns the stored duration into the display string. The same call formats
        // run and cycle durations.
        String strShowTime = mCalculationUtils.showTimeCount(indoorDuration);
        tvDetailStatisticNum2Value.setText(strShowTime);

        double tempDouble = (double)indoorCalories;
        // The stored value is divided by 1000 before display, so 250000 becomes "250.00".
        String formatCalories = format.format(tempDouble/1000);
        tvDetailStatisticNum3Value.setText(formatCalories);

        String strFrequency = "" + stepFrequency;
        tvDetailStatisticNum4Value.setText(strFrequency);

        // The metric strings are computed before the switch, so a unit other than 1 or 2 still
        // shows values; case 1 recomputes the same strings.
        String formatDistance = format.format((double) indoorDistance / 1000);
        String strStride = "" + stepStride;

        switch(unitValue){
            case 1:
                formatDistance = format.format((double)indoorDistance/1000);
                strStride = "" + stepStride;
                break;
            case 2:
                // 5000 * 0.62137 / 1000 = 3.10685, shown as "3.11".
                formatDistance = format.format(indoorDistance*0.62137/1000);
                // Unit 2 shows the stride with two decimals, while unit 1 prints the integer as
                // is.
                strStride = format.format(stepStride*0.3937008);
                break;
        }


        tvDetailStatisticNum1Value.setText(formatDistance);
        tvDetailStatisticNum5Value.setText(strStride);
    }

    /**
     * Sets up the running layout. The headline is distance, and the visible rows are 1 time, 2
     * calories, 4 total steps, 5 average pace, 7 average frequency and 8 average stride. Row 3,
     * which the indoor and cycle layouts use, is hidden here.
     */
    private void upDateRunUIParameter(int unitValue){
        ivDetailStatisticSceneType.setImageResource(R.mipmap.img_exercise_run_red);
        tvDetailStatisticNum1Name.setText(getResources().getString(R.string.run_timer));
        tvDetailStatisticNum1Unit.setText(getResources().getString(R.string.run_timer_unit));
        tvDetailStatisticNum2Name.setText(getResources().getString(R.string.run_calories));
        tvDetailStatisticNum2Unit.setText(getResources().getString(R.string.run_calories_unit));
        tvDetailStatisticNum4Name.setText(getResources().getString(R.string.run_step_total_name));
        tvDetailStatisticNum4Unit.setText(getResources().getString(R.string.run_step_unit));
        tvDetailStatisticNum5Name.setText(getResources().getString(R.string.run_speed_ave_name));
        tvDetailStatisticNum7Name.setText(getResources().getString(R.string.run_frequence_ave_name));
        tvDetailStatisticNum7Unit.setText(getResources().getString(R.string.run_frequence_unit));
        tvDetailStatisticNum8Name.setText(getResources().getString(R.string.run_stride_ave_name));

        switch(unitValue){
            case 1:
                tvDetailStatisticNum0Unit.setText(getResources().getString(R.string.run_distance_unit));
                tvDetailStatisticNum5Unit.setText(getResources().getString(R.string.run_speed_unit));
                tvDetailStatisticNum8Unit.setText(getResources().getString(R.string.run_stride_unit));
                break;
            case 2:
                tvDetailStatisticNum0Unit.setText(getResources().getString(R.string.run_distance_unit_mile));
                tvDetailStatisticNum5Unit.setText(getResources().getString(R.string.run_speed_unit_mile));
                tvDetailStatisticNum8Unit.setText(getResources().getString(R.string.run_stride_unit_inch));
                break;
        }


        rlDetailStatisticNum1.setVisibility(View.VISIBLE);
        rlDetailStatisticNum2.setVisibility(View.VISIBLE);
        rlDetailStatisticNum3.setVisibility(View.GONE);
        rlDetailStatisticNum4.setVisibility(View.VISIBLE);
        rlDetailStatisticNum5.setVisibility(View.VISIBLE);
        rlDetailStatisticNum6.setVisibility(View.GONE);
        rlDetailStatisticNum7.setVisibility(View.VISIBLE);
        rlDetailStatisticNum8.setVisibility(View.VISIBLE);
        rlDetailStatisticNum9.setVisibility(View.GONE);
    }

    /**
     * Fills the running rows from the run fields and the shared stepFrequency and stepStride.
     * upDateRunUIParameter must have set the matching labels, since this method writes only
     * values.
     */
    private void upDateRunUIValue(int unitValue){
        DecimalFormat format = new DecimalFormat("######0.00");//保留两位小数

        // The result_speed resource is passed to showStrPace together with the pace to build the
        // pace text.
        String strResultSpeed = getResources().getString(R.string.result_speed);

        String strShowCostTime = mCalculationUtils.showTimeCount(runDuration);
        tvDetailStatisticNum1Value.setText(strShowCostTime);

        //总热量单位
        double tempCalories = (double)runCalories;
        String strCalories = format.format(tempCalories/1000);
        tvDetailStatisticNum2Value.setText(strCalories);

        String strRunSteps = "" + runSteps;
        tvDetailStatisticNum4Value.setText(strRunSteps);

        String strFrequency = "" + stepFrequency;
        tvDetailStatisticNum7Value.setText(strFrequency);

        // The default metric strings are computed here, so a unit other than 1 or 2 still shows
        // distance and pace, but it leaves row 8 unset.
        String formatDistance = format.format((double)runDistance/1000);
        String strPace = mCalculationUtils.showStrPace(strResultSpeed,runAverPace);
        switch(unitValue){
            case 1:
                formatDistance = format.format((double)runDistance/1000);
                strPace = mCalculationUtils.showStrPace(strResultSpeed, runAverPace);
                String strStride = "" + stepStride;
                tvDetailStatisticNum8Value.setText(strStride);
                break;
            case 2:
                formatDistance = format.format(runDistance*0.62137/1000);
                // Pace per kilometre divided by 0.62137 gives pace per mile, so 6.0 becomes about
                // 9.66.
                strPace = mCalculationUtils.showStrPace(strResultSpeed, runAverPace/0.62137);
                tvDetailStatisticNum8Value.setText(format.format(stepStride*0.3937008));
                break;
        }

        tvDetailStatisticNum0Value.setText(formatDistance);
        tvDetailStatisticNum5Value.setText(strPace);
    }

    /**
     * Sets up the cycling layout. The headline is average speed, and rows 1 to 3 are distance,
     * time and calories. Row 4 is labelled as top speed and given a unit, but it is hidden with
     * the rest.
     */
    private void upDateCycleUIParameter(int unitValue){
        ivDetailStatisticSceneType.setImageResource(R.mipmap.img_exercise_cycling_red);
        tvDetailStatisticNum1Name.setText(getResources().getString(R.string.run_distance_name));
        tvDetailStatisticNum2Name.setText(getResources().getString(R.string.run_timer));
        tvDetailStatisticNum2Unit.setText(getResources().getString(R.string.run_timer_unit));
        tvDetailStatisticNum3Name.setText(getResources().getString(R.string.run_calories));
        tvDetailStatisticNum3Unit.setText(getResources().getString(R.string.run_calories_unit));
        tvDetailStatisticNum4Name.setText(getResources().getString(R.string.run_speed1_fast_name));

        switch(unitValue){
            case 1:
                tvDetailStatisticNum0Unit.setText(getResources().getString(R.string.run_speed1_unit));
                tvDetailStatisticNum1Unit.setText(getResources().getString(R.string.run_distance_unit));
                tvDetailStatisticNum4Unit.setText(getResources().getString(R.string.run_speed1_unit));
                break;
            case 2:
                tvDetailStatisticNum0Unit.setText(getResources().getString(R.string.run_speed1_unit_mile));
                tvDetailStatisticNum1Unit.setText(getResources().getString(R.string.run_distance_unit_mile));
                tvDetailStatisticNum4Unit.setText(getResources().getString(R.string.run_speed1_unit_mile));
                break;
        }


        rlDetailStatisticNum1.setVisibility(View.VISIBLE);
        rlDetailStatisticNum2.setVisibility(View.VISIBLE);
        rlDetailStatisticNum3.setVisibility(View.VISIBLE);
        rlDetailStatisticNum4.setVisibility(View.GONE);
        rlDetailStatisticNum5.setVisibility(View.GONE);
        rlDetailStatisticNum6.setVisibility(View.GONE);
        rlDetailStatisticNum7.setVisibility(View.GONE);
        rlDetailStatisticNum8.setVisibility(View.GONE);
        rlDetailStatisticNum9.setVisibility(View.GONE);

    }

    /**
     * Sets the same texts as upDateCycleUIParameter, but also hides row 1, so only speed, time and
     * calories show.
     */
    private void upDateCycleNoGpsUIParameter(int unitValue){
        ivDetailStatisticSceneType.setImageResource(R.mipmap.img_exercise_cycling_red);
        tvDetailStatisticNum1Name.setText(getResources().getString(R.string.run_distance_name));
        tvDetailStatisticNum2Name.setText(getResources().getString(R.string.run_timer));
        tvDetailStatisticNum2Unit.setText(getResources().getString(R.string.run_timer_unit));
        tvDetailStatisticNum3Name.setText(getResources().getString(R.string.run_calories));
        tvDetailStatisticNum3Unit.setText(getResources().getString(R.string.run_calories_unit));
        tvDetailStatisticNum4Name.setText(getResources().getString(R.string.run_speed1_fast_name));

        switch(unitValue){
            case 1:
                tvDetailStatisticNum0Unit.setText(getResources().getString(R.string.run_speed1_unit));
                tvDetailStatisticNum1Unit.setText(getResources().getString(R.string.run_distance_unit));
                tvDetailStatisticNum4Unit.setText(getResources().getString(R.string.run_speed1_unit));
                break;
            case 2:
                tvDetailStatisticNum0Unit.setText(getResources().getString(R.string.run_speed1_unit_mile));
                tvDetailStatisticNum1Unit.setText(getResources().getString(R.string.run_distance_unit_mile));
                tvDetailStatisticNum4Unit.setText(getResources().getString(R.string.run_speed1_unit_mile));
                break;
        }


        rlDetailStatisticNum1.setVisibility(View.GONE);
        rlDetailStatisticNum2.setVisibility(View.VISIBLE);
        rlDetailStatisticNum3.setVisibility(View.VISIBLE);
        rlDetailStatisticNum4.setVisibility(View.GONE);
        rlDetailStatisticNum5.setVisibility(View.GONE);
        rlDetailStatisticNum6.setVisibility(View.GONE);
        rlDetailStatisticNum7.setVisibility(View.GONE);
        rlDetailStatisticNum8.setVisibility(View.GONE);
        rlDetailStatisticNum9.setVisibility(View.GONE);
    }

    /**
     * Fills the cycling rows from the cycle fields: average speed in the headline, distance in row
     * 1, time in row 2, calories in row 3 and top speed in row 4.
     */
    private void upDateCycleUIValue(int unitValue){
        DecimalFormat format = new DecimalFormat("######0.00");//保留两位小数

        String strShowCostTime = mCalculationUtils.showTimeCount(cycleDuration);
        tvDetailStatisticNum2Value.setText(strShowCostTime);

        double tempCycleCalories = cycleCalories;
        String tempFormatCalories = format.format(tempCycleCalories/1000);
        tvDetailStatisticNum3Value.setText(tempFormatCalories);

        // Stored speed times 3600/1000, e.g. 5 gives 18.00. If the speed is in metres per second,
        // that is kilometres per hour.
        String tempFormatMaxSpeed = format.format((cycleMaxSpeed * 3600)/1000);
        String tempFormatCycleAverSpeed = format.format((cycleAverSpeed*3600)/1000);
        String tempFormatCycleDistance = format.format((double)cycleDistance/1000);
        switch(unitValue){
            case 1:
                tempFormatCycleAverSpeed = format.format((cycleAverSpeed*3600)/1000);
                tempFormatCycleDistance = format.format((double) cycleDistance / 1000);
                tempFormatMaxSpeed = format.format((cycleMaxSpeed * 3600)/1000);
                break;
            case 2:
                // With the mile factor, 5 * 0.62137 * 3600 / 1000 = 11.18466, shown as "11.18".
                tempFormatCycleAverSpeed = format.format((cycleAverSpeed*0.62137*3600)/1000);
                tempFormatCycleDistance = format.format(cycleDistance*0.62137/1000) ;
                tempFormatMaxSpeed = format.format((cycleMaxSpeed*0.62137*3600)/1000);
                break;
        }

        tvDetailStatisticNum0Value.setText(tempFormatCycleAverSpeed);
        tvDetailStatisticNum1Value.setText(tempFormatCycleDistance);
        tvDetailStatisticNum4Value.setText(tempFormatMaxSpeed);

    }

    /**
     * startTime is multiplied by 1000 because Date takes milliseconds, so 1,500,000,000 becomes
     * 1,500,000,000,000 ms. The text is formatted with the given pattern by UtilDate.
     */
    private void upDateObtainTime(){
        String strTime= UtilDate.getStringFromDate(new Date(startTime*1000), "yyyy-MM-dd HH:mm:ss");
        ivDetailStatisticTimePoint.setText(strTime);
    }

    /**
     * Send message to UI handler to process UI, and ARG1 and ARG2 is integer value
     */
    private void sendUIMessage(int what, Object obj, int arg1, int arg2) {
        // A value of -1 means "not given", and such an argument leaves the field at 0, which
        // Message.obtain() provides for a fresh or recycled message.
        if (handlerUi != null) {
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
            // sendMessage only queues the message and returns. handleMessage runs later on the
            // handler's looper thread, which is what lets the loader threads hand their results to
            // the views.
            handlerUi.sendMessage(msg);
        } else {
            if (D) Log.e(TAG, "handler is null, can't send message");
        }
    }

    // UI handler
    @SuppressLint("HandlerLeak")
    Handler handlerUi = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs the fragment,
        // so the fragment must be built on the main thread for these view updates to run there.
        // Each case redraws the start time, then the labels, then the values, all in the current
        // unitType.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A load that ends after the screen is left has no views to fill.
            if (!isAdded()) {
                return;
            }
            // Codes other than the five listed are ignored.
            switch (msg.what) {
                case MSG_UI_INDOOR_DATA:
                    upDateObtainTime();
                    upDateIndoorUIParameter(unitType);
                    upDateIndoorUIValue(unitType);
                    break;
                case MSG_UI_RUN_DATA:
                    upDateObtainTime();
                    upDateRunUIParameter(unitType);
                    upDateRunUIValue(unitType);
                    break;
                case MSG_UI_CYCLE_DATA:
                    upDateObtainTime();
                    upDateCycleUIParameter(unitType);
                    upDateCycleUIValue(unitType);
                    break;
                // Both indoor groups share the value method; only the parameter method differs,
                // and here it hides the distance, frequency and stride rows.
                case MSG_UI_INDOOR_BALL_YOGA_DATA:
                    upDateObtainTime();
                    upDateIndoorBallYogaUIParameter(unitType);
                    upDateIndoorUIValue(unitType);
                    break;
                // Type 13 reaches this case. The cycle values are written into rows 0 to 4, but
                // rows 1 and 4 stay hidden.
                case MSG_UI_CYCLE_NO_GPS_DATA:
                    upDateObtainTime();
                    upDateCycleNoGpsUIParameter(unitType);
                    upDateCycleUIValue(unitType);
                    break;
            }
        };
    };


    @Override
    public void onClick(View view) {
        // A click only makes the tapped row focusable and gives it focus. No data or layout
        // changes.
        switch (view.getId()){
            case R.id.rlDetailStatisticNum1:
                rlDetailStatisticNum1.setFocusable(true);
                rlDetailStatisticNum1.requestFocus();
                break;
            case R.id.rlDetailStatisticNum2:
                rlDetailStatisticNum2.setFocusable(true);
                rlDetailStatisticNum2.requestFocus();
                break;
            case R.id.rlDetailStatisticNum3:
                rlDetailStatisticNum3.setFocusable(true);
                rlDetailStatisticNum3.requestFocus();
                break;
            case R.id.rlDetailStatisticNum4:
                rlDetailStatisticNum4.setFocusable(true);
                rlDetailStatisticNum4.requestFocus();
                break;
            case R.id.rlDetailStatisticNum5:
                rlDetailStatisticNum5.setFocusable(true);
                rlDetailStatisticNum5.requestFocus();
                break;
            case R.id.rlDetailStatisticNum6:
                rlDetailStatisticNum6.setFocusable(true);
                rlDetailStatisticNum6.requestFocus();
                break;
            case R.id.rlDetailStatisticNum7:
                rlDetailStatisticNum7.setFocusable(true);
                rlDetailStatisticNum7.requestFocus();
                break;
            case R.id.rlDetailStatisticNum8:
                rlDetailStatisticNum8.setFocusable(true);
                rlDetailStatisticNum8.requestFocus();
                break;
            case R.id.rlDetailStatisticNum9:
                rlDetailStatisticNum9.setFocusable(true);
                rlDetailStatisticNum9.requestFocus();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so that after destruction the manager no
        // longer calls into this fragment's unitType.
        WristbandManager.getInstance().unRegisterCallback(mWristbandManagerCallback);
    }
}
