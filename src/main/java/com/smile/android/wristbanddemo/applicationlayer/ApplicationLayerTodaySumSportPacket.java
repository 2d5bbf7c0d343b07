package com.smile.android.wristbanddemo.applicationlayer;

/**
 * The band's running totals for a day, sent at the end of a history sync: date (2 bytes, as in
 * ApplicationLayerSportPacket), steps, distance in metres and calories in cal (4 bytes each,
 * big-endian).
 */
public class ApplicationLayerTodaySumSportPacket {
    public static final int PACKET_LENGTH = 14;

    private int mYear;
    private int mMonth;
    private int mDay;
    private int mTotalStep;
    private int mTotalDistance;
    private int mTotalCalory;

    public boolean parseData(byte[] data) {
        if (data.length < PACKET_LENGTH) return false;
        mYear = ((data[0] >> 1) & 0x7F) + 2000;
        mMonth = ((data[0] << 3) & 0x08) | ((data[1] >> 5) & 0x07);
        mDay = data[1] & 0x1F;
        mTotalStep = readInt(data, 2);
        mTotalDistance = readInt(data, 6);
        mTotalCalory = readInt(data, 10);
        return true;
    }

    private static int readInt(byte[] data, int index) {
        return ((data[index] & 0xFF) << 24) | ((data[index + 1] & 0xFF) << 16)
                | ((data[index + 2] & 0xFF) << 8) | (data[index + 3] & 0xFF);
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public int getTotalStep() {
        return mTotalStep;
    }

    public int getTotalDistance() {
        return mTotalDistance;
    }

    public int getTotalCalory() {
        return mTotalCalory;
    }
}
