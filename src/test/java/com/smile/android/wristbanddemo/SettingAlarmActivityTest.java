/*
 * Checks the alarm screen against a SimulatedBand. Alarms are added, edited and deleted through
 * the alarm dialog, and each change must reach the band as a full alarm-list setting. A new screen
 * must read the list back, and a ninth alarm is refused. The helpers open the screen from the main
 * activity, fill in the dialog by walking its view tree, and decode the n-th alarm command the
 * band received. The band field is set by the test and closed in tearDown, together with the
 * WristbandManager connection.
 */
package com.smile.android.wristbanddemo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerAlarmPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerAlarmsPacket;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingAlarmActivityTest {
    private SimulatedBand band;

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

    /**
     * Clicks the smart-alarm row on the main screen, builds SettingAlarmActivity from the intent
     * that click started, then drains the looper.
     */
    private SettingAlarmActivity openAlarms(MainActivity main) {
        main.findViewById(R.id.rlSmartAlarm).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingAlarmActivity alarms = Robolectric.buildActivity(SettingAlarmActivity.class, intent).setup().get();
        MainScreen.idle();
        return alarms;
    }

    /** Edits the alarm dialog that is showing: the time, the repeat days (0 = Monday), then OK or Delete. */
    private void answerDialog(int hour, int minute, int[] days, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof TimePicker) {
                ((TimePicker) view).setCurrentHour(hour);
                ((TimePicker) view).setCurrentMinute(minute);
            }
        }
        List<CheckBox> boxes = new ArrayList<>();
        for (View view : views) {
            if (view instanceof CheckBox) {
                boxes.add((CheckBox) view);
            }
        }
        // Days are toggled, not set: naming a day that is already on turns it off, which the edit
        // below relies on. Checkboxes are taken in view-tree order, index 0 being Monday.
        for (int day : days) {
            boxes.get(day).setChecked(!boxes.get(day).isChecked());
        }
        dialog.getButton(button).performClick();
        MainScreen.idle();
    }

    /**
     * A depth-first walk, parent before children, so views come out in layout order.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /** The alarm list the band got in its n-th alarm setting (from 1). */
    private List<ApplicationLayerAlarmPacket> alarmsSent(final int n) {
        final List<SimulatedBand.Command> settings = new ArrayList<>();
        // Each poll rebuilds the list from all commands the band holds, keeping only alarm
        // settings, until there are at least n. The wait gives up after 5000 ms and the test
        // fails.
        assertTrue(SimulatedBand.waitUntil(() -> {
            settings.clear();
            for (SimulatedBand.Command command : band.getReceivedCommands()) {
                if (command.commandId == ApplicationLayer.CMD_SETTING && command.key == ApplicationLayer.KEY_SETTING_ALARM) {
                    settings.add(command);
                }
            }
            return settings.size() >= n;
        }, 5000));
        ApplicationLayerAlarmsPacket packet = new ApplicationLayerAlarmsPacket();
        // Every alarm setting carries the whole list, so decoding one command gives the band's
        // full alarm set at that moment.
        packet.parseData(settings.get(n - 1).value);
        return packet.getAlarms();
    }

    @Test
    public void alarmsAddedChangedAndDeletedAreKeptByTheBandAndReadBack() {
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        MainActivity main = DeviceTab.open(band);
        SettingAlarmActivity alarms = openAlarms(main);
        DeviceTab.sent(band, ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_GET_ALARM_LIST_REQ);

        alarms.findViewById(R.id.btnAlarmAdd).performClick();
        // 07:15 on days 0 and 4, Monday and Friday.
        answerDialog(7, 15, new int[]{0, 4}, DialogInterface.BUTTON_POSITIVE);
        List<ApplicationLayerAlarmPacket> sent = alarmsSent(1);
        assertEquals(1, sent.size());
        assertEquals(7, sent.get(0).getHour());
        assertEquals(15, sent.get(0).getMinute());
        assertEquals(ApplicationLayer.REPETITION_MON | ApplicationLayer.REPETITION_FRI, sent.get(0).getDayFlags());

        alarms.findViewById(R.id.btnAlarmAdd).performClick();
        answerDialog(21, 0, new int[0], DialogInterface.BUTTON_POSITIVE);
        // The second add sends both alarms, in setting 2.
        assertEquals(2, alarmsSent(2).size());
        ListView list = alarms.findViewById(R.id.lvAlarmList);
        shadowOf(list).performItemClick(0);
        // Editing row 0 to 06:45 and toggling day 4 clears Friday and leaves Monday.
        answerDialog(6, 45, new int[]{4}, DialogInterface.BUTTON_POSITIVE);
        shadowOf(list).performItemClick(1);
        // The neutral button deletes row 1, the 21:00 alarm. Edit and delete are settings 3 and 4,
        // and setting 4 holds only the edited alarm.
        answerDialog(21, 0, new int[0], DialogInterface.BUTTON_NEUTRAL);
        sent = alarmsSent(4);
        assertEquals(1, sent.size());
        assertEquals(6, sent.get(0).getHour());
        assertEquals(ApplicationLayer.REPETITION_MON, sent.get(0).getDayFlags());

        // a new screen reads the list back from the band
        alarms.finish();
        // The new screen fills its list from the band, so the wait below allows 5000 ms for the
        // reply.
        final SettingAlarmActivity again = openAlarms(main);
        final ListView listAgain = again.findViewById(R.id.lvAlarmList);
        assertTrue(SimulatedBand.waitUntil(() -> listAgain.getAdapter().getCount() == 1, 5000));
        View row = listAgain.getAdapter().getView(0, null, listAgain);
        assertEquals("06:45", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Mon", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // the band holds eight alarms: a ninth is refused without opening the dialog
        for (int i = 2; i <= 8; i++) {
            again.findViewById(R.id.btnAlarmAdd).performClick();
            answerDialog(i, 0, new int[0], DialogInterface.BUTTON_POSITIVE);
        }
        // Seven more adds after the four earlier settings make setting 11, which holds one plus
        // seven, eight alarms.
        assertEquals(8, alarmsSent(11).size());
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.btnAlarmAdd).performClick();
        // The latest dialog is still the one from before the click, so no new dialog opened.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(again.getString(R.string.alarm_too_many), ShadowToast.getTextOfLatestToast());
    }
}
