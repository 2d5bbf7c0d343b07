package com.smile.android.wristbanddemo;

import android.app.Application;
import android.os.Looper;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingPutDownThePhoneServiceTest {
    private SimulatedBand band;

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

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
        DeviceTab.open(band);
        SPWristbandConfigInfo.setControlSwitchPutDownThePhone(app, true);
        SPWristbandConfigInfo.setPutDownThePhoneInterval(app, 10);
        Robolectric.buildService(SettingPutDownThePhoneService.class).create().startCommand(0, 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(levelsSent().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(SimulatedBand.waitUntil(() -> levelsSent().size() == 1 && levelsSent().get(0) == 1, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(SimulatedBand.waitUntil(() -> levelsSent().size() == 2 && levelsSent().get(1) == 2, 5000));
    }
}
