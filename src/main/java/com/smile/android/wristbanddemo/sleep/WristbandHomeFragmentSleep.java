/*
 * Shows the sleep totals stored under today's date in four text views. onResume and a
 * sync-finished broadcast both lead to initialUI. It loads the records from the database, has
 * WristbandCalculator sum them and writes the results out. The receiver is registered when the
 * view is created, and the view fields must be set before initialUI runs, which the receiver
 * checks.
 */
package com.smile.android.wristbanddemo.sleep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.healthTip.HealthTipsActivity;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.WristbandCalculator;

import java.util.Calendar;
import java.util.List;

/**
 * Home card of last night's sleep: total, deep and light sleep and how often the sleeper woke.
 * Reloaded from the database when shown and whenever the band's data sync ends
 * (ACTION_SYNC_DATA_OK).
 */
public class WristbandHomeFragmentSleep extends Fragment {
    private static final String TAG = "WristbandHomeFragmentSleep";
    /**
     * Turns the debug logging in this class on or off.
     */
    private static final boolean D = true;

    private TextView tvHomeSleepValue;
    private TextView tvHomeDeepSleepValue;
    private TextView tvHomeLightSleepValue;
    private TextView tvHomeAwakeTimes;
    private SyncDataReceiver mSyncDataReceiver;
    private Context mReceiverContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_sleep, container, false);
        tvHomeSleepValue = (TextView) view.findViewById(R.id.tvHomeSleepValue);
        tvHomeDeepSleepValue = (TextView) view.findViewById(R.id.tvHomeDeepSleepValue);
        tvHomeLightSleepValue = (TextView) view.findViewById(R.id.tvHomeLightSleepValue);
        tvHomeAwakeTimes = (TextView) view.findViewById(R.id.tvHomeAwakeTimes);
        ImageView ivHealthTipsSleep = (ImageView) view.findViewById(R.id.ivHealthTipsSleep);
        ivHealthTipsSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HealthTipsActivity.class);
                intent.putExtra(Constants.HEALTH_TIPS_DATA_TYPE, Constants.HEALTH_TIPS_DATA_SLEEP);
                startActivity(intent);
            }
        });
        // Registered on each view creation; the register method drops any earlier receiver first.
        registerSyncDataBroadcast();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so values synced while the card was hidden appear.
        initialUI();
    }

    private void initialUI() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to give 1–12 for the database query.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        List<SleepData> sleeps = GlobalGreenDAO.getInstance().loadSleepDataByDateSpec(year, month, day);
        SleepSubData subData = WristbandCalculator.sumOfSleepDataByDateSpecNoErrorCheckWithErrorFilter(year, month, day, sleeps);
        if (D) Log.d(TAG, "initialUI, " + subData);
        tvHomeSleepValue.setText(hourMinute(subData.getTotalSleepTime()));
        tvHomeDeepSleepValue.setText(hourMinute(subData.getDeepSleepTime()));
        tvHomeLightSleepValue.setText(hourMinute(subData.getLightSleepTime()));
        tvHomeAwakeTimes.setText(String.valueOf(subData.getAwakeTimes()));
    }

    private String hourMinute(int minutes) {
        // Splits minutes into whole hours and the rest. For example, 437 gives 7 and 17 for the
        // sleep_hour_min_value format.
        return getString(R.string.sleep_hour_min_value, minutes / 60, minutes % 60);
    }

    private void registerSyncDataBroadcast() {
        // Unregisters first so a repeated view creation does not leave two receivers both
        // refreshing the card.
        unregisterSyncDataBroadcast();
        // The receiver is bound to the application context, which is kept so unregistering uses
        // the same context it was registered with.
        mReceiverContext = getActivity().getApplicationContext();
        mSyncDataReceiver = new SyncDataReceiver();
        mReceiverContext.registerReceiver(mSyncDataReceiver, new IntentFilter("ACTION_SYNC_DATA_OK"));
    }

    public void unregisterSyncDataBroadcast() {
        // Does nothing when no receiver is held. Clearing the field makes a second call a no-op.
        if (mSyncDataReceiver != null) {
            mReceiverContext.unregisterReceiver(mSyncDataReceiver);
            mSyncDataReceiver = null;
        }
    }

    private class SyncDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (D) Log.d(TAG, "data sync ok");
            // A broadcast can arrive after the fragment is detached or before its views exist, and
            // initialUI would then fail, so it is skipped.
            if (getActivity() != null && tvHomeSleepValue != null) {
                // initialUI sets text on views, so it is handed to the activity's UI thread.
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
