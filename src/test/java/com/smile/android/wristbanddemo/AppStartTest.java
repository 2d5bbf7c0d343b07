/*
 * Walks the app from its launcher entry to the main screen under Robolectric with native graphics,
 * storing a PNG of each screen. It first enables Bluetooth LE and the adapter and stores a phone
 * identifier, then finds the single launcher activity through the package manager. Each later
 * screen comes from the intent the previous one started; open builds it and save draws it to a
 * file.
 */
package com.smile.android.wristbanddemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app as a person does: the manifest's launcher, its 3 s splash, the login screen, guest mode
 * and the main screen. Each screen is saved as a picture in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Draws the window's whole view tree at a fixed 720 by 1280 so that every picture has the same
     * size; measure and layout must run first, or the views have no size to draw into.
     */
    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; mkdirs does nothing harmful when the folder already
        // exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // The activity class is loaded by the name the intent carries, so any screen an intent
        // names can be opened; setup takes it through its start-up lifecycle.
        Class<?> screen = Class.forName(intent.getComponent().getClassName());
        return (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void launcherLeadsThroughLoginToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SPWristbandConfigInfo.setPhoneState(app, "356938035643809");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher activity must be declared, or the test cannot tell where the app
        // starts.
        assertEquals(1, launchers.size());
        launch.setClassName(app, launchers.get(0).activityInfo.name);
        Activity splash = open(launch);
        save(splash, "1-splash");

        // Advancing the main looper's clock by 3 s runs the splash's delayed work without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = open(next);
        save(login, "2-login");

        login.findViewById(R.id.btnTouristsLogin).performClick();
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = open(next);
        // Running the posted work first lets the main screen settle before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        save(main, "3-main");
        // Each tab is clicked in turn and saved under its resource entry name, for example
        // 4-tab-llExercise.
        for (int tab : new int[]{R.id.llExercise, R.id.llFriends, R.id.llContacts, R.id.llSettings}) {
            main.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            save(main, "4-tab-" + main.getResources().getResourceEntryName(tab));
        }
    }
}
