/*
 * Packs one alarm into the band's 5-byte form and reads it back. The constructor keeps the year as
 * an offset from 2000. getPacket shifts the fields into bytes 0 to 3, most significant first, with
 * the day flags as byte 4, and parseData masks them back out. getYear adds the 2000 back. Each
 * value must fit its field width, because nothing is range-checked.
 */
package com.smile.android.wristbanddemo.applicationlayer;

/**
 * One alarm in 5 bytes: the date and time packed as in the memorandum header (year since 2000
 * 6 bits, month 4, day 5, hour 5, minute 6), the alarm id in 3 bits, then the repeat days
 * (REPETITION_* flags) in the last byte.
 */
public class ApplicationLayerAlarmPacket {
    public static final int ALARM_LENGTH = 5;

    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mId;
    private byte mDayFlags;

    public ApplicationLayerAlarmPacket() {
    }

    /**
     * The year is stored minus 2000, so only years 2000 to 2063 fit the 6-bit field.
     */
    public ApplicationLayerAlarmPacket(int year, int month, int day, int hour, int minute, int id, byte dayFlags) {
        mYear = year - 2000;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mId = id;
        mDayFlags = dayFlags;
    }

    public byte[] getPacket() {
        byte[] data = new byte[ALARM_LENGTH];
        // Layout, high bit first: byte0 is year(6) and the top 2 month bits; byte1 is the low 2
        // month bits, day(5) and the top hour bit; byte2 is the low 4 hour bits and the top 4
        // minute bits; byte3 is the low 2 minute bits, id(3) and three zero bits. Hour 13, minute
        // 30 gives byte2 0xD7 and byte3 starting with bits 10.
        data[0] = (byte) ((mYear << 2 & 0xFF) | (mMonth >> 2));
        data[1] = (byte) ((mMonth << 6 & 0xFF) | (mDay << 1) | (mHour >> 4));
        data[2] = (byte) ((mHour << 4 & 0xFF) | (mMinute >> 2));
        data[3] = (byte) ((mMinute << 6 & 0xFF) | (mId << 3));
        data[4] = mDayFlags;
        return data;
    }

    public void parseData(byte[] data) {
        // Bytes are signed, so each shift is masked to drop the copied sign bits; byte3 0x80 is
        // -128, >>6 gives -2, and &0x03 gives 2, the minute's low bits.
        mYear = (data[0] >> 2) & 0x3F;
        mMonth = ((data[0] << 2) & 0x0C) | ((data[1] >> 6) & 0x03);
        mDay = (data[1] >> 1) & 0x1F;
        mHour = ((data[1] << 4) & 0x10) | ((data[2] >> 4) & 0x0F);
        mMinute = ((data[2] << 2) & 0x3C) | ((data[3] >> 6) & 0x03);
        mId = (data[3] >> 3) & 0x07;
        mDayFlags = data[4];
    }

    public int getYear() {
        return mYear + 2000;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getId() {
        return mId;
    }

    public byte getDayFlags() {
        return mDayFlags;
    }
}
