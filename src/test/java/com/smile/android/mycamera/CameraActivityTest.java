/*
 * Drives the camera screen against a simulated band. The test grants camera and storage
 * permissions, connects the band through DeviceTab and opens CameraActivity from the main screen's
 * camera entry. It checks that the app sends the band the foreground camera-control value. A photo
 * key event from the band must then produce exactly one non-empty file in the app's folder under
 * the public Pictures directory within five seconds.
 */
package com.smile.android.mycamera;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.smile.android.wristbanddemo.DeviceTab;
import com.smile.android.wristbanddemo.MainActivity;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Kept in a field so that tearDown can detach it after the test.
     */
    private SimulatedBand band;

    @After
    public void tearDown() {
        // Runs after each test, closing the manager's connection before the band is detached.
        WristbandManager.getInstance().close();
        band.detach();
    }

    @Test
    public void theBandsKeyTakesAPhotoThatIsSavedToTheGallery() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        MainActivity main = DeviceTab.open(band);
        main.findViewById(R.id.rlMyCamera).performClick();
        // The camera screen is built from the intent the click asked to start, because Robolectric
        // records the started activity rather than launching it.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertArrayEquals(new byte[]{ApplicationLayer.CAMERA_CONTROL_APP_IN_FORE},
                DeviceTab.sent(band, ApplicationLayer.CMD_CTRL, ApplicationLayer.KEY_CTRL_APP_REQ));

        band.sendToApp(ApplicationLayer.CMD_CTRL, ApplicationLayer.KEY_CTRL_PHOTO_RSP, null);
        final File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getPackageName());
        // The folder is polled for up to 5000 ms rather than checked once, because the file may
        // appear only after sendToApp returns.
        assertTrue(SimulatedBand.waitUntil(() -> album.listFiles() != null && album.listFiles().length == 1
                && album.listFiles()[0].length() > 0, 5000));
    }
}
