/*
 * Exercises the firmware update screen against a simulated update target. The test selects the
 * target through a faked scanner result and picks an image either from the file chooser or from a
 * local FTP server through the toolbar menu. It then starts the upload and polls the message view
 * for the final state. setUp grants Bluetooth permissions, reports Bluetooth LE support, enables
 * the default adapter and fully sets up the activity; tearDown destroys it. The checks compare the
 * target's received image and header with the file written, and check whether the target was
 * activated.
 */
package com.smile.android.wristbanddemo.ota;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.realsil.sdk.dfu.support.view.MessageView;
import com.realsil.sdk.support.view.SettingsItem;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.simulated.LocalFtpServer;
import com.smile.android.wristbanddemo.simulated.SimulatedDfuTarget;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static com.realsil.sdk.dfu.image.TestImages.image;
import static com.realsil.sdk.dfu.image.TestImages.payload;
import static com.realsil.sdk.dfu.image.TestImages.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DfuActivityTest {
    /**
     * Holds the FTP server's document tree; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private SimulatedDfuTarget target;
    private ActivityController<DfuActivity> controller;
    private DfuActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The simulated target supplies the BluetoothDevice that pickDevice returns as the
        // scanner's result.
        target = new SimulatedDfuTarget("00:11:22:33:44:55", "Band", 5, 80);
        controller = Robolectric.buildActivity(DfuActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Target row, then the scanner screen returns the simulated band; then the file chooser returns the file. */
    private void pickDeviceAndFile(File file) {
        ShadowActivity shadowActivity = shadowOf(activity);
        pickDevice();
        activity.findViewById(R.id.view_file_path).performClick();
        Intent chooser = shadowActivity.getNextStartedActivityForResult().intent;
        shadowActivity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicking the target row starts the scanner for a result. That result is delivered by hand
     * with the simulated device as EXTRA_DEVICE, and the main looper is idled so the activity
     * handles it before the next step.
     */
    private void pickDevice() {
        ShadowActivity shadowActivity = shadowOf(activity);
        activity.findViewById(R.id.view_target_device).performClick();
        Intent scanner = shadowActivity.getNextStartedActivityForResult().intent;
        shadowActivity.receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, target.getDevice()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 30 seconds, idling the main looper between 20 ms sleeps, until the message
     * view's first child starts with prefix. It returns the last text even on timeout, so callers
     * assert on it and a failure shows the message actually reached.
     */
    private String waitForMessage(String prefix) throws InterruptedException {
        TextView message = (TextView) ((MessageView) activity.findViewById(R.id.message_view)).getChildAt(0);
        long end = System.currentTimeMillis() + 30000;
        while (!message.getText().toString().startsWith(prefix) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return message.getText().toString();
    }

    /**
     * Reads the second child of a SettingsItem as its subtitle: the file name on success, or the
     * reason a file was refused.
     */
    private static String subTitle(SettingsItem item) {
        return ((TextView) item.getChildAt(1)).getText().toString();
    }

    @Test
    public void uploadSendsImageToBandAndReportsDone() throws Exception {
        byte[] payload = payload(1000);
        File file = write(new File(app.getCacheDir(), "band_fw.bin"), image(3, 0x0300, 6, payload, false));
        pickDeviceAndFile(file);
        assertEquals("band_fw.bin", subTitle((SettingsItem) activity.findViewById(R.id.view_file_path)));

        activity.findViewById(R.id.button_upload).performClick();
        String message = waitForMessage(activity.getString(R.string.rtk_dfu_state_ota_completed));

        assertTrue(message, message.startsWith(activity.getString(R.string.rtk_dfu_state_ota_completed)));
        // The target must hold the payload alone, while its header equals the first 12 bytes of
        // the written image.
        assertArrayEquals(payload, target.getImage());
        assertArrayEquals(Arrays.copyOf(image(3, 0x0300, 6, payload, false), 12), target.getImageHeader());
        assertTrue(target.isActivated());
    }

    @Test
    public void firmwareDownloadedFromTheFtpServerIsLoadedAndUploaded() throws Exception {
        // The server is rooted at the temporary folder, and the file is placed in this nested
        // directory, which is where the screen's list finds it.
        File binDir = folder.newFolder("htdocs", "a", "smile_ftp_bin");
        byte[] payload = payload(600);
        write(new File(binDir, "band_fw.bin"), image(3, 0x0300, 6, payload, false));
        LocalFtpServer server = new LocalFtpServer(folder.getRoot(), "band", "secret");
        try {
            pickDevice();
            // the screen's menu opens the server's firmware list; the chosen file downloads
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
            // The FTP entry is found by comparing each menu title with the dfu_ftp_ota_file_list
            // string, so the test does not depend on menu order or ids.
            MenuItem ftp = null;
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                if (activity.getString(R.string.dfu_ftp_ota_file_list).equals(toolbar.getMenu().getItem(i).getTitle().toString())) {
                    ftp = toolbar.getMenu().getItem(i);
                }
            }
            toolbar.getMenu().performIdentifierAction(ftp.getItemId(), 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is told it has gained window focus, as it would on a real screen, before
            // its list is polled.
            dialog.onWindowFocusChanged(true);
            ListView list = (ListView) dialog.findViewById(R.id.lvFtpFileList);
            waitFor(() -> list.getAdapter().getCount() > 0);
            assertEquals("band_fw.bin", ((FTPFile) list.getAdapter().getItem(0)).getName());
            // Clicking the first row starts the download; the file row's subtitle switching to the
            // name marks the file as loaded.
            list.performItemClick(null, 0, 0);
            SettingsItem fileView = (SettingsItem) activity.findViewById(R.id.view_file_path);
            waitFor(() -> "band_fw.bin".equals(subTitle(fileView)));
            assertEquals("band_fw.bin", subTitle(fileView));
        } finally {
            // Stopping in finally means a failed check cannot leave the server running; the upload
            // below runs after it is gone, from the downloaded copy.
            server.stop();
        }

        activity.findViewById(R.id.button_upload).performClick();
        String message = waitForMessage(activity.getString(R.string.rtk_dfu_state_ota_completed));
        assertTrue(message, message.startsWith(activity.getString(R.string.rtk_dfu_state_ota_completed)));
        assertArrayEquals(payload, target.getImage());
    }

    /**
     * Polls condition for up to 15 seconds, like waitForMessage, without failing on timeout; the
     * assertion that follows reports the failure.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void stopDuringUploadAbortsWithoutActivating() throws Exception {
        pickDeviceAndFile(write(new File(app.getCacheDir(), "band_fw.bin"), image(3, 0x0300, 6, payload(1000), false)));
        activity.findViewById(R.id.button_upload).performClick();
        // One idle lets the upload start before stop is clicked, so the stop arrives during the
        // transfer.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button_stop).performClick();

        // The expected text is the failure toast formatted with the aborted error string.
        String failed = activity.getString(R.string.rtkbt_ota_toast_ota_failed, activity.getString(R.string.rtk_dfu_error_aborted));
        assertEquals(failed, waitForMessage(failed));
        assertFalse(target.isActivated());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_upload).getVisibility());
    }

    @Test
    public void wrongImagesAreRefused() throws Exception {
        // Setting the last image argument to true yields a file the screen rejects as damaged, and
        // upload stays disabled.
        File damaged = write(new File(app.getCacheDir(), "damaged.bin"), image(3, 0x0300, 6, payload(400), true));
        pickDeviceAndFile(damaged);
        SettingsItem fileView = (SettingsItem) activity.findViewById(R.id.view_file_path);
        assertEquals(activity.getString(R.string.rtk_dfu_image_damaged), subTitle(fileView));
        assertFalse(activity.findViewById(R.id.button_upload).isEnabled());

        // This image differs from a valid one only in its first argument, which the screen reports
        // as an IC conflict.
        File otherChip = write(new File(app.getCacheDir(), "bee2.bin"), image(5, 0x0300, 6, payload(400), false));
        // Advances the main looper two seconds, running tasks delayed within that time, before the
        // file row is clicked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.view_file_path).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(otherChip)));
        assertEquals(activity.getString(R.string.rtk_dfu_image_ic_conflict), subTitle(fileView));
        assertFalse(activity.findViewById(R.id.button_upload).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_upload).getVisibility());
    }
}
