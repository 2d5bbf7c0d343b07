/*
 * Lets the user set a period length, a cycle length and the most recent start date, and sends them
 * to a connected wristband. onCreate binds the views and hands every tap to onClick; initData then
 * fills the three labels from stored preferences. Each picker dialog edits only the matching field
 * and label, and nothing is persisted until Save. Save writes all three values through SPUtils,
 * asks WristbandManager on a background thread to push the settings if a device is connected, then
 * opens MenstrualActivity and closes this screen.
 */
package com.smile.android.wristbanddemo.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.utility.SPUtils;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A single onClick serves the three setting rows and the Save button, switching on the view id.
 */
public class MenstrualSettingActivity extends Activity  implements View.OnClickListener{

    private Context mContext;
    //经期天数
    private LinearLayout llSetContinueDays;
    private TextView continueDays;
    /**
     * Used when nothing is stored yet. It is both the value and the checked row in the picker,
     * because row i reads "i", so 7 selects row "7".
     */
    private int continueCheckedItem = 7;
    //周期天数
    private LinearLayout llSetCycleDays;
    private TextView cycleDays;
    /**
     * Same dual role as continueCheckedItem; 28 selects row "28" in the 0–45 cycle picker.
     */
    private int cycleCheckedItem = 28;
    //最近一次
    private LinearLayout llSetRecentlyDate;
    private TextView recentlyDate;
    /**
     * Overwritten in initData by the stored start date, or by today's date when none is stored, so
     * this initial string is never shown.
     */
    private String recentlyDateValue = "2019-07-09";

