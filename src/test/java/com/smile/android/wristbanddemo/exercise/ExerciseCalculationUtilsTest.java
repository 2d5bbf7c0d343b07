/*
 * Feeds hand-built indoor-run packets through ExerciseCalculationUtils and checks what reaches the
 * greenDAO store. Data with no prior begin is refused, and so is a repeated begin with the same
 * code and start. A data packet's rows are summed into the stored exercise, except the row flagged
 * 4. Static singletons are reset first, so the utility and the DAO are built fresh against this
 * test's application.
 */
package com.smile.android.wristbanddemo.exercise;

import com.smile.android.wristbanddemo.applicationlayer.ExerciseIndoorRunPacket;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExerciseCalculationUtilsTest {

    /** An indoor-run packet as the band sends it: date 2024-10-15, exercise code 9, protocol 1. */
    private static ExerciseIndoorRunPacket packet(int dataType, int... items) {
        // Seven header bytes come before the items, and byte 2 stays 0. Byte 4 is the packet type;
        // byte 6 is the row count, one per 8 item bytes for 0xF5 data packets (24 items give 3
        // rows) and 1 otherwise.
        byte[] data = new byte[7 + items.length];
        data[0] = 0x31;
        data[1] = 0x4F;
        data[3] = 9;
        data[4] = (byte) dataType;
        data[5] = 1;
        data[6] = (byte) (dataType == 0xF5 ? items.length / 8 : 1);
        for (int i = 0; i < items.length; i++) {
            data[7 + i] = (byte) items[i];
        }
        ExerciseIndoorRunPacket packet = new ExerciseIndoorRunPacket();
        // The test fails right here if the parser rejects the bytes.
        assertTrue(packet.parseData(data));
        return packet;
    }

    @Test
    public void packetsOfAnUnknownOrRepeatedExerciseAreNotStoredAndPausedRowsAreNotCounted() throws Exception {
        // Clears both static singletons by reflection, so getInstance below builds new objects for
        // this run instead of keeping ones from an earlier test.
        for (Field field : new Field[]{GlobalGreenDAO.class.getDeclaredField("mInstance"),
                ExerciseCalculationUtils.class.getDeclaredField("calculationUtils")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        GlobalGreenDAO.initial(RuntimeEnvironment.getApplication());
        final GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        ExerciseCalculationUtils utils = ExerciseCalculationUtils.getInstance(RuntimeEnvironment.getApplication());

        // data of an exercise whose begin never came is dropped
        assertFalse(utils.calcIndoorRunData(packet(0xF5, 0x02, 0x58, 0, 1, 100, 80, 0x13, 0x88)));
        assertTrue(dao.loadAllExerciseStatisticData().isEmpty());

        // the band sending the same begin again (same code and start) makes no second exercise
        assertTrue(utils.calcIndoorRunData(packet(0xF1, 0x02, 0x58, 0)));
        assertFalse(utils.calcIndoorRunData(packet(0xF1, 0x02, 0x58, 0)));
        assertEquals(1, dao.loadAllExerciseStatisticData().size());

        // the row flagged 4 (end of a pause) adds neither time nor distance, steps or calories
        assertTrue(utils.calcIndoorRunData(packet(0xF5,
                0x02, 0x58, 0, 1, 100, 80, 0x13, 0x88,
                0x02, 0x5D, 0, 4, 120, 90, 0x17, 0x70,
                0x02, 0x62, 0, 0, 110, 80, 0x15, 0x7C)));
        assertTrue(utils.calcIndoorRunData(packet(0xF2, 0x02, 0x62, 0)));
        // Polls up to 5 s for a nonzero step total before reading the row, so totals written after
        // the end packet still count.
        assertTrue(SimulatedBand.waitUntil(() -> dao.loadAllExerciseStatisticData().get(0).getTotalStep() > 0, 5000));
        ExerciseStatisticData exercise = dao.loadAllExerciseStatisticData().get(0);
        assertEquals(300, exercise.getTotalDuration());
        assertEquals(160, exercise.getTotalDistance());
        assertEquals(210, exercise.getTotalStep());
        assertEquals(10500, exercise.getTotalCalories());
        // Stride is distance times 100 divided by steps, in integer division: 16000 / 210 = 76.
        assertEquals(160 * 100 / 210, exercise.getStride());
    }
}
