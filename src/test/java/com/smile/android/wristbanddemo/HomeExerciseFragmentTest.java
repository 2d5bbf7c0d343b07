/*
 * Tests HomeExerciseFragment, hosted in a bare FragmentActivity. setUp clears the GlobalGreenDAO
 * and ExerciseCalculationUtils singletons and connects a SimulatedBand. The first test queues
 * indoor-run packets on the band, syncs, and checks the listed row's figures and the saved
 * heart-rate totals. It then checks that the list is rebuilt in miles after a unit change and that
 * a row opens its detail. The second test saves 150 records and checks that the list shows 100,
 * then all 150 once the end is reached.
 */
package com.smile.android.wristbanddemo;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.exercise.ExerciseCalculationUtils;
import com.smile.android.wristbanddemo.exercise.ExerciseDetailActivity;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeExerciseFragmentTest {
    private SimulatedBand band;

    @Before
    public void setUp() throws Exception {
        // the database and the exercise calculator are process singletons: open them on this test's app
        reset(GlobalGreenDAO.class, "mInstance");
        reset(ExerciseCalculationUtils.class, "calculationUtils");
        SimulatedBand.initialApp(RuntimeEnvironment.getApplication());
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        assertTrue(band.connectAndLogin());
    }

    @After
    public void tearDown() {
        band.detach();
    }

    /**
     * Sets the named static field to null by reflection; passing null as the object works only
     * because the field is static.
     */
    static void reset(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** One indoor-run packet of the given data type: date 2024-10-15, exercise code 7, protocol 1. */
    private static byte[] indoorRun(int dataType, int... items) {
        // The packet is seven header bytes followed by the items; byte 2 stays 0.
        byte[] packet = new byte[7 + items.length];
        packet[0] = 0x31;
        packet[1] = 0x4F;
        packet[3] = 7;
        packet[4] = (byte) dataType;
        packet[5] = 1;
        // The row count byte is items/8 for 0xF5 and items/5 for 0xF4, and 1 otherwise: the 24
        // sport-info items below give 3, and the 15 heart-rate items give 3.
        packet[6] = (byte) (dataType == 0xF5 ? items.length / 8 : dataType == 0xF4 ? items.length / 5 : 1);
        for (int i = 0; i < items.length; i++) {
            // Each int is cut to a byte, so 150 is stored as -106 and only reads back as 150 when
            // taken as unsigned.
            packet[7 + i] = (byte) items[i];
        }
        return packet;
    }

    @Test
    public void exerciseFromTheBandIsListedAfterSyncAndAgainAfterUnitChange() {
        // 10:00 start, three sport-info rows five minutes apart (steps, metres, calories),
        // heart rates 120, 135 and 150 (one byte each, unsigned), 10:10 end
        byte key = ApplicationLayer.KEY_EXERCISE_DATA_INDOOR_RUN;
        band.addExercisePacket(key, indoorRun(0xF1, 0x02, 0x58, 0));
        band.addExercisePacket(key, indoorRun(0xF5,
                0x02, 0x58, 0, 1, 100, 80, 0x13, 0x88,
                0x02, 0x5D, 0, 0, 120, 90, 0x17, 0x70,
                0x02, 0x62, 0, 0, 110, 80, 0x15, 0x7C));
        band.addExercisePacket(key, indoorRun(0xF4, 0x02, 0x58, 0, 0, 120, 0x02, 0x5D, 0, 0, 135, 0x02, 0x62, 0, 0, 150));
        band.addExercisePacket(key, indoorRun(0xF2, 0x02, 0x62, 0));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HomeExerciseFragment()).commitNow();
        final ListView list = activity.findViewById(R.id.lvExerciseAll);
        // Before any sync the empty-list panel shows.
        assertTrue(SimulatedBand.waitUntil(() -> activity.findViewById(R.id.rlExerciseNull).getVisibility() == View.VISIBLE, 5000));

        WristbandManager.getInstance().sendSyncDataBroadcast();
        // After the sync the list has exactly one exercise row.
        assertTrue(SimulatedBand.waitUntil(() -> list.getAdapter().getCount() == 1, 10000));
        // the end totals are stored on a thread of their own (calcEndData), which may finish after the list
        // was built: the next sync lists them
        assertTrue(SimulatedBand.waitUntil(() -> GlobalGreenDAO.getInstance().loadAllExerciseStatisticData()
                .get(0).getTotalDistance() > 0, 5000));
        WristbandManager.getInstance().sendSyncDataBroadcast();
        // Syncs again and polls until the row shows 0.25 km, since the totals may not be ready on
        // the first pass.
        assertTrue(SimulatedBand.waitUntil(() -> "0.25".equals(text(list.getAdapter().getView(0, null, list),
                R.id.tvDistanceValue)), 10000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("0.25", text(row, R.id.tvDistanceValue));
        assertEquals("km", text(row, R.id.tvDistanceUtil));
        // The ten-minute duration is the 10:00 start to the 10:10 end.
        assertEquals("00:10:00", text(row, R.id.tvDurationValue));
        assertEquals("16.50", text(row, R.id.tvCalorieValue));
        assertEquals("330", text(row, R.id.tvStepValue));
        assertEquals(View.GONE, activity.findViewById(R.id.rlExerciseNull).getVisibility());
        assertEquals(150, GlobalGreenDAO.getInstance().loadAllExerciseStatisticData().get(0).getMaxHrp());
        // The average heart rate is (120 + 135 + 150) / 3 = 405 / 3 = 135, and the maximum is 150.
        assertEquals(135, GlobalGreenDAO.getInstance().loadAllExerciseStatisticData().get(0).getAverHrp());

        // the distance unit is switched on the band: the list is built again in miles
        SPWristbandConfigInfo.setUnitValue(activity, 2);
        WristbandManager.getInstance().setUnitSystem(2);
        assertTrue(SimulatedBand.waitUntil(() -> list.getAdapter().getCount() == 1
                && "mi".equals(text(list.getAdapter().getView(0, null, list), R.id.tvDistanceUtil)), 5000));
        // 0.25 km is about 0.155 mi, which shows as 0.16.
        assertEquals("0.16", text(list.getAdapter().getView(0, null, list), R.id.tvDistanceValue));

        // a row opens the exercise's detail
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries exercise type 1 and the saved record's id under
        // "ExericseBundleHistoryId".
        assertEquals(1, detail.getIntExtra("exercise_type", -1));
        assertEquals(GlobalGreenDAO.getInstance().loadAllExerciseStatisticData().get(0).getId().longValue(),
                detail.getLongExtra("ExericseBundleHistoryId", -1));
    }

    @Test
    public void scrollingToTheEndOfTheFirstHundredListsTheRestBelowThem() {
        // Start time in seconds; the 150 records are one hour (3600 s) apart and each lasts 600 s.
        long start = 1530006000L;
        for (int i = 0; i < 150; i++) {
            GlobalGreenDAO.getInstance().saveStartExerciseStatisticData(new ExerciseStatisticData(null, "user", i, 2, 1,
                    start + i * 3600, start + i * 3600 + 600, 600, 800, 600, 3000, 1.0, 1.5, 70, 0, 0, 0, new Date()));
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeExerciseFragment fragment = new HomeExerciseFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final ListView list = activity.findViewById(R.id.lvExerciseAll);
        // Only the first 100 records are listed at first.
        assertTrue(SimulatedBand.waitUntil(() -> list.getAdapter().getCount() == 100, 5000));

        // Reports a view at its end (first 0, 100 visible, 100 in all), and then the idle scroll
        // state, which together make the fragment load the rest.
        fragment.onScroll(list, 0, 100, 100);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(SimulatedBand.waitUntil(() -> list.getAdapter().getCount() == 150, 5000));
        // Item 0 holds the latest start, record 149, so the list is ordered newest first.
        assertEquals(start + 149 * 3600, ((ExerciseStatisticData) list.getAdapter().getItem(0)).getStartTime());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
