package com.smile.android.wristbanddemo.utility;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.simulated.LocalFtpServer;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtaFtpDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void listsServerFolderAndDownloadsTheChosenFile() throws Exception {
        File binDir = new File(folder.getRoot(), "htdocs/a/smile_ftp_bin");
        binDir.mkdirs();
        byte[] firmware = "firmware image bytes".getBytes("UTF-8");
        Files.write(new File(binDir, "band_fw.bin").toPath(), firmware);
        LocalFtpServer server = new LocalFtpServer(folder.getRoot(), "band", "secret");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final String[] downloaded = new String[1];
            OtaFtpDialog dialog = OtaFtpDialog.createDialog(activity, 0, path -> downloaded[0] = path);
            dialog.show();
            dialog.onWindowFocusChanged(true);
            final ListView list = (ListView) dialog.findViewById(R.id.lvFtpFileList);
            waitFor(() -> list.getAdapter().getCount() > 0);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("band_fw.bin", ((FTPFile) list.getAdapter().getItem(0)).getName());

            list.performItemClick(null, 0, 0);
            waitFor(() -> downloaded[0] != null);
            assertArrayEquals(firmware, Files.readAllBytes(new File(downloaded[0]).toPath()));
        } finally {
            server.stop();
        }
    }
}
