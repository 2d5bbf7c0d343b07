/*
 * Checks that the put-down-the-phone reminder service restarts its timing when a new interval is
 * picked on the device tab while it is already running. The test first lets 20 simulated minutes
 * pass under a 30-minute interval. It then picks a value in the wheel dialog, takes the service
 * start intent that the dialog produces and delivers it to the running service. It then reads the
 * simulated band's command log. No reminder may arrive before the new 10-minute mark, and after
 * that each interval brings a reminder whose level is one higher than the last.
 */
package com.smile.android.wristbanddemo;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.view.CycleWheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingPutDownThePhoneServiceTest {
    private SimulatedBand band;

    @After
    public void tearDown() {
        // The manager is closed before the simulated band is detached, and `band` must have been
        // assigned by the test for this to run.
        WristbandManager.getInstance().close();
        band.detach();
    }

    /**
     * Rebuilds the list from the band's full command log on every call, keeping only
     * put-down-the-phone control commands in the order received and taking the first value byte of
     * each as the reminder level.
     */
    private List<Byte> levelsSent() {
        List<Byte> levels = new ArrayList<>();
        for (SimulatedBand.Command command : band.getReceivedCommands()) {
            if (command.commandId == ApplicationLayer.CMD_CTRL && command.key == ApplicationLayer.KEY_CTRL_PUTDOWN_THE_PHONE) {
                levels.add(command.value[0]);
            }
        }
        return levels;
    }

    @Test
    public void aScreenLeftOnRemindsTheBandEveryIntervalAtRisingLevels() {
        Application app = RuntimeEnvironment.getApplication();
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        MainActivity main = DeviceTab.open(band);
        SPWristbandConfigInfo.setControlSwitchPutDownThePhone(app, true);
        SPWristbandConfigInfo.setPutDownThePhoneInterval(app, 30);
        ServiceController<SettingPutDownThePhoneService> service =
                Robolectric.buildService(SettingPutDownThePhoneService.class).create().startCommand(0, 1);
        // Advances the paused main-looper clock by 20 minutes, which is less than the 30-minute
        // interval just stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));

        // 10 minutes picked on the device tab while the reminder runs: the chain starts again on it
        main.findViewById(R.id.rlPutDownThePhone).performClick();
        MainScreen.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        CycleWheelView wheel = picker.findViewById(R.id.cwvWristSetValue);
        // Wheel position 0 is the 10-minute entry named in the comment above.
        wheel.setSelection(0);
        picker.findViewById(R.id.rlWristValueSure).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // Other services may have been started too, so intents are drained until one names this
        // service class; a null here means none did.
        while (started != null && !SettingPutDownThePhoneService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        // The new intent goes to the same service instance with start id 2, as a second start
        // command would.
        service.withIntent(started).startCommand(0, 2);

        // After 9 minutes the list must still be empty, so no reminder came from the old 30-minute
        // chain or early from the new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(levelsSent().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The tenth minute brings the first reminder at level 1, and another 10 minutes bring a
        // second at level 2, so the level rises by one per interval.
        assertTrue(SimulatedBand.waitUntil(() -> levelsSent().size() == 1 && levelsSent().get(0) == 1, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(SimulatedBand.waitUntil(() -> levelsSent().size() == 2 && levelsSent().get(1) == 2, 5000));
    }
}
