/*
 * Parses one 4-byte blood pressure record: a big-endian minute count in the first two bytes, then
 * the low and then the high value as unsigned bytes.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

/**
 * 血压单个item实体
 */


public class ApplicationLayerBpItemPacket {
    private final String TAG = "ApplicationLayerBpItemPacket";
    private int mMinutes;//分钟 对应 1-2byte
    public static final int ITEM_LENGTH = 4;//item长度 单位byte
    private int mLowValue;//血压低值 对应 3byte
    private int mHighValue;//血压高值 对应 4byte

    public boolean parseData(byte[] payload) {
        // Shorter input returns false and leaves the previous values unchanged; bytes beyond the
        // fourth are ignored.
        if (payload.length < ITEM_LENGTH) {
            return false;
        }

        //将前两个byte位 以 分钟 表示
        int payload_index = 0;
        int temp1 = 0;
        // Big-endian combine; e.g. bytes 0x01, 0x2C give 256 + 44 = 300 minutes.
        temp1 = (payload[payload_index] << 8) | (payload[payload_index + 1] & 0xff);
        // The first byte is sign-extended when its top bit is set, e.g. 0x80 shifted gives
        // 0xFFFF8000; masking keeps 0x8000, which is 32768.
        temp1 &= 0xffff;
        mMinutes = temp1;
        payload_index += 2;

        // Masking with 0xff reads the byte as 0 to 255, so 0xC8 gives 200 rather than -56.
        mLowValue = payload[payload_index] & 0xff;
        payload_index++;

        mHighValue = payload[payload_index] & 0xff;

        Log.e(TAG, "mLowValue = " + mLowValue + ",mHighValue = " + mHighValue);

        return true;
    }

    public int getMinutes() {
        return mMinutes;
    }

    public void setMinutes(int minutes) {
        mMinutes = minutes;
    }

    public int getLowValue() {
        return mLowValue;
    }

    public int getHighValue() {
        return mHighValue;
    }
}
