/*
 * Decodes one four-byte heart-rate sample into unsigned fields read through the getters;
 * ApplicationLayerHrpPacket creates one per item and calls parseData on it.
 */
package com.smile.android.wristbanddemo.applicationlayer;

/**
 * One heart-rate sample: minute of the day (2 bytes, big-endian), second, beats per minute.
 */
public class ApplicationLayerHrpItemPacket {
    public static final int ITEM_LENGTH = 4;

    private int mMinutes;
    private int mSecond;
    private int mValue;

    public boolean parseData(byte[] data) {
        if (data.length < ITEM_LENGTH) return false;
        // Unsigned big-endian: bytes 0x02 0x1C give 540, which as a minute of the day is 9:00.
        mMinutes = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        mSecond = data[2] & 0xFF;
        mValue = data[3] & 0xFF;
        return true;
    }

    public int getMinutes() {
        return mMinutes;
    }

    public int getSecond() {
        return mSecond;
    }

    public int getValue() {
        return mValue;
    }
}
