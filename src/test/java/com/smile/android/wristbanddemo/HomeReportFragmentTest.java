/*
 * Seeds one day of sport, sleep, heart-rate and blood-pressure records through GlobalGreenDAO,
 * opens the main screen as a guest and switches to the report tab. It then checks the values each
 * chart draws and that tapping each summary card starts DetailActivity. The records are saved
 * before the screen opens and the tab is switched, and the looper is drained before any chart is
 * read.
 */
package com.smile.android.wristbanddemo;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.utility.FunctionModuleManager;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.view.SleepChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeReportFragmentTest {

    @Test
    public void reportChartsShowTodayAndCardsOpenTheirDetail() {
        Application app = RuntimeEnvironment.getApplication();
        // With the first-start flag cleared, the main screen opens without the guide overlays that
        // MainActivityTest's first-start test taps through.
        SPWristbandConfigInfo.setFirstAppStartFlag(app, false);
        SPWristbandConfigInfo.setAge(app, 65);
        // Turning the blood-pressure module on gives the report tab its BP chart and card;
        // MainActivityTest shows the home pager with only three cards when the band reports no
        // blood pressure.
        FunctionModuleManager.setBpModule(app, FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS);
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to store the month as 1 to 12.
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DATE);
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DATE, -1);
        GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        // Offset 36 and 1200 steps are the values read back below as point 36 of the step line.
        dao.saveSportData(new SportData(null, y, m, d, 36, 1, 1200, 10, 40000, 900, new Date()));
        // The light-sleep start is stored under the previous date at minute 1380, so the night
        // crosses midnight.
        dao.saveSleepData(new SleepData(null, before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1,
                before.get(Calendar.DATE), 1380, 1, new Date()));
        dao.saveSleepData(new SleepData(null, y, m, d, 120, 2, new Date()));
        dao.saveSleepData(new SleepData(null, y, m, d, 400, 3, new Date()));
        dao.saveHrpData(new HrpData(null, y, m, d, 600, 72, 0L, new Date()));
        dao.saveHrpData(new HrpData(null, y, m, d, 610, 75, 0L, new Date()));
        dao.saveBpData(new BpData(null, y, m, d, 600, 80, 120, 0L, new Date()));

        MainActivity activity = MainScreen.open();
        activity.findViewById(R.id.llFriends).performClick();
        MainScreen.idle();

        LineChartView steps = activity.findViewById(R.id.lcvLineChartt);
        assertEquals(1200f, steps.getLineChartData().getLines().get(0).getValues().get(36).getY(), 0f);
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoDataSport).getVisibility());
        // light 23:00-02:00 and deep 02:00-06:40, in minutes from 18:00 of the day before
        List<SleepChart.SleepChartAxes> sleep = ((SleepChart) activity.findViewById(R.id.lcvLineChart)).getData();
        // The three records bound two segments. The x axis starts at 18:00 the day before, so
        // 23:00 is 1380 - 1080 = 300, and 06:40 today is 360 + 400 = 760.
        assertEquals(2, sleep.size());
        assertEquals(300f, sleep.get(0).startX, 0f);
        assertEquals(760f, sleep.get(1).endX, 0f);
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoDataSleep).getVisibility());
        List<LineDataSet> hrp = ((LineChart) activity.findViewById(R.id.hrpLineChart)).getData().getDataSets();
        // Both readings, from minutes 600 and 610, are in the first dataset; the one at minute 600
        // is expected at x index 120.
        assertEquals(2, hrp.get(0).getYVals().size());
        assertEquals(120, hrp.get(0).getYVals().get(0).getXIndex());
        List<LineDataSet> bp = ((LineChart) activity.findViewById(R.id.bpLineChart)).getData().getDataSets();
        // The BpData constructor gets 80 before 120, yet dataset 0 holds 120 and dataset 1 holds
        // 80.
        assertEquals(120f, bp.get(0).getYVals().get(0).getVal(), 0f);
        assertEquals(80f, bp.get(1).getYVals().get(0).getVal(), 0f);

        int[] cards = {R.id.SP_activity_content, R.id.SL_activity_content, R.id.HRP_activity_content, R.id.BP_activity_content};
        // The DETAIL_MODE value expected for each card, matched by index with cards.
        int[] modes = {257, 513, 1025, 2049};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees
            // only the intent of its own click.
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(modes[i], detail.getIntExtra("DETAIL_MODE", 0));
        }
    }
}
