/*
 * Checks the exercise history pages of DetailActivity in exercise mode against two rows saved
 * through the DAO, one starting now and one forty days earlier. The week and month lists must each
 * hold only today's exercise, while the all list holds both. A tap on the first row of the all
 * list must start ExerciseDetailActivity with that exercise's id and type.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.smile.android.wristbanddemo.DetailActivity;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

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
public class ExerciseHistoryTest {

    @Test
    public void historyPagesListThisWeekThisMonthAndAllExercisesAndOpenTheDetail() throws Exception {
        // Clears the DAO singleton, so getInstance below does not return an instance from an
        // earlier test.
        Field instance = GlobalGreenDAO.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        SimulatedBand.initialApp(RuntimeEnvironment.getApplication());
        GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        // Times are in seconds since the epoch. 40 * 24 * 3600 is forty days back, outside any
        // current week or month.
        long now = System.currentTimeMillis() / 1000;
        dao.saveStartExerciseStatisticData(new ExerciseStatisticData(null, "user", 3, 5, 1, now - 40 * 24 * 3600,
                now - 40 * 24 * 3600 + 600, 600, 800, 600, 3000, 1.0, 1.5, 70, 0, 0, 0, new Date()));
        long today = dao.saveStartExerciseStatisticData(new ExerciseStatisticData(null, "user", 4, 2, 1, now,
                now + 600, 600, 900, 1500, 4000, 2.5, 3.0, 80, 0, 0, 0, new Date()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra(DetailActivity.EXTRAS_DETAIL_MODE, DetailActivity.DETAIL_MODE_EXERCISE);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.vpDetail)).setCurrentItem(2);

        final ListView week = activity.findViewById(R.id.lvHistoryWeekItem);
        final ListView month = activity.findViewById(R.id.lvHistoryMonthItem);
        final ListView all = activity.findViewById(R.id.lvHistroyAllItem);
        // Polls up to 5 s because the lists fill after setup; the week and month counts are read
        // only once those lists are visible.
        assertTrue(SimulatedBand.waitUntil(() -> all.getAdapter().getCount() == 2
                && week.getVisibility() == View.VISIBLE && month.getVisibility() == View.VISIBLE, 5000));
        assertEquals(1, week.getAdapter().getCount());
        assertEquals(1, month.getAdapter().getCount());
        assertEquals(today, ((ExerciseStatisticData) week.getAdapter().getItem(0)).getId().longValue());

        // Position 0 of the all list is today's row, so that list puts the newer exercise first.
        all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(today, detail.getLongExtra("ExericseBundleHistoryId", -1));
        // The type extra equals the 2 that the today row was saved with.
        assertEquals(2, detail.getIntExtra("ExericseBundleHistoryType", -1));
    }
}
