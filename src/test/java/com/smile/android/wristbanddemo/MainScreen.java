/*
 * Shared Robolectric helpers. open turns on the Bluetooth LE feature, enables the default adapter
 * and sets tourist mode, then builds MainActivity through its full create-start-resume cycle and
 * drains the main looper.
 */
package com.smile.android.wristbanddemo;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Opens the main screen as a guest on a phone with Bluetooth LE switched on. */
public final class MainScreen {
    private MainScreen() {
    }

    public static MainActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SPWristbandConfigInfo.setTourists(app, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs every task queued on the main looper, so posted work such as fragment switches finishes
     * before a test reads views.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
