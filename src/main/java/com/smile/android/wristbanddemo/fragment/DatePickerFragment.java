/*
 * Shows the system date picker opened at today's date and, when a date is set, only logs the
 * chosen year, month and day.
 */
package com.smile.android.wristbanddemo.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择控件，使用系统默认的 DatePicker 样式
 */

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 获取当前日期做为以下内容的默认值.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, matching what DatePickerDialog expects, so January is
        // passed as 0.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        // 设置默认年月日
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month received here is also zero-based, so picking March logs month 2.
        Log.d("OnDateSet", "select\u00a0year" + ":" + year + ";" + "month" + ":" + month + ";" + "day" + ":" + day);

    }
}
