/*
 * Checks BinFactory on a pack file built by hand from two app images. The test writes a small
 * table followed by both images to a temporary file and describes the device through
 * OtaDeviceInfo. It then checks which single image is chosen and the validation result. It also
 * checks the error raised when the image version is not newer than the device's, and the error for
 * a path without the .bin suffix.
 */
package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.realsil.sdk.dfu.image.TestImages.image;
import static com.realsil.sdk.dfu.image.TestImages.payload;
import static com.realsil.sdk.dfu.image.TestImages.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BinFactoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A pack with an app image for each bank: the device's free bank picks one, and the version rule applies. */
    @Test
    public void packFileIsParsedAndCheckedAgainstTheDevice() throws Exception {
        byte[] bank0 = image(3, 0x0300, 7, payload(64), false);
        byte[] bank1 = image(3, 0x0301, 7, payload(96), false);
        // The table is a 6-byte head followed by two 5-byte entries, so the first image starts at
        // 6 + 10 = 16.
        int offset0 = 6 + 2 * 5;
        // bank0 is 12 header bytes plus 64 payload bytes, 76 in all, so the second image starts at
        // 16 + 76 = 92.
        int offset1 = offset0 + bank0.length;
        // Each entry is one byte followed by a 32-bit offset, low byte first; both offsets are
        // below 256, so only their low byte is nonzero.
        byte[] table = {'P', 'A', 'C', 'K', 3, 2,
                1, (byte) offset0, 0, 0, 0,
                2, (byte) offset1, 0, 0, 0};
        String path = write(new File(folder.getRoot(), "pack.bin"), table, bank0, bank1).getPath();

        OtaDeviceInfo device = new OtaDeviceInfo(2);
        device.parse(new byte[]{3, 0, 0, 0, 0, 1, 32, 1});
        // Device app version 6 is below the images' version 7, so the version rule lets the image
        // through.
        device.setAppVersion(6);
        BinInfo binInfo = BinFactory.loadImageBinInfo(path, device, true);
        assertTrue(binInfo.isPackFile);
        assertEquals(2, binInfo.subFileInfos.size());
        // Both sub-files are listed but only one is kept for this device; its 96-byte size
        // identifies it as bank1.
        assertEquals(1, binInfo.supportBinInputStreams.size());
        assertEquals(2, binInfo.supportSubFileInfos.get(0).bitNumber);
        assertEquals(96, binInfo.supportBinInputStreams.get(0).getImageSize());
        assertEquals(ImageValidateManager.VALID, ImageValidateManager.check(device, binInfo));
        assertEquals(1, BinFactory.loadImageBinFile(path, -1, device, true).size());

        // Version 7 now equals the images' version, so the same load must throw.
        device.setAppVersion(7);
        try {
            BinFactory.loadImageBinInfo(path, device, true);
            fail("an image that is not newer must be refused");
        } catch (DfuException e) {
            assertEquals(0x116, e.getErrorNumber());
        }
        try {
            // The .img path was never written; only the error number from the suffix check is
            // expected here.
            BinFactory.loadImageBinInfo(path.replace(".bin", ".img"), device, false);
            fail("a file without the bin suffix must be refused");
        } catch (DfuException e) {
            assertEquals(4099, e.getErrorNumber());
        }
    }
}
