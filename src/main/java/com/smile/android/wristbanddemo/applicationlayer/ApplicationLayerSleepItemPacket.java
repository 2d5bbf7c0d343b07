/*
 * Decodes a 4-byte sleep record: a big-endian 16-bit minute count from bytes 0 and 1, and a 4-bit
 * mode from byte 3. Byte 2 is ignored, and shorter input returns false.
 */
package com.smile.android.wristbanddemo.applicationlayer;

public class ApplicationLayerSleepItemPacket {

    public final static int SLEEP_ITEM_LENGTH = 4;

    private int mMinutes;
    private int mMode;

    public boolean parseData(byte[] data) {
        if (data.length < 4) return false;
        mMinutes = ((data[0] << 8) | (data[1] & 0xff)) & 0xffff;
        mMode = data[3] & 0xf;
        return true;
    }

    public int getMinutes() {
        return mMinutes;
    }

    public int getMode() {
        return mMode;
    }

}
