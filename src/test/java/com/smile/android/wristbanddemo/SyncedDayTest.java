/*
 * Checks that one synced day of sport, sleep and heart-rate records from the simulated band shows
 * on the home cards and in each detail screen. The records are queued on the band before the main
 * screen opens, and the step card reads "0" until the band logs in and a sync is broadcast. Each
 * detail screen is then opened fresh in its own mode and read once.
 */
package com.smile.android.wristbanddemo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncedDayTest {
    private SimulatedBand band;

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds and sets up the detail activity with the given mode in the DETAIL_MODE extra.
     */
    private static Activity detail(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("DETAIL_MODE", mode);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void aSyncedDayShowsOnTheCardsAndInTheDetailScreens() {
        Application app = RuntimeEnvironment.getApplication();
        SPWristbandConfigInfo.setFirstAppStartFlag(app, false);
        SPWristbandConfigInfo.setUserId(app, "user-42");
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, so one is added to match the band's 1-based month.
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DATE);
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DATE, -1);
        // The two records add up to the card values: 3000 + 1500 = 4500 steps, 2100 + 1050 = 3150
        // shown as "3.15 km", and 120000 + 60000 shown as "180.0 kcal".
        band.addSportRecord(y, m, d, 32, 1, 3000, 20, 120000, 2100);
        band.addSportRecord(y, m, d, 33, 1, 1500, 10, 60000, 1050);
        // light sleep from 23:00, deep from 02:00, awake at 07:00
        band.addSleepRecord(before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1, before.get(Calendar.DATE), 1380, 1);
        band.addSleepRecord(y, m, d, 120, 2);
        band.addSleepRecord(y, m, d, 420, 3);
        // Readings of 70 and 80 at 10:00 and 10:10 give a highest value of 80 and an average of
        // 75.
        band.addHrpRecord(y, m, d, 600, 70);
        band.addHrpRecord(y, m, d, 610, 80);
        SPWristbandConfigInfo.setAge(app, 65);

        final MainActivity activity = MainScreen.open();
        assertEquals("0", text(activity, R.id.tvHomeStepValue));
        assertTrue(band.connectAndLogin());
        WristbandManager.getInstance().sendSyncDataBroadcast();
        // The home cards fill in only after the sync, and waitUntil allows 10 seconds for that.
        assertTrue(SimulatedBand.waitUntil(() -> "4500".equals(text(activity, R.id.tvHomeStepValue)), 10000));
        assertEquals("3.15 km", text(activity, R.id.tvHomeDistanceValue));
        assertEquals("180.0 kcal", text(activity, R.id.tvHomeCaloriesValue));
        assertEquals("8 h 0 min", text(activity, R.id.tvHomeSleepValue));
        assertEquals("5 h 0 min", text(activity, R.id.tvHomeDeepSleepValue));
        assertEquals("1", text(activity, R.id.tvHomeAwakeTimes));

        Activity sport = detail(DetailActivity.DETAIL_MODE_SPORT);
        assertEquals("4500 steps", text(sport, R.id.tvDetailSportSteps));
        Activity sleep = detail(DetailActivity.DETAIL_MODE_SLEEP);
        assertEquals("Sleep 8 h 0 min", text(sleep, R.id.tvDetailSleepTotal));
        assertEquals("Light sleep 3 h 0 min", text(sleep, R.id.tvDetailSleepLight));
        // the heart-rate day page gets today's date from the detail screen
        Activity hrp = detail(DetailActivity.DETAIL_MODE_HRP);
        assertEquals("Today", text(hrp, R.id.tvDayDetailHeader));
        assertEquals("80 bpm", text(hrp, R.id.tvHrpHighestValue));
        assertEquals("75 bpm", text(hrp, R.id.tvDetailAverageHrp));
    }
}
