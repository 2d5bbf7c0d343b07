/*
 * Runs GlobalGreenDAO against a new database per test, with initial called before getInstance. Day
 * queries return only that day's rows in minute order, and the sport query also drops the adjust
 * row. Sleep queries use a window from 18:00 the day before to 18:00 on the asked day. Exercise
 * sessions are unique per exercise code, are updated in place at the end, and load by month or by
 * offset and count, latest first. Also covers heart-rate rows saved after a Date, one memo per
 * slot and bulk deletes.
 */
package com.smile.android.wristbanddemo.utility;

import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.MemorandumData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlobalGreenDAOTest {
    private GlobalGreenDAO dao;

    @Before
    public void setUp() {
        // each test has a new application, and with it a new database
        GlobalGreenDAO.initial(RuntimeEnvironment.getApplication());
        dao = GlobalGreenDAO.getInstance();
    }

    @Test
    public void dayQueriesReturnOnlyThatDayInTimeOrder() {
        // HrpData rows are saved out of minute order, with a day-29 row mixed in.
        dao.saveHrpData(new HrpData(null, 2018, 5, 28, 600, 80, 0L, new Date()));
        dao.saveHrpData(new HrpData(null, 2018, 5, 29, 10, 70, 0L, new Date()));
        dao.saveHrpData(new HrpData(null, 2018, 5, 28, 30, 60, 0L, new Date()));
        List<Integer> values = new ArrayList<>();
        for (HrpData data : dao.loadHrpDataByDate(2018, 5, 28)) values.add(data.getValue());
        // Minute 30 (value 60) comes before minute 600 (value 80); the day-29 row is left out.
        assertEquals("[60, 80]", values.toString());

        // the adjust row (mode and active time -1) is left out
        dao.saveSportData(new SportData(null, 2018, 5, 28, 40, 1, 500, 10, 20, 300, new Date()));
        dao.saveSportData(new SportData(null, 2018, 5, 28, 56, -1, 300000, -1, 1000, 1000, new Date()));
        dao.saveSportData(new SportData(null, 2018, 5, 28, 4, 1, 100, 5, 5, 60, new Date()));
        List<Integer> offsets = new ArrayList<>();
        for (SportData data : dao.loadSportDataByDateNotWithCalibration(2018, 5, 28)) offsets.add(data.getOffset());
        // The remaining rows come back by offset, 4 before 40.
        assertEquals("[4, 40]", offsets.toString());

        // the night ending on the 28th: the 27th from 18:00, the 28th before 18:00 (across a month end too)
        dao.saveSleepData(new SleepData(null, 2018, 5, 28, 416, 3, new Date()));
        dao.saveSleepData(new SleepData(null, 2018, 5, 28, 1100, 1, new Date()));
        dao.saveSleepData(new SleepData(null, 2018, 5, 27, 1380, 1, new Date()));
        dao.saveSleepData(new SleepData(null, 2018, 5, 27, 1000, 2, new Date()));
        dao.saveSleepData(new SleepData(null, 2018, 5, 31, 1300, 1, new Date()));
        List<String> sleeps = new ArrayList<>();
        for (SleepData data : dao.loadSleepDataByDateSpec(2018, 5, 28)) sleeps.add(data.getDay() + "/" + data.getMinutes());
        // 27th at 1380 (23:00) and 28th at 416 (06:56) fall in the window; 28th at 1100 (18:20)
        // and 27th at 1000 (16:40) fall outside it.
        assertEquals("[27/1380, 28/416]", sleeps.toString());
        // 31 May at 1300 (21:40) belongs to the night ending 1 June, across the month end.
        assertEquals(1, dao.loadSleepDataByDateSpec(2018, 6, 1).size());
    }

    @Test
    public void exerciseSessionsStartOnceAndLoadByMonthAndPage() {
        long june = UtilDate.getSpecialTimestampsByDate(2018, 6, 30, 23, 0, 0);
        long july = UtilDate.getSpecialTimestampsByDate(2018, 7, 1, 8, 0, 0);
        long id = dao.saveStartExerciseStatisticData(session(5, june));
        // A second start for an exercise code already stored returns -2 instead of a new id.
        assertEquals(-2, dao.saveStartExerciseStatisticData(session(5, june)));
        dao.saveStartExerciseStatisticData(session(6, july));
        assertEquals(id, dao.getExerciseStatisticDataIdByExerciseCode(5));
        // -1 marks an exercise code with no session.
        assertEquals(-1, dao.getExerciseStatisticDataIdByExerciseCode(7));

        // the end totals go over the same row
        ExerciseStatisticData started = dao.loadExerciseStatisticDataById(id);
        started.setTotalStep(1234);
        dao.saveEndExerciseStatisticData(started);
        // Still two rows: the end save updated the started row rather than adding one.
        assertEquals(2, dao.loadAllExerciseStatisticData().size());
        assertEquals(1234, dao.loadExerciseStatisticDataById(id).getTotalStep());

        // 23:00 on 30 June counts in June, and 08:00 on 1 July in July.
        assertEquals(5, dao.loadExerciseStatisticDataByDate(2018, 6).get(0).getExerciseCode());
        assertEquals(1, dao.loadExerciseStatisticDataByDate(2018, 7).size());
        // pages run from the latest start
        assertEquals(6, dao.loadExerciseStatisticDataAccordPagination(0, 1).get(0).getExerciseCode());
        assertEquals(5, dao.loadExerciseStatisticDataAccordPagination(1, 100).get(0).getExerciseCode());
        assertEquals(0, dao.loadExerciseStatisticDataAccordPagination(2, 100).size());
    }

    @Test
    public void uploadSinceDateMemoSlotsAndDeleteAll() throws Exception {
        dao.saveHrpData(new HrpData(null, 2018, 5, 28, 30, 60, 0L, new Date()));
        // The 5 ms sleeps keep the two save Dates strictly apart from lastSync.
        Thread.sleep(5);
        Date lastSync = new Date();
        Thread.sleep(5);
        dao.saveHrpData(new HrpData(null, 2018, 5, 28, 31, 61, 0L, new Date()));
        // Only the row whose Date is after lastSync is returned.
        assertEquals(1, dao.loadHrpDataByDate(lastSync).size());
        assertEquals(61, dao.loadHrpDataByDate(lastSync).get(0).getValue());

        // one memo per slot: saving slot 1 again replaces it
        assertTrue(dao.saveMemorandumData(new MemorandumData(null, 100L, 1, true, "a")) != -1);
        dao.saveMemorandumData(new MemorandumData(null, 200L, 1, false, "b"));
        assertEquals(1, dao.loadAllMemorandumData().size());
        assertEquals("b", dao.loadAllMemorandumData().get(0).getContent());

        dao.deleteAllHrpData();
        dao.deleteAllExerciseStatisticData();
        assertEquals(0, dao.loadAllHrpData().size());
        // No row exists for the id after the delete, so null comes back.
        assertNull(dao.loadExerciseStatisticDataById(1));
    }

    /**
     * Builds a session for one user with the same time in both time fields and the remaining
     * totals zeroed.
     */
    private static ExerciseStatisticData session(int exerciseCode, long startTime) {
        return new ExerciseStatisticData(null, "user", exerciseCode, 2, 1, startTime, startTime, 0, 0, 0, 0,
                0.0, 0.0, 0, 0, 0, 0, new Date());
    }
}
