/*
 * Test helpers that build firmware image files. payload makes deterministic bytes, image prepends
 * a 12-byte little-endian header holding the payload's CRC16 and size, and write concatenates any
 * number of byte arrays into one file, in argument order.
 */
package com.realsil.sdk.dfu.image;

import com.realsil.sdk.core.algorithm.CRC16;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Builds image files in the 12-byte-header layout BaseBinInputStream reads. */
public class TestImages {
    public static byte[] payload(int length) {
        byte[] payload = new byte[length];
        for (int i = 0; i < length; i++) {
            // Example: the bytes run 3, 10, 17 and so on, wrapping modulo 256, so the content and
            // its CRC are the same on every run.
            payload[i] = (byte) (i * 7 + 3);
        }
        return payload;
    }

    /** Sizes are in 4-byte words for ic type 3 and lower, bytes otherwise; damaged flips the CRC. */
    public static byte[] image(int icType, int binId, int version, byte[] payload, boolean damaged) {
        int crc = CRC16.calcCrc16(payload, 0, payload.length) ^ (damaged ? 0x0101 : 0);
        // Example: a 64-byte payload with ic type 3 records size 16; integer division drops any
        // remainder below 4 bytes.
        int size = icType <= 3 ? payload.length / 4 : payload.length;
        byte[] image = new byte[12 + payload.length];
        // Layout: ic type, a zero byte, then bin id, version and CRC as 16-bit values low byte
        // first, then the 32-bit size low byte first.
        byte[] header = {(byte) icType, 0, (byte) binId, (byte) (binId >> 8), (byte) version, (byte) (version >> 8),
                (byte) crc, (byte) (crc >> 8), (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24)};
        System.arraycopy(header, 0, image, 0, 12);
        System.arraycopy(payload, 0, image, 12, payload.length);
        return image;
    }

    public static File write(File file, byte[]... parts) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (byte[] part : parts) {
                out.write(part);
            }
        }
        return file;
    }
}
