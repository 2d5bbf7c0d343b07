/*
 * A test helper that brings the app to its main screen with the simulated band connected and
 * logged in, opens the contacts tab and waits until its cbTurnOverWrist control is enabled. sent
 * returns the value of the command the band reports for a given id and key, and fails the test if
 * none is found.
 */
package com.smile.android.wristbanddemo;

import android.app.Application;

import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Opens the main screen's device tab with the simulated band connected and logged in. */
public final class DeviceTab {
    private DeviceTab() {
    }

    public static MainActivity open(SimulatedBand band) {
        Application app = RuntimeEnvironment.getApplication();
        // The first-start flag and user id are stored before MainScreen.open, so they are in place
        // when the screen starts.
        SPWristbandConfigInfo.setFirstAppStartFlag(app, false);
        SPWristbandConfigInfo.setUserId(app, "user-7");
        final MainActivity main = MainScreen.open();
        assertTrue(band.connectAndLogin());
        main.findViewById(R.id.llContacts).performClick();
        MainScreen.idle();
        // Polls for up to 5000 ms rather than checking once, so callers get a screen whose
        // band-dependent control is ready.
        assertTrue(SimulatedBand.waitUntil(() -> main.findViewById(R.id.cbTurnOverWrist).isEnabled(), 5000));
        return main;
    }

    public static byte[] sent(SimulatedBand band, byte commandId, byte key) {
        SimulatedBand.Command command = band.awaitCommand(commandId, key);
        // The message names the id and key, so a failure shows which command was missing.
        assertNotNull("band got " + commandId + "/" + key, command);
        return command.value;
    }
}
