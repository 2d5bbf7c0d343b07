package com.smile.android.wristbanddemo.utility;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.sleep.SleepSubData;
import com.smile.android.wristbanddemo.sport.SportSubData;

import java.util.List;

/**
 * Sums a day's band records into the figures the screens show, and writes records out for the
 * log.
 */
public class WristbandCalculator {

    /**
     * The totals of the given day's records, or null when none of them is of that day.
     */
    public static SportSubData sumOfSportDataByDate(int year, int month, int day, List<SportData> sports) {
        int steps = 0;
        int distance = 0;
        int calory = 0;
        int activeTime = 0;
        boolean found = false;
        for (SportData data : sports) {
            if (data.getYear() != year || data.getMonth() != month || data.getDay() != day) {
                continue;
            }
            found = true;
            steps += data.getStepCount();
            distance += data.getDistance();
            calory += data.getCalory();
            activeTime += Math.max(0, data.getActiveTime());
        }
        return found ? new SportSubData(steps, distance, calory, activeTime) : null;
    }

    /**
     * The sleep of the night that ends on the given day, from that night's records (the day
     * before from 18:00 on, the day itself before 18:00, in time order; see
     * GlobalGreenDAO.loadSleepDataByDateSpec). Each record starts a mode that lasts until the next
     * record; records of an unknown mode are left out. The last mode has no end and is not
     * counted.
     */
    public static SleepSubData sumOfSleepDataByDateSpecNoErrorCheckWithErrorFilter(int year, int month, int day,
                                                                                   List<SleepData> sleeps) {
        int deep = 0;
        int light = 0;
        int awake = 0;
        SleepData last = null;
        for (SleepData data : sleeps) {
            if (data.getMode() < ApplicationLayer.SLEEP_MODE_START_SLEEP
                    || data.getMode() > ApplicationLayer.SLEEP_MODE_START_WAKE) {
                continue;
            }
            if (last != null) {
                int length = minuteOfNight(year, month, day, data) - minuteOfNight(year, month, day, last);
                if (last.getMode() == ApplicationLayer.SLEEP_MODE_START_DEEP_SLEEP) {
                    deep += length;
                } else if (last.getMode() == ApplicationLayer.SLEEP_MODE_START_SLEEP) {
                    light += length;
                }
            }
            if (data.getMode() == ApplicationLayer.SLEEP_MODE_START_WAKE) {
                awake++;
            }
            last = data;
        }
        return new SleepSubData(deep, light, awake);
    }

    /**
     * Minutes from 18:00 of the day before the given day: a record of the day itself is 360
     * minutes past midnight later, one of the day before 1080 minutes earlier.
     */
    public static int minuteOfNight(int year, int month, int day, SleepData data) {
        if (data.getYear() == year && data.getMonth() == month && data.getDay() == day) {
            return data.getMinutes() + 6 * 60;
        }
        return data.getMinutes() - 18 * 60;
    }

    public static String toDetailString(SportData data) {
        return "SportData{" + data.getYear() + "-" + data.getMonth() + "-" + data.getDay()
                + ", offset=" + data.getOffset() + ", mode=" + data.getMode() + ", steps=" + data.getStepCount()
                + ", activeTime=" + data.getActiveTime() + ", calory=" + data.getCalory()
                + ", distance=" + data.getDistance() + "}";
    }

    public static String toDetailString(SleepData data) {
        return "SleepData{" + data.getYear() + "-" + data.getMonth() + "-" + data.getDay()
                + ", minutes=" + data.getMinutes() + ", mode=" + data.getMode() + "}";
    }

    public static String toDetailString(HrpData data) {
        return "HrpData{" + data.getYear() + "-" + data.getMonth() + "-" + data.getDay()
                + ", minutes=" + data.getMinutes() + ", value=" + data.getValue() + "}";
    }

    public static String toDetailString(BpData data) {
        return "BpData{" + data.getYear() + "-" + data.getMonth() + "-" + data.getDay()
                + ", minutes=" + data.getMinutes() + ", high=" + data.getHighValue()
                + ", low=" + data.getLowValue() + "}";
    }
}