    private Button mSave;
    private WristbandManager mWristbandManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menstrual_setting);
        mContext = this;

        llSetContinueDays= (LinearLayout) findViewById(R.id.ll_set_menstrual_days);
        continueDays = (TextView) findViewById(R.id.tv_menstrual_continue_days);

        llSetCycleDays= (LinearLayout) findViewById(R.id.ll_set_menstrual_cycle);
        cycleDays = (TextView) findViewById(R.id.tv_menstrual_cycle_days);

        llSetRecentlyDate= (LinearLayout) findViewById(R.id.ll_set_menstrual_date);
        recentlyDate = (TextView) findViewById(R.id.tv_menstrual_recently_date);

        mSave = (Button) findViewById(R.id.btn_menstrual_save);

        llSetContinueDays.setOnClickListener(this);
        llSetCycleDays.setOnClickListener(this);
        llSetRecentlyDate.setOnClickListener(this);

        mSave.setOnClickListener(this);

        // Must run after the views are bound, since it writes into the three labels.
        initData();
    }

    private void initData(){
        // The field's current value is passed as the fallback, so an empty store yields 7 here and
        // 28 for the cycle; the cast needs the stored value to be an Integer.
        continueCheckedItem = (int) SPUtils.getValue(mContext, Constants.MenstrualContinueDays,continueCheckedItem);
        continueDays.setText(String.valueOf(continueCheckedItem));

        cycleCheckedItem = (int) SPUtils.getValue(mContext, Constants.MenstrualCyclePeriod,cycleCheckedItem);
        cycleDays.setText(String.valueOf(cycleCheckedItem));

        // Today's date, formatted as yyyy-MM-dd, is the fallback when no start date has been
        // saved.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        String datetime = simpleDate.format(Calendar.getInstance().getTime());
        recentlyDateValue = (String) SPUtils.getValue(mContext, Constants.MenstrualStartDate,datetime);
        recentlyDate.setText(recentlyDateValue);

        mWristbandManager = WristbandManager.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menstrual_save:{
                // The toast comes before the writes and shows whether or not a wristband is
                // connected; the values are always saved locally.
                toast(getResources().getString(R.string.save_success));
                SPUtils.putValue(mContext, Constants.MenstrualContinueDays,continueCheckedItem);
                SPUtils.putValue(mContext, Constants.MenstrualCyclePeriod,cycleCheckedItem);
                SPUtils.putValue(mContext, Constants.MenstrualStartDate,recentlyDateValue);

                // The connection check and the device call run off the UI thread, so the activity
                // goes on to open MenstrualActivity and finish without waiting.
                new Thread(() -> {
                    if (mWristbandManager.isConnect()){
                        mWristbandManager.SetMenstualTime();
                    }
                }).start();

                startActivity(new Intent(MenstrualSettingActivity.this, MenstrualActivity.class));
                // Finishing removes this screen from the back stack, so Back from
                // MenstrualActivity does not return here.
                finish();

            }
            break;
            case R.id.ll_set_menstrual_days:{
                AlertDialog.Builder menstrualDialogBuilder = new AlertDialog.Builder(mContext);
                menstrualDialogBuilder.setTitle(R.string.menstrual_choice_continue_days);

                // Each entry's index equals its number, so the tapped index is stored directly as
                // the day count; choices run from 0 to 12.
                final String[] pmDialogItems = {"0","1","2", "3", "4", "5", "6", "7", "8","9","10","11","12"};
                // Each tap is held until Sure, which stores it in continueCheckedItem and copies it
                // to the label.
                final int[] pendingContinue = {continueCheckedItem};
                menstrualDialogBuilder.setSingleChoiceItems(pmDialogItems, continueCheckedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int item) {
                        pendingContinue[0] = item;
                    }
                });
                menstrualDialogBuilder.setNeutralButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                menstrualDialogBuilder.setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        continueCheckedItem = pendingContinue[0];
                        // Reading the label from the array gives the same text as
                        // String.valueOf(continueCheckedItem).
                        continueDays.setText(pmDialogItems[continueCheckedItem]);
                        dialog.cancel();
                    }
                });

                menstrualDialogBuilder.create().show();
            }
            break;
            case R.id.ll_set_menstrual_cycle:{
                AlertDialog.Builder menstrualDialogBuilder = new AlertDialog.Builder(mContext);
                menstrualDialogBuilder.setTitle(R.string.menstrual_choice_cycle_days);

                // Index equals value here too, covering cycles of 0 to 45 days.
                final String[] pmDialogItems = {"0","1","2", "3", "4", "5", "6", "7", "8","9",
                        "10","11","12","13","14","15","16","17","18","19",
                        "20","21","22","23","24","25","26","27","28","29",
                        "30","31","32","33","34","35","36","37","38","39",
                        "40","41","42","43","44","45"};
                // Holds the tapped row until Sure, so Cancel leaves cycleCheckedItem and the label
                // unchanged.
                final int[] pendingCycle = {cycleCheckedItem};
                menstrualDialogBuilder.setSingleChoiceItems(pmDialogItems, cycleCheckedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int item) {
                        pendingCycle[0] = item;
                    }
                });
                menstrualDialogBuilder.setNeutralButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                menstrualDialogBuilder.setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cycleCheckedItem = pendingCycle[0];
                        cycleDays.setText(pmDialogItems[cycleCheckedItem]);
                        dialog.cancel();
                    }
                });

                menstrualDialogBuilder.create().show();
            }
            break;
            case R.id.ll_set_menstrual_date: {
                AlertDialog.Builder menstrualDialogBuilder = new AlertDialog.Builder(mContext);
                menstrualDialogBuilder.setTitle(R.string.menstrual_choice_recently_date);

                CalendarView calendarView = new CalendarView(this);
                // Moves the calendar to the current start date; if the string fails to parse, the
                // view keeps its own starting date while pendingDate still holds the old string.
                try {

                    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
                    Date sDate= simpleDate.parse(recentlyDateValue);
                    Calendar aCalendar = Calendar.getInstance();
                    aCalendar.setTime(sDate);
                    calendarView.setDate(aCalendar.getTime().getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Starts as the current value, so pressing Sure without tapping a day keeps the
                // old date.
                final String[] pendingDate = {recentlyDateValue};
                calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                    @Override
                    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonthy) {
                        // CalendarView months are zero-based, hence the +1. Month 6 and day 9 give
                        // "<year>-7-9", with no zero padding, which is the text saved and later
                        // parsed again.
                        pendingDate[0] = year + "-" + (month + 1) + "-" + dayOfMonthy;
                    }
                });

                menstrualDialogBuilder.setView(calendarView);
                menstrualDialogBuilder.setNeutralButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                menstrualDialogBuilder.setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        recentlyDateValue = pendingDate[0];
                        recentlyDate.setText(recentlyDateValue);
                        dialog.cancel();
                    }
                });

                menstrualDialogBuilder.create().show();
            }
            break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home/up item closes the screen and reports the event as handled by
            // returning true.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void toast(String content){
        Toast.makeText(MenstrualSettingActivity.this,content,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
