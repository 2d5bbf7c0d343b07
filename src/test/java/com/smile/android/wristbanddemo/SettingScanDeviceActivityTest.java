/*
 * Drives the full life of a bond through the UI against a simulated band. The test opens the
 * device list from the contacts tab and lets the paused clock run until the band appears in the
 * scan. It then taps the band and waits for the bond request, the ready manager and the saved
 * bonded address. Next it checks the bonded row's name and reported battery. Last, it swipes the
 * row open, removes the bond and follows the sports-data sync, the confirmation dialog, the unbind
 * command and the disconnect.
 */
package com.smile.android.wristbanddemo;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingScanDeviceActivityTest {
    private SimulatedBand band;

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

    @Test
    public void aScannedBandIsBoundShownWithItsBatteryAndUnbound() {
        Application app = RuntimeEnvironment.getApplication();
        // The first-start flag, a user id, the location and storage permissions and an enabled GPS
        // provider are all set before the main screen opens.
        SPWristbandConfigInfo.setFirstAppStartFlag(app, false);
        SPWristbandConfigInfo.setUserId(app, "user-7");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        // The reported battery of 64 is what the bonded row must later show as "64%".
        band.setBattery(64);
        MainActivity main = MainScreen.open();
        main.findViewById(R.id.llContacts).performClick();
        MainScreen.idle();
        main.findViewById(R.id.rlMyDevice).performClick();
        MainScreen.idle();
        // Tapping "my device" must start the scan activity, and its intent is reused to build that
        // activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingScanDeviceActivity.class.getName(), intent.getComponent().getClassName());

        final SettingScanDeviceActivity scan = Robolectric.buildActivity(SettingScanDeviceActivity.class, intent).setup().get();
        final ListView list = scan.findViewById(R.id.lvWristbandDevice);
        // the band advertises on the (paused) clock: let some scan time pass
        assertTrue(SimulatedBand.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return list.getAdapter().getCount() == 1;
        }, 5000));
        // Clicking the single scanned row starts bonding, which must reach the band as a bond
        // request.
        shadowOf(list).performItemClick(0);
        assertNotNull(band.awaitCommand(ApplicationLayer.CMD_BOND_REG, ApplicationLayer.KEY_BOND_REQ));
        // Bonding is complete only when the manager is ready and the band's address is stored as
        // the bonded device.
        assertTrue(SimulatedBand.waitUntil(() -> WristbandManager.getInstance().isReady()
                && SimulatedBand.ADDRESS.equals(SPWristbandConfigInfo.getBondedDevice(scan)), 10000));
        // the bonded row: the band's name, connected, with the battery level it reports
        assertTrue(SimulatedBand.waitUntil(() -> list.getChildCount() == 1
                && "SimBand".equals(((TextView) list.getChildAt(0).findViewById(R.id.tvDeviceName)).getText().toString())
                && ((TextView) list.getChildAt(0).findViewById(R.id.tvDeviceState)).getText().toString().contains("64%"), 10000));

        // remove the bond from the row's swipe menu: the band's data is synced first, then the user confirms
        View row = list.getChildAt(0);
        // The gesture starts 10 px inside the row's right edge at its vertical middle and drags
        // 600 px to the left over 30 ms, then lifts.
        float x = row.getWidth() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x - 600, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x - 600, y, 0));
        // A positive scroll offset shows that the drag moved the row and uncovered its second
        // child, the menu.
        assertTrue(row.getScrollX() > 0);
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        // The sports-data request proves that the band's data is synced before any confirmation is
        // asked.
        assertNotNull(band.awaitCommand(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_REQ));
        // (the sync's progress dialog is an AlertDialog too)
        assertTrue(SimulatedBand.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        // Confirming the non-progress dialog sends the unbind command, clears the stored bonded
        // address, disconnects the band and empties the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(band.awaitCommand(ApplicationLayer.CMD_BOND_REG, ApplicationLayer.KEY_UNBOND));
        assertNull(SPWristbandConfigInfo.getBondedDevice(scan));
        assertTrue(SimulatedBand.waitUntil(() -> !band.isConnected() && list.getAdapter().getCount() == 0, 5000));
    }
}
