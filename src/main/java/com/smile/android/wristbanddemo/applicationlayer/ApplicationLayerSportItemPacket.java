package com.smile.android.wristbanddemo.applicationlayer;

/**
 * One quarter hour of steps: offset (quarter of the day, 0..95), mode, active minutes, steps
 * (2 bytes), distance in metres (2 bytes) and calories in cal (3 bytes), all big-endian unsigned.
 */
public class ApplicationLayerSportItemPacket {
    public static final int ITEM_LENGTH = 10;

    private int mOffset;
    private int mMode;
    private int mActiveTime;
    private int mStepCount;
    private int mDistance;
    private int mCalory;

    public boolean parseData(byte[] data) {
        if (data.length < ITEM_LENGTH) return false;
        mOffset = data[0] & 0xFF;
        mMode = data[1] & 0xFF;
        mActiveTime = data[2] & 0xFF;
        mStepCount = ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
        mDistance = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
        mCalory = ((data[7] & 0xFF) << 16) | ((data[8] & 0xFF) << 8) | (data[9] & 0xFF);
        return true;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getMode() {
        return mMode;
    }

    public int getActiveTime() {
        return mActiveTime;
    }

    public int getStepCount() {
        return mStepCount;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getCalory() {
        return mCalory;
    }
}
