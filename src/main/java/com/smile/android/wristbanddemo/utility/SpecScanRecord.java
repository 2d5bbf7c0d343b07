package com.smile.android.wristbanddemo.utility;

import java.nio.charset.Charset;

/**
 * The device name (AD type 0x09 complete or 0x08 shortened local name) found in a raw
 * advertising record.
 */
public class SpecScanRecord {
    private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;

    private final String mDeviceName;

    private SpecScanRecord(String deviceName) {
        mDeviceName = deviceName;
    }

    /**
     * Walks the length-type-value structures; a record that ends early keeps what was read.
     */
    public static SpecScanRecord parseFromBytes(byte[] scanRecord) {
        String name = null;
        int index = 0;
        while (scanRecord != null && index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            if (type == DATA_TYPE_LOCAL_NAME_COMPLETE || (type == DATA_TYPE_LOCAL_NAME_SHORT && name == null)) {
                name = new String(scanRecord, index + 2, length - 1, Charset.forName("UTF-8"));
            }
            index += length + 1;
        }
        return new SpecScanRecord(name);
    }

    public String getDeviceName() {
        return mDeviceName;
    }
}
