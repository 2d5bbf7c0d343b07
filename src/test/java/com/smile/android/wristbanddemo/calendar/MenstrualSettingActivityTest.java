/*
 * Drives the menstrual settings screen end to end against a simulated band. The days and cycle are
 * picked from list dialogs and saved to preferences, and the same values go to the band as a
 * menstrual packet. The save then starts the cycle screen, where the predicted next start date is
 * checked. Toggling that screen's remind checkbox must store the flag and send the packet again
 * with remind set. The choose helper and the waits on the main looper and on the band make each
 * step's effects visible before the next assertion.
 */
package com.smile.android.wristbanddemo.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.smile.android.wristbanddemo.DeviceTab;
import com.smile.android.wristbanddemo.MainScreen;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerMenstualPacket;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.SPUtils;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenstrualSettingActivityTest {
    private SimulatedBand band;

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

    /**
     * Opens the dialog behind a settings row, clicks list position item, confirms with the
     * positive button and drains the main looper so the choice is shown before returning. With the
     * lists used here, position 5 gives 5 days and position 30 gives a 30-day cycle.
     */
    private void choose(MenstrualSettingActivity activity, int rowId, int item) {
        activity.findViewById(rowId).performClick();
        // Takes the dialog the row click just showed, so no other dialog may open between the
        // click and this call.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSavedCycleGoesToTheBandAndItsRemindSwitchToo() {
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        DeviceTab.open(band);
        MenstrualSettingActivity setting = Robolectric.buildActivity(MenstrualSettingActivity.class).setup().get();
        choose(setting, R.id.ll_set_menstrual_days, 5);
        choose(setting, R.id.ll_set_menstrual_cycle, 30);
        // a pick left with Cancel is neither shown nor saved
        setting.findViewById(R.id.ll_set_menstrual_days).performClick();
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        // Position 9 is picked and then dropped with the neutral button, so the shown days must
        // stay at the 5 chosen earlier.
        shadowOf(cancelled.getListView()).performItemClick(9);
        cancelled.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", ((TextView) setting.findViewById(R.id.tv_menstrual_continue_days)).getText().toString());
        // Saving writes both values to preferences and sends the packet checked below.
        setting.findViewById(R.id.btn_menstrual_save).performClick();
        assertEquals(5, SPUtils.getValue(setting, Constants.MenstrualContinueDays, 0));
        assertEquals(30, SPUtils.getValue(setting, Constants.MenstrualCyclePeriod, 0));
        // Calendar.MONTH counts from 0, so 1 is added; in the expected packet the 0 before 30 and
        // 5 is remind off, since the checkbox has not been touched yet.
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);
        assertArrayEquals(new ApplicationLayerMenstualPacket(year, month, day, 0, 30, 5).getPacket(),
                DeviceTab.sent(band, ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_mentrual_rencently_date));

        // the cycle screen opens after the save: the next start is one cycle on
        Intent next = shadowOf(setting).getNextStartedActivity();
        MenstrualActivity cycle = Robolectric.buildActivity(MenstrualActivity.class, next).setup().get();
        // Adding the 30-day cycle to today gives the expected next start, formatted as yyyy-MM-dd.
        // Year, month and day were read before this shift, so the remind packet below still
        // carries today's date.
        today.add(Calendar.DAY_OF_MONTH, 30);
        assertEquals(cycle.getString(R.string.menstrual_next_date, new SimpleDateFormat("yyyy-MM-dd").format(today.getTime())),
                ((TextView) cycle.findViewById(R.id.tv_menstrual_next_date)).getText().toString());
        cycle.findViewById(R.id.cb_menstrual_remind).performClick();
        MainScreen.idle();
        assertEquals(1, SPUtils.getValue(cycle, Constants.MenstrualRemindOpen, 0));
        final byte[] remindOn = new ApplicationLayerMenstualPacket(year, month, day, 1, 30, 5).getPacket();
        // The band keeps every command it received, so the list is scanned for this key with
        // exactly the remind-on bytes, for up to 5 s. The earlier remind-off packet has the same
        // key but different bytes.
        assertTrue(SimulatedBand.waitUntil(() -> {
            for (SimulatedBand.Command command : band.getReceivedCommands()) {
                if (command.key == ApplicationLayer.KEY_mentrual_rencently_date && Arrays.equals(remindOn, command.value)) {
                    return true;
                }
            }
            return false;
        }, 5000));
    }
}
