/*
 * Builds the five-byte sedentary-reminder payload from values fixed at construction; each
 * getPacket call returns a new array.
 */
package com.smile.android.wristbanddemo.applicationlayer;

/**
 * Sedentary reminder: on/off (LONG_SIT_CONTROL_*), start hour, end hour, reminder cycle in
 * minutes (2 bytes, big-endian).
 */
public class ApplicationLayerSitPacket {
    private static final int SIT_LENGTH = 5;
    private boolean mEnable;
    private int mStartHour;
    private int mEndHour;
    private int mCycle;

    public ApplicationLayerSitPacket(boolean enable, int startHour, int endHour, int cycle) {
        mEnable = enable;
        mStartHour = startHour;
        mEndHour = endHour;
        mCycle = cycle;
    }

    public byte[] getPacket() {
        byte[] data = new byte[SIT_LENGTH];
        // The enable flag maps to one of the two ApplicationLayer control constants.
        data[0] = mEnable ? ApplicationLayer.LONG_SIT_CONTROL_ENABLE : ApplicationLayer.LONG_SIT_CONTROL_DISABLE;
        // Hours are masked to one byte, so an out-of-range value wraps instead of failing.
        data[1] = (byte) (mStartHour & 0xFF);
        data[2] = (byte) (mEndHour & 0xFF);
        // Cycle goes out big-endian in two bytes: 90 minutes gives 0x00 0x5A; values above 65535
        // keep only their low 16 bits.
        data[3] = (byte) ((mCycle >> 8) & 0xFF);
        data[4] = (byte) (mCycle & 0xFF);
        return data;
    }
}
