/*
 * Fragment that shows today's step total against the goal on a ring, with distance and calories,
 * all read from the database through WristbandCalculator. onResume and the sync receiver both call
 * initialUI, which loads today's records and sets every view, so the card refreshes after each
 * finished sync. The guide runs only when a callback was registered before the view is created and
 * the first-start flag is set. While the guide is shown the orientation stays locked; the tap
 * restores it and calls the callback.
 */
package com.smile.android.wristbanddemo.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.healthTip.HealthTipsActivity;
import com.smile.android.wristbanddemo.utility.CircleProcessBar;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.HighLightView;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandCalculator;

import java.util.Calendar;
import java.util.List;

/**
 * Home card of today's steps: steps against the daily goal on the ring, distance and calories.
 * Reloaded from the database when shown and whenever the band's data sync ends
 * (ACTION_SYNC_DATA_OK). On the first start it shows the first guide, and a tap on it hands
 * over to the main screen's next guide.
 */
public class WristbandHomeFragmentSport extends Fragment {
    private static final String TAG = "WristbandHomeFragmentSport";
    /**
     * Switches this class's debug logs on or off.
     */
    private static final boolean D = true;

    /**
     * Told when the user taps the highlight guide, so the host can show its next guide.
     */
    public interface OnGuideClickListener {
        void onGuideClicked();
    }

    private TextView tvHomeStepValue;
    private TextView tvHomeStepGoal;
    private TextView tvHomeDistanceValue;
    private TextView tvHomeCaloriesValue;
    private RelativeLayout rlCircleBackSport;
    private CircleProcessBar cpbSport;
    private OnGuideClickListener mGuideCallback;
    private SyncDataReceiver mSyncDataReceiver;
    /**
     * The context the receiver was registered on, kept so that unregistering uses the same one.
     */
    private Context mReceiverContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_sport, container, false);
        tvHomeStepValue = (TextView) view.findViewById(R.id.tvHomeStepValue);
        tvHomeStepGoal = (TextView) view.findViewById(R.id.tvHomeStepGoal);
        tvHomeDistanceValue = (TextView) view.findViewById(R.id.tvHomeDistanceValue);
        tvHomeCaloriesValue = (TextView) view.findViewById(R.id.tvHomeCaloriesValue);
        rlCircleBackSport = (RelativeLayout) view.findViewById(R.id.rlCircleBackSport);
        cpbSport = (CircleProcessBar) view.findViewById(R.id.cpbSport);
        ImageView ivHealthTipsSport = (ImageView) view.findViewById(R.id.ivHealthTipsSport);
        ivHealthTipsSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HealthTipsActivity.class);
                intent.putExtra(Constants.HEALTH_TIPS_DATA_TYPE, Constants.HEALTH_TIPS_DATA_SPORT);
                startActivity(intent);
            }
        });
        cpbSport.setRingColor(getResources().getColor(R.color.white));
        // Runs on every view creation; registerSyncDataBroadcast removes any earlier receiver
        // first, so repeated creation does not stack receivers.
        registerSyncDataBroadcast();
        if (mGuideCallback != null && SPWristbandConfigInfo.getFirstAppStartFlag(getActivity())) {
            // Posted to the ring's view queue, so the guide runs later on the UI thread, after the
            // view returned here has been attached.
            rlCircleBackSport.post(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes each time the card becomes visible, so a goal or unit changed on another
        // screen shows up here.
        initialUI();
    }

    /**
     * Must be called before onCreateView for the guide to appear, because the check there reads
     * this field.
     */
    public void registerGuideCallback(OnGuideClickListener callback) {
        mGuideCallback = callback;
    }

    private void showGuide() {
        if (getActivity() == null) {
            return;
        }
        // The current request is kept so the tap can restore it. The orientation stays locked
        // while the highlight is drawn over the ring's current place.
        final int orientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        new HighLightView(getActivity()).showTipForView(rlCircleBackSport,
                getString(R.string.guide_home_sport), HighLightView.SHAPE_OVAL, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().setRequestedOrientation(orientation);
                        mGuideCallback.onGuideClicked();
                    }
                });
    }

    /** Shows today's totals; a day without records shows zeros. */
    private void initialUI() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0; the query takes 1..12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        List<SportData> sports = GlobalGreenDAO.getInstance().loadSportDataByDateNotWithCalibration(year, month, day);
        SportSubData subData = WristbandCalculator.sumOfSportDataByDate(year, month, day, sports);
        // A null sum means no records today; zeros are used so every view is still set.
        if (subData == null) {
            subData = new SportSubData(0, 0, 0, 0);
        }
        if (D) Log.d(TAG, "initialUI, " + subData);
        int goal = SPWristbandConfigInfo.getTotalStep(getActivity());
        tvHomeStepValue.setText(String.valueOf(subData.getStepCount()));
        tvHomeStepGoal.setText(getString(R.string.step_goal_value, goal));
        tvHomeDistanceValue.setText(distanceText(getActivity(), subData.getDistance()));
        // Calories are stored in 1/1000 kcal, so 85400 is passed to the string as 85.4.
        tvHomeCaloriesValue.setText(getString(R.string.sport_calorie_value, subData.getCalory() / 1000f));
        // Percent of the goal: 4500 steps of 10000 gives 45, and the ring caps anything over 100.
        // A goal of 0 gives 0 instead of dividing by zero.
        cpbSport.setProgress(goal > 0 ? subData.getStepCount() * 100 / goal : 0);
    }

    /** Metres as kilometres, or as miles with the imperial unit. */
    public static String distanceText(Context context, int metres) {
        // Unit value 2 selects miles at 1609.344 m each, so 5000 m gives about 3.11. Any other
        // value gives kilometres, 5.0.
        if (SPWristbandConfigInfo.getUnitValue(context) == 2) {
            return context.getString(R.string.sport_distance_mile_value, metres / 1609.344f);
        }
        return context.getString(R.string.sport_distance_km_value, metres / 1000f);
    }

    private void registerSyncDataBroadcast() {
        unregisterSyncDataBroadcast();
        // Registered on the application context, so the receiver is not tied to the activity's
        // lifetime and stays until unregisterSyncDataBroadcast runs.
        mReceiverContext = getActivity().getApplicationContext();
        mSyncDataReceiver = new SyncDataReceiver();
        mReceiverContext.registerReceiver(mSyncDataReceiver, new IntentFilter("ACTION_SYNC_DATA_OK"));
    }

    /**
     * Does nothing when no receiver is registered; clearing the field keeps a second call from
     * unregistering again.
     */
    public void unregisterSyncDataBroadcast() {
        if (mSyncDataReceiver != null) {
            mReceiverContext.unregisterReceiver(mSyncDataReceiver);
            mSyncDataReceiver = null;
        }
    }

    private class SyncDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (D) Log.d(TAG, "data sync ok");
            // Skips the update when the fragment is detached or its views were never created,
            // since initialUI needs both.
            if (getActivity() != null && tvHomeStepValue != null) {
                // Runs initialUI on the UI thread, where the views must be changed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initialUI();
                    }
                });
            }
        }
    }
}
