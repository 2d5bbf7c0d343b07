/*
 * Builds sleep chart bars from a day's records in one pass. The constructor fixes the date and the
 * list. The setters pick the colors. The build method pairs each kept record with the one kept
 * before it.
 */
package com.smile.android.wristbanddemo.sleep;

import android.graphics.Color;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.utility.WristbandCalculator;
import com.smile.android.wristbanddemo.view.SleepChart;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a night's sleep records into the bars of view.SleepChart: one bar per mode, from its
 * record to the next, x in minutes from 18:00 of the day before, height by mode (deep 9,
 * light 7, awake 4). Records of an unknown mode are left out.
 */
public class SleepLineUiManagerSpec {
    public static final int Y_AWAKE = 4;
    public static final int Y_LIGHT = 7;
    public static final int Y_DEEP = 9;

    private final int mYear;
    private final int mMonth;
    private final int mDay;
    private final List<SleepData> mSleepData;
    /**
     * Colors are read only while bars are built, so the setters must run before the build method
     * to take effect.
     */
    private int mColorDeep = Color.BLUE;
    private int mColorLight = Color.CYAN;
    private int mColorAwake = Color.YELLOW;

    public SleepLineUiManagerSpec(int year, int month, int day, List<SleepData> sleepData) {
        mYear = year;
        mMonth = month;
        mDay = day;
        mSleepData = sleepData;
    }

    public void setSleepModeDisplayColorDeep(int color) {
        mColorDeep = color;
    }

    public void setSleepModeDisplayColorLight(int color) {
        mColorLight = color;
    }

    public void setSleepModeDisplayColorAwake(int color) {
        mColorAwake = color;
    }

    public List<SleepChart.SleepChartAxes> getSpecialSleepNewUIDataNoErrorCheckWithErrorFilter() {
        List<SleepChart.SleepChartAxes> bars = new ArrayList<>();
        SleepData last = null;
        for (SleepData data : mSleepData) {
            // A record with a mode outside the START_SLEEP..START_WAKE range is skipped and never
            // becomes last, so the open bar runs on to the next kept record.
            if (data.getMode() < ApplicationLayer.SLEEP_MODE_START_SLEEP
                    || data.getMode() > ApplicationLayer.SLEEP_MODE_START_WAKE) {
                continue;
            }
            // The first kept record only opens a bar. With fewer than two kept records the result
            // is empty.
            if (last != null) {
                float startX = WristbandCalculator.minuteOfNight(mYear, mMonth, mDay, last);
                float endX = WristbandCalculator.minuteOfNight(mYear, mMonth, mDay, data);
                // Height and color come from the earlier record's mode, and the current record
                // gives only the end. Any other in-range mode, start-wake included, draws as
                // awake. Example: light at minute 120, deep at 200, wake at 500 gives bars 120–200
                // at light height and 200–500 at deep height.
                if (last.getMode() == ApplicationLayer.SLEEP_MODE_START_DEEP_SLEEP) {
                    bars.add(new SleepChart.SleepChartAxes(startX, endX, Y_DEEP, mColorDeep));
                } else if (last.getMode() == ApplicationLayer.SLEEP_MODE_START_SLEEP) {
                    bars.add(new SleepChart.SleepChartAxes(startX, endX, Y_LIGHT, mColorLight));
                } else {
                    bars.add(new SleepChart.SleepChartAxes(startX, endX, Y_AWAKE, mColorAwake));
                }
            }
            last = data;
        }
        return bars;
    }
}
