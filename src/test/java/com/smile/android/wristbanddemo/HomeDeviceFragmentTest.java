/*
 * Drives the device tab of MainActivity against a SimulatedBand. Each switch or row is clicked,
 * and the payload the band received for that command and key is read back through DeviceTab.sent.
 * One test checks that every setting arrives with the chosen value. One checks that blank or
 * too-long band names are refused. The last checks that a long-sit window ending before it starts
 * is refused. It also checks that the long-sit page and the tab drop their WristbandManager
 * callbacks when they go away. pick and countCommands serve that long-sit test.
 */
package com.smile.android.wristbanddemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerNoDisturbPacket;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.view.CycleWheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeDeviceFragmentTest {
    /**
     * Both fields are set by openDeviceTab; every test calls it first, because tearDown detaches
     * band.
     */
    private SimulatedBand band;
    private MainActivity main;

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

    private void openDeviceTab() {
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        main = DeviceTab.open(band);
    }

    /**
     * Returns the payload of the command the band received with this command id and key.
     */
    private byte[] sent(byte commandId, byte key) {
        return DeviceTab.sent(band, commandId, key);
    }

    /**
     * Clicks a row, runs the looper so its wheel dialog shows, moves the latest dialog's wheel to
     * a position and confirms. The position is an index, not always the value: on the cycle-time
     * wheel, index 60 gives 90 minutes.
     */
    private void pick(Activity activity, int rowId, int index) {
        activity.findViewById(rowId).performClick();
        MainScreen.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((CycleWheelView) picker.findViewById(R.id.cwvWristSetValue)).setSelection(index);
        picker.findViewById(R.id.rlWristValueSure).performClick();
        MainScreen.idle();
    }

    @Test
    public void eachSettingReachesTheBandWithTheChosenValue() {
        openDeviceTab();
        Application app = RuntimeEnvironment.getApplication();
        main.findViewById(R.id.cbTurnOverWrist).performClick();
        // One click turns the turn-over-wrist switch on, and the payload is the single enable
        // byte.
        assertArrayEquals(new byte[]{ApplicationLayer.TURN_OVER_WRIST_CONTROL_ENABLE},
                sent(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_TURN_OVER_WRIST_SET));
        main.findViewById(R.id.cbSmartLostSwitch).performClick();
        assertArrayEquals(new byte[]{1}, sent(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_LOST_MODE));
        main.findViewById(R.id.cbBackgroundHrp).performClick();
        assertEquals(ApplicationLayer.HRP_CONTINUE_REQ_MODE_ENABLE,
                sent(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_HRP_CONTINUE_SET)[0]);
        main.findViewById(R.id.cbBackgroundBp).performClick();
        assertEquals(ApplicationLayer.BP_CONTINUE_REQ_MODE_ENABLE,
                sent(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_BP_CONTINUE_SET)[0]);
        // the long-sit switch sends the stored window: 09:00 to 18:00, every 60 minutes
        main.findViewById(R.id.cbLongSitSwitch).performClick();
        assertArrayEquals(new byte[]{ApplicationLayer.LONG_SIT_CONTROL_ENABLE, 9, 18, 0, 60},
                sent(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_SIT_TOOLONG_NOTIFY));
        // A single click on each of these rows switches it, to 12-hour time and to inches.
        main.findViewById(R.id.rlWristBandTimeFormat).performClick();
        assertArrayEquals(new byte[]{ApplicationLayer.WRISTBAND_TIME_FORMAT_12},
                sent(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_WRISTBAND_TIME_FORMAT_SET));
        main.findViewById(R.id.rlUnit).performClick();
        assertArrayEquals(new byte[]{ApplicationLayer.PARAM_UNIT_INCH}, sent(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_UNIT));
        main.findViewById(R.id.rlFindBand).performClick();
        // The find-band row makes the band's alert level reach 2 within five seconds.
        assertTrue(SimulatedBand.waitUntil(() -> band.getAlertLevel() == 2, 5000));

        // do not disturb: 22:30 to 07:00 every day, picked in the two-step dialog
        main.findViewById(R.id.rlNoDisturb).performClick();
        MainScreen.idle();
        Dialog noDisturb = ShadowDialog.getLatestDialog();
        TimePicker start = noDisturb.findViewById(R.id.tpSetNoDisturbTimeStart);
        start.setCurrentHour(22);
        start.setCurrentMinute(30);
        // The first Sure moves the same dialog from the start picker to the end picker; the second
        // Sure, after the repeat box is ticked, sends the packet.
        noDisturb.findViewById(R.id.tvSetNoDisturbSure).performClick();
        TimePicker end = noDisturb.findViewById(R.id.tpSetNoDisturbTimeEnd);
        end.setCurrentHour(7);
        end.setCurrentMinute(0);
        noDisturb.findViewById(R.id.cbSetNoDisturbRepetition).performClick();
        noDisturb.findViewById(R.id.tvSetNoDisturbSure).performClick();
        // The expected payload is built with ApplicationLayerNoDisturbPacket from the same times:
        // on, repeating, 22:30 to 07:00.
        assertArrayEquals(new ApplicationLayerNoDisturbPacket(true, true, 22, 30, 7, 0).getPacket(),
                sent(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_NO_DISTURB_SET));
        // The window is also kept as a string in "HH:mm--HH:mm" form.
        assertEquals("22:30--07:00", SPWristbandConfigInfo.getNoDisturbTime(app));

        // phone-side switches: find phone is only stored, put-down-the-phone starts its service
        main.findViewById(R.id.cbFindPhone).performClick();
        assertTrue(SPWristbandConfigInfo.getControlSwitchFindPhone(app));
        main.findViewById(R.id.cbPutDownThePhone).performClick();
        // startedServices drains the queue, so this looks at every service started so far.
        assertTrue(startedServices(app).contains(SettingPutDownThePhoneService.class.getName()));
        main.findViewById(R.id.rlMapEngine).performClick();
        // One click switches the stored map engine to the MAP_ENGINE_VALUE_BAIDU constant.
        assertEquals(SPWristbandConfigInfo.MAP_ENGINE_VALUE_BAIDU, SPWristbandConfigInfo.getMapEngineValue(app));
    }

    @Test
    public void renameSendsTheNewNameAndRefusesAnEmptyOrTooLongOne() {
        openDeviceTab();
        // blank, and 21 bytes (the band takes 20): refused, the band keeps its name
        for (String name : new String[]{"   ", "ABCDEFGHIJKLMNOPQRSTU", "Runner"}) {
            main.findViewById(R.id.rlRenameBand).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The name field is found as the first EditText in a depth-first search of the
            // dialog's view tree.
            findEditText((ViewGroup) dialog.getWindow().getDecorView()).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            MainScreen.idle();
            // The result of waitUntil is ignored. A refused name waits only 300 ms, since the band
            // should not change, while "Runner" waits up to five seconds.
            SimulatedBand.waitUntil(() -> name.equals(band.getName()), name.equals("Runner") ? 5000 : 300);
            // A refused name leaves the band's name as "SimBand"; only "Runner" is applied.
            assertEquals(name.equals("Runner") ? "Runner" : "SimBand", band.getName());
        }
    }

    @Test
    public void aLongSitWindowIsSentOnlyWhenItEndsAfterItStarts() {
        openDeviceTab();
        main.findViewById(R.id.rlLongSit).performClick();
        // The long-sit row starts SettingLongSitActivity, which is built from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingLongSitActivity> sitScreen = Robolectric.buildActivity(SettingLongSitActivity.class, intent).setup();
        SettingLongSitActivity sit = sitScreen.get();
        // Start 10 and end 8 make an end before the start, so saving shows the not-reasonable
        // toast and the stored end stays 18.
        pick(sit, R.id.rlStartTime, 10);
        pick(sit, R.id.rlEndTime, 8);
        sit.findViewById(R.id.tvLongSitSave).performClick();
        assertEquals(sit.getString(R.string.long_sit_set_time_not_reasonable), ShadowToast.getTextOfLatestToast());
        assertEquals(18, SPWristbandConfigInfo.getLongSitEndTime(sit));

        // End 20 is now after start 10, and cycle index 60 is 90 minutes, matching the payload 10,
        // 20, 0, 90.
        pick(sit, R.id.rlEndTime, 20);
        pick(sit, R.id.rlCycleTime, 90 - 30);
        sit.findViewById(R.id.tvLongSitSave).performClick();
        assertArrayEquals(new byte[]{ApplicationLayer.LONG_SIT_CONTROL_ENABLE, 10, 20, 0, 90},
                sent(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_SIT_TOOLONG_NOTIFY));
        assertEquals(20, SPWristbandConfigInfo.getLongSitEndTime(sit));
        // This test never clicks the long-sit switch, so a count of one proves the refused save
        // sent nothing.
        assertEquals(1, countCommands(ApplicationLayer.KEY_SETTING_SIT_TOOLONG_NOTIFY));

        // leaving the page, and then the tab, takes their callbacks off the band's manager
        sitScreen.pause().stop().destroy();
        // Destroying the page must have unregistered its callback from the WristbandManager.
        assertFalse(WristbandManager.getInstance().isCallbackRegisted(sit.mWristbandManagerCallback));
        HomeDeviceFragment tab = (HomeDeviceFragment) main.getSupportFragmentManager().findFragmentByTag("HomeDeviceFragment");
        // commitNow removes the fragment at once, so its teardown has run before the check below.
        main.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        assertFalse(WristbandManager.getInstance().isCallbackRegisted(tab.mWristbandManagerCallback));
    }

    /**
     * Counts every CMD_SETTING command with the given key that the band has received.
     */
    private int countCommands(byte key) {
        int count = 0;
        for (SimulatedBand.Command command : band.getReceivedCommands()) {
            if (command.key == key && command.commandId == ApplicationLayer.CMD_SETTING) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each getNextStartedService call removes one intent, so this empties the queue and a later
     * call sees only newer starts.
     */
    private static java.util.List<String> startedServices(Application app) {
        java.util.List<String> names = new java.util.ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Searches depth-first in child order and returns the first EditText, or null if the tree has
     * none.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) {
                return (EditText) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
