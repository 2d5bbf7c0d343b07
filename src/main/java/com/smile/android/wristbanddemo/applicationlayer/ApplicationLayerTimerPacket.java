package com.smile.android.wristbanddemo.applicationlayer;

/**
 * Date and time for the band clock, packed like the memorandum header: year since 2000 6 bits,
 * month 4, day 5, hour 5, minute 6, second 6, in 4 bytes.
 */
public class ApplicationLayerTimerPacket {
    private static final int TIMER_HEADER_LENGTH = 4;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;

    public ApplicationLayerTimerPacket(int year, int month, int day, int hour, int minute, int second) {
        mYear = year - 2000;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mSecond = second;
    }

    public byte[] getPacket() {
        byte[] data = new byte[TIMER_HEADER_LENGTH];
        data[0] = (byte) ((mYear << 2 & 0xFF) | (mMonth >> 2));
        data[1] = (byte) ((mMonth << 6 & 0xFF) | (mDay << 1) | (mHour >> 4));
        data[2] = (byte) ((mHour << 4 & 0xFF) | (mMinute >> 2));
        data[3] = (byte) ((mMinute << 6 & 0xFF) | mSecond);
        return data;
    }
}
