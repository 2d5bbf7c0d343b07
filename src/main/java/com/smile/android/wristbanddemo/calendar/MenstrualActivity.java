package com.smile.android.wristbanddemo.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.utility.SPUtils;
import com.smile.android.wristbanddemo.utility.UtilDate;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The menstrual cycle as stored by MenstrualSettingActivity: period length, cycle length, the
 * last start date and the next expected start. The remind switch is stored as
 * MenstrualRemindOpen (1 on, 0 off) and sent to the band with the rest of the cycle; Edit opens
 * the settings again.
 */
public class MenstrualActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView tvContinueDays;
    private TextView tvCycleDays;
    private TextView tvRecentlyDate;
    private TextView tvNextDate;
    private CheckBox cbRemind;
    private Button btnEdit;
    private WristbandManager mWristbandManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menstrual);
        tvContinueDays = (TextView) findViewById(R.id.tv_menstrual_continue_days);
        tvCycleDays = (TextView) findViewById(R.id.tv_menstrual_cycle_days);
        tvRecentlyDate = (TextView) findViewById(R.id.tv_menstrual_recently_date);
        tvNextDate = (TextView) findViewById(R.id.tv_menstrual_next_date);
        cbRemind = (CheckBox) findViewById(R.id.cb_menstrual_remind);
        btnEdit = (Button) findViewById(R.id.btn_menstrual_edit);
        mWristbandManager = WristbandManager.getInstance();

        int continueDays = (int) SPUtils.getValue(this, Constants.MenstrualContinueDays, 7);
        int cycleDays = (int) SPUtils.getValue(this, Constants.MenstrualCyclePeriod, 28);
        String recentlyDate = (String) SPUtils.getValue(this, Constants.MenstrualStartDate,
                UtilDate.getCurDate("yyyy-MM-dd"));
        tvContinueDays.setText(String.valueOf(continueDays));
        tvCycleDays.setText(String.valueOf(cycleDays));
        tvRecentlyDate.setText(recentlyDate);
        tvNextDate.setText(getString(R.string.menstrual_next_date, nextStartDate(recentlyDate, cycleDays)));
        cbRemind.setChecked((int) SPUtils.getValue(this, Constants.MenstrualRemindOpen, 0) == 1);

        cbRemind.setOnCheckedChangeListener(this);
        btnEdit.setOnClickListener(this);
    }

    /**
     * The first start after the last one that is not before today, stepping by whole cycles. A
     * cycle of 0 days, or a date that can't be read, leaves the last start as it is.
     */
    private String nextStartDate(String recentlyDate, int cycleDays) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar next = Calendar.getInstance();
        try {
            next.setTime(format.parse(recentlyDate));
        } catch (ParseException e) {
            return recentlyDate;
        }
        Calendar today = UtilDate.getCalendarFromDate(UtilDate.getCurDate("yyyy-MM-dd"), "yyyy-MM-dd");
        if (cycleDays > 0) {
            do {
                next.add(Calendar.DAY_OF_MONTH, cycleDays);
            } while (next.before(today));
        }
        return format.format(next.getTime());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SPUtils.putValue(this, Constants.MenstrualRemindOpen, isChecked ? 1 : 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mWristbandManager.isConnect()) {
                    mWristbandManager.SetMenstualTime();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, MenstrualSettingActivity.class));
        finish();
    }
}
