/*
 * Converts a do-not-disturb window to and from a 3-byte bit-packed form. The window is made of
 * open and repetition flags plus start and end hour and minute. getPacket encodes the current
 * fields, parseData overwrites them from received bytes, and the getters and setters give access
 * in between. Both methods use the same layout, so parseData(getPacket()) restores the fields
 * whenever each value fits its width.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import com.smile.android.wristbanddemo.utility.StringByteTrans;

public class ApplicationLayerNoDisturbPacket {
    private int NO_DISTURB_LENGTH = 3;
    private final static boolean D = true;
    private final static String TAG = "ApplicationLayerNoDisturbPacket";
    private boolean mIsOpen;
    private boolean mIsRepetition;
    private int mStartHour;
    private int mStartMinute;
    private int mEndHour;
    private int mEndMinute;

    public ApplicationLayerNoDisturbPacket(){

    }

    public ApplicationLayerNoDisturbPacket(boolean isOpen, boolean isRepetition, int startHour, int startMinute, int endHour, int endMinute){
        mIsOpen = isOpen;
        mIsRepetition = isRepetition;
        mStartHour = startHour;
        mStartMinute = startMinute;
        mEndHour = endHour;
        mEndMinute = endMinute;
    }

    public byte[] getPacket(){
        byte[] data = new byte[NO_DISTURB_LENGTH];
        // The 24 bits run open(1), repetition(1), startHour(5), startMinute(6), endHour(5),
        // endMinute(6). Nothing is masked, so hours must be 0 to 31 and minutes 0 to 63, or they
        // overwrite neighbouring fields. Example: open, repeating, 22:30 to 7:15 gives 0xEC 0xF1
        // 0xCF.
        data[0] = (byte) ((mIsOpen ?  0x80 : 0x00) |(mIsRepetition ? 0x40 : 0x00) | (mStartHour << 1) | (mStartMinute >> 5));
        data[1] = (byte) ((mStartMinute << 3) | (mEndHour >> 2));
        data[2] = (byte) ((mEndHour << 6) | mEndMinute);
        Log.e(TAG,"getPacket(),data = " + StringByteTrans.byte2HexStr(data) +
                ",mIsOpen = " + mIsOpen +
                ",mIsRepetition = " + mIsRepetition +
                ",mStartHour = " + mStartHour +
                ",mStartMinute = " + mStartMinute +
                ",mEndHour = " + mEndHour +
                ",mEndMinute = " + mEndMinute);
        return data;
    }

    /**
     * Needs at least 3 bytes and always returns true.
     */
    public boolean parseData(byte[] data){
        mIsOpen = (data[0] & 0x80) != 0;
        mIsRepetition = (data[0] & 0x40) != 0;
        mStartHour = (data[0] >> 1) & 0x1f;
        // Each part is masked after shifting so the sign extension of the Java byte does not leak
        // in. For example, 0xF1 >> 3 is -2, and & 0x1f leaves 30.
        mStartMinute = (((data[0] << 5) & 0x20) | ((data[1] >> 3) & 0x1f));
        // Bits 2..0 of byte 1 become hour bits 4..2, and the top two bits of byte 2 fill bits
        // 1..0. With 0xF1 and 0xCF this gives 4 | 3 = 7.
        mEndHour = (((data[1] << 2) & 0x1f) | ((data[2] >> 6 ) & 0x03));
        mEndMinute = (data[2] & 0x3f);
        Log.e(TAG,"parseData(),mIsOpen = " + mIsOpen +
                ",mIsRepetition = " + mIsRepetition +
                ",mStartHour = " + mStartHour +
                ",mStartMinute = " + mStartMinute +
                ",mEndHour = " + mEndHour +
                ",mEndMinute = " + mEndMinute);
        return true;
    }

    @Override
    public String toString() {
        return "ApplicationLayerNoDisturbPacket{" +
                "mIsOpen=" + mIsOpen +
                ", mIsRepetition=" + mIsRepetition +
                ", mStartHour=" + mStartHour +
                ", mStartMinute=" + mStartMinute +
                ", mEndHour=" + mEndHour +
                ", mEndMinute=" + mEndMinute +
                '}';
    }

    public boolean ismIsOpen() {
        return mIsOpen;
    }

    public void setmIsOpen(boolean mIsOpen) {
        this.mIsOpen = mIsOpen;
    }

    public boolean ismIsRepetition() {
        return mIsRepetition;
    }

    public void setmIsRepetition(boolean mIsRepetition) {
        this.mIsRepetition = mIsRepetition;
    }

    public int getmStartHour() {
        return mStartHour;
    }

    public void setmStartHour(int mStartHour) {
        this.mStartHour = mStartHour;
    }

    public int getmStartMinute() {
        return mStartMinute;
    }

    public void setmStartMinute(int mStartMinute) {
        this.mStartMinute = mStartMinute;
    }

    public int getmEndHour() {
        return mEndHour;
    }

    public void setmEndHour(int mEndHour) {
        this.mEndHour = mEndHour;
    }

    public int getmEndMinute() {
        return mEndMinute;
    }

    public void setmEndMinute(int mEndMinute) {
        this.mEndMinute = mEndMinute;
    }
}
