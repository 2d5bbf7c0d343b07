/*
 * Packs a start date and four values into a 4-byte bit field: year as offset from 2000 (6 bits),
 * month 4, day 5, isOpen 5, mCycleDay 6, mContinueDay 6. Inputs are shifted without masking, so
 * each must fit its width.
 */
package com.smile.android.wristbanddemo.applicationlayer;

public class ApplicationLayerMenstualPacket {
    private static final int TIMER_HEADER_LENGTH = 4;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mIsOpen;
    private int mContinueDay;
    private int mCycleDay;

    /**
     * The argument order puts cycleDay before continueDay.
     */
    public ApplicationLayerMenstualPacket(int year, int month, int day,int isOpen, int cycleDay, int continueDay) {
        mYear = year - 2000;
        mMonth = month;
        mDay = day;
        mIsOpen = isOpen;
        mContinueDay = continueDay;
        mCycleDay = cycleDay;

    }

    public byte[] getPacket(){

        byte[] data = new byte[TIMER_HEADER_LENGTH];

        data[0] = (byte) ((mYear << 2 & 0xFF) | (mMonth >> 2));
        data[1] = (byte) ((mMonth << 6 & 0xFF) | (mDay << 1 & 0xFF) | (mIsOpen >> 4));
        data[2] = (byte) ((mIsOpen << 4 & 0xFF) | (mCycleDay >> 2));
        data[3] = (byte) ((mCycleDay << 6 & 0xFF) | (mContinueDay));

        return data;
    }
}
