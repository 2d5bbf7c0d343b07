/*
 * Plain JUnit checks of WristbandCalculator and SleepLineUiManagerSpec over one night of sleep
 * records and one day of sport records. Each segment runs from a record to the next valid one,
 * mode-7 rows are dropped, and the last open segment adds nothing.
 */
package com.smile.android.wristbanddemo.utility;

import android.graphics.Color;

import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.sleep.SleepLineUiManagerSpec;
import com.smile.android.wristbanddemo.sleep.SleepSubData;
import com.smile.android.wristbanddemo.view.SleepChart;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class WristbandCalculatorTest {

    @Test
    public void nightIsSummedAcrossMidnightWithoutUnknownModesOrTheOpenEnd() {
        // 23:00 light, 01:00 deep, 02:30 a bad record, 03:00 light, 06:00 awake, 06:10 light (no end)
        List<SleepData> night = Arrays.asList(
                new SleepData(null, 2018, 5, 27, 1380, 1, new Date()),
                new SleepData(null, 2018, 5, 28, 60, 2, new Date()),
                new SleepData(null, 2018, 5, 28, 150, 7, new Date()),
                new SleepData(null, 2018, 5, 28, 180, 1, new Date()),
                new SleepData(null, 2018, 5, 28, 360, 3, new Date()),
                new SleepData(null, 2018, 5, 28, 370, 1, new Date()));
        // Deep runs 01:00 to 03:00 because the 02:30 row is dropped, giving 120. Light is
        // 23:00-01:00 plus 03:00-06:00, giving 300. Awake 06:00-06:10 counts once and is not part
        // of the 420 total.
        SleepSubData sum = WristbandCalculator.sumOfSleepDataByDateSpecNoErrorCheckWithErrorFilter(2018, 5, 28, night);
        assertEquals(120, sum.getDeepSleepTime());
        assertEquals(120 + 180, sum.getLightSleepTime());
        assertEquals(420, sum.getTotalSleepTime());
        assertEquals(1, sum.getAwakeTimes());

        // the chart bars: minutes from 18:00 the day before, height by mode
        SleepLineUiManagerSpec uiManager = new SleepLineUiManagerSpec(2018, 5, 28, night);
        uiManager.setSleepModeDisplayColorDeep(Color.BLUE);
        List<SleepChart.SleepChartAxes> bars = uiManager.getSpecialSleepNewUIDataNoErrorCheckWithErrorFilter();
        // Four bars: light, deep, light and awake; the open light segment from 06:10 gets none.
        assertEquals(4, bars.size());
        // 23:00 is 300 minutes after 18:00 the day before.
        assertEquals(300f, bars.get(0).startX, 0f);
        assertEquals(7f, bars.get(0).Y, 0f);
        assertEquals(420f, bars.get(1).startX, 0f);
        // The deep bar covers 01:00 to 03:00, that is 420 to 540.
        assertEquals(540f, bars.get(1).endX, 0f);
        assertEquals(9f, bars.get(1).Y, 0f);
        assertEquals(Color.BLUE, bars.get(1).color);
        // Bar heights by mode: light 7, deep 9, awake 4.
        assertEquals(4f, bars.get(3).Y, 0f);
    }

    @Test
    public void sportDayWithoutRecordsHasNoTotals() {
        List<SportData> sports = Arrays.asList(
                new SportData(null, 2018, 5, 28, 4, 1, 100, 5, 2000, 60, new Date()),
                new SportData(null, 2018, 5, 28, 40, 1, 500, 10, 3000, 300, new Date()));
        // 100 + 500 steps.
        assertEquals(600, WristbandCalculator.sumOfSportDataByDate(2018, 5, 28, sports).getStepCount());
        // 60 + 300 distance.
        assertEquals(360, WristbandCalculator.sumOfSportDataByDate(2018, 5, 28, sports).getDistance());
        // A day with no records gives null, not a zero total.
        assertNull(WristbandCalculator.sumOfSportDataByDate(2018, 5, 29, sports));
    }
}
