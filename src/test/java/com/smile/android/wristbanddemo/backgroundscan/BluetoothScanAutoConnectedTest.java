/*
 * Checks the launch path when the app already has a bonded band. The first-start flag is cleared
 * and the simulated band's address is stored as bonded, then opening the main screen must lead to
 * a login request reaching the band. The test then waits until the manager is ready and the
 * auto-connect singleton has left login. Last, it polls the app database until the login
 * diagnostics table holds a firmware version above zero.
 */
package com.smile.android.wristbanddemo.backgroundscan;

import android.database.Cursor;

import com.smile.android.wristbanddemo.MainScreen;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScanAutoConnectedTest {
    private SimulatedBand band;

    @After
    public void tearDown() {
        // Runs after each test: the shared manager singleton is closed first, then the simulated
        // band made in the test is detached.
        WristbandManager.getInstance().close();
        band.detach();
    }

    @Test
    public void mainScreenFindsTheBondedBandAndLogsIn() {
        // Both preferences are set before the screen opens, so its launch already sees a later
        // start with this address stored as bonded; the band is attached under the same address.
        SPWristbandConfigInfo.setFirstAppStartFlag(RuntimeEnvironment.getApplication(), false);
        SPWristbandConfigInfo.setBondedDevice(RuntimeEnvironment.getApplication(), SimulatedBand.ADDRESS);
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);

        MainScreen.open();

        assertNotNull(band.awaitCommand(ApplicationLayer.CMD_BOND_REG, ApplicationLayer.KEY_LOGIN_REQ));
        assertTrue(SimulatedBand.waitUntil(() -> WristbandManager.getInstance().isReady()
                && !BluetoothScanAutoConnected.getInstance().isInLogin(), 10000));
        // the login diagnostics record: the band's firmware version, kept in the database
        assertTrue(SimulatedBand.waitUntil(() -> {
            // The database is opened by name and polled for up to 10 s. An empty table, or a
            // version of 0, keeps the wait going.
            try (Cursor record = RuntimeEnvironment.getApplication().openOrCreateDatabase("wristband-db", 0, null)
                    .rawQuery("SELECT TARGET_APP_VERSION FROM LOGIN_DEBUG_DATA", null)) {
                return record.moveToFirst() && record.getInt(0) > 0;
            }
        }, 10000));
    }
}
