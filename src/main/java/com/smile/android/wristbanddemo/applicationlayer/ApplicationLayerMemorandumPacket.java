/*
 * Encodes a memorandum record into a 5-byte bit-packed header followed by optional content bytes,
 * and decodes the same layout back into fields. The record holds a date and time, a 3-bit
 * numbering value and a reminder flag. getPacket reads whatever the full constructor or the
 * setters stored. parseData overwrites those fields from received bytes, and the getters then
 * expose the decoded values. The year is held as an offset from 2000 throughout, so after
 * parseData getmYear returns the offset, not the full year.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import com.smile.android.wristbanddemo.utility.StringByteTrans;

import java.util.Arrays;

public class ApplicationLayerMemorandumPacket {
    /**
     * The packed fields fill the first four bytes; getPacket never writes the fifth, so it stays
     * zero, and parseData ignores it.
     */
    public final static int ALARM_CONTENT_HEADER_LENGTH = 5;

    private final static String TAG = "ApplicationLayerMemorandumPacket";
    /**
     * Gates only the debug logs in parseData; the other log calls always run.
     */
    private  final static boolean D = true;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mNumbering;
    private boolean mIsReminder;
    private byte[] mContent;


    public ApplicationLayerMemorandumPacket(int year, int month, int day, int hour, int minute, int numbering, boolean reminder ,byte[] content){
        // Stored as an offset so it fits the 6-bit year field, which covers offsets 0 to 63. All
        // arguments must fit their widths (month 4 bits, day 5, hour 5, minute 6, numbering 3),
        // because getPacket shifts them without masking and a wider value spills into the
        // neighbouring field.
        mYear = year - 2000;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mNumbering = numbering;
        mIsReminder = reminder;
        mContent = content;
        Log.d(TAG, "ApplicationLayerMemorandumPacket()," +
                "mYear: " + mYear +
                ", mMonth: " + mMonth +
                ", mDay: " + mDay +
                ", mHour: " + mHour +
                ", mMinute: " + mMinute);
    }

    /**
     * Leaves every field zero and the content null, for filling by parseData or the setters;
     * getPacket then returns only the header.
     */
    public ApplicationLayerMemorandumPacket(){

    }

    public byte[] getPacket(){

        byte[] data = new byte[ALARM_CONTENT_HEADER_LENGTH];
        // Byte 0 is year(6) plus month high 2 bits. Byte 1 is month low 2, day(5), hour high bit.
        // Byte 2 is hour low 4 plus minute high 4. Byte 3 is minute low 2, numbering(3), the
        // reminder bit (value 4) and two zero bits. For example, mMinute 30 (011110) puts 0111 in
        // the low nibble of byte 2 and 10 in the top of byte 3, giving 0x80 there.
        data[0] = (byte) ((mYear << 2 & 0xFF) | (mMonth >> 2));
        data[1] = (byte) ((mMonth << 6 & 0xFF) | (mDay << 1) | (mHour >> 4));
        data[2] = (byte) ((mHour << 4 & 0xFF) | (mMinute >> 2));
        int isReminder = mIsReminder ? 4 : 0;
        data[3] = (byte) ((mMinute << 6 & 0xFF) | (mNumbering <<3)| isReminder | 0);
        Log.e(TAG, "getPacket(),data[4] = " + StringByteTrans.byte2HexStr(data));
        if (mContent == null){
            Log.e(TAG, "getPacket()," +
                    "mYear: " + mYear +
                    ", mMonth: " + mMonth +
                    ", mDay: " + mDay +
                    ", mHour: " + mHour +
                    ", mMinute: " + mMinute +
                    ", mNumbering: " + mNumbering +
                    ",isOpen: " + mIsReminder);
            return data;
        }
        byte[] dataAll = new byte[mContent.length + ALARM_CONTENT_HEADER_LENGTH];
        System.arraycopy(data, 0, dataAll, 0, data.length);
        System.arraycopy(mContent,0,dataAll,ALARM_CONTENT_HEADER_LENGTH,mContent.length);
        Log.e(TAG, "getPacket()," +
                "mYear: " + mYear +
                ", mMonth: " + mMonth +
                ", mDay: " + mDay +
                ", mHour: " + mHour +
                ", mMinute: " + mMinute +
                ", mNumbering: " + mNumbering +
                ",isOpen: " + mIsReminder +
                ",mContent: " + mContent);

        return dataAll;
    }

    public boolean parseData(byte[] data){
        // A header-only packet whose bytes are all zero returns false and leaves the fields
        // untouched. Any other input must hold at least 5 bytes.
        if (data.length == ALARM_CONTENT_HEADER_LENGTH){
            int identity = 0;
            for (int i = 0; i < data.length;i++){
                if ((data[i] & 0xFF) == 0x00){
                    if (D)Log.d(TAG, "data[" + i +"],数据为空，无效");
                    identity ++;
                }
            }
            if (identity == ALARM_CONTENT_HEADER_LENGTH){
                if (D) Log.d(TAG, "数据全为空");
                return false;
            }else {
                if (D) Log.d(TAG, "数据不全为空");
            }
        }
        mYear = (data[0] >> 2) & 0x3F;
        mMonth = (((data[0] << 2) & 0x0F) | ((data[1] >> 6) & 0x03));
        mDay = (data[1] >> 1) & 0x1F;
        mHour = (((data[1] << 4) & 0x10) | ((data[2] >> 4) & 0x0F));
        mMinute = (((data[2] << 2) & 0x3F) | ((data[3] >> 6) & 0x03));
        mNumbering = (data[3] >> 3) & 0x07;
        mIsReminder = ((data[3] >> 2) & 0x01) != 0;

        // Content is whatever follows the header; it is an empty array when data is exactly 5
        // bytes.
        byte[] temp = new byte[data.length - ALARM_CONTENT_HEADER_LENGTH];
        System.arraycopy(data, ALARM_CONTENT_HEADER_LENGTH, temp, 0, temp.length);
        mContent = temp;
        Log.e(TAG, "parseData()," +
                "mYear: " + mYear +
                ", mMonth: " + mMonth +
                ", mDay: " + mDay +
                ", mHour: " + mHour +
                ", mMinute: " + mMinute +
                ", mNumbering: " + mNumbering +
                ", mIsReminder: " + mIsReminder +
                ", mContent: " + StringByteTrans.byte2HexStr(mContent));
        return true;
    }

    @Override
    public String toString() {
        return "ApplicationLayerMemorandumPacket{" +
                "mYear=" + mYear +
                ", mMonth=" + mMonth +
                ", mDay=" + mDay +
                ", mHour=" + mHour +
                ", mMinute=" + mMinute +
                ", mNumbering=" + mNumbering +
                ", mIsReminder=" + mIsReminder +
                ", mContent=" + Arrays.toString(mContent) +
                '}';
    }

    public int getmYear() {
        return mYear;
    }

    /**
     * Takes the offset from 2000 that getPacket encodes directly, not the full year that the
     * constructor accepts.
     */
    public void setmYear(int mYear) {
        this.mYear = mYear;
    }

    public int getmMonth() {
        return mMonth;
    }

    public void setmMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    public int getmDay() {
        return mDay;
    }

    public void setmDay(int mDay) {
        this.mDay = mDay;
    }

    public int getmHour() {
        return mHour;
    }

    public void setmHour(int mHour) {
        this.mHour = mHour;
    }

    public int getmMinute() {
        return mMinute;
    }

    public void setmMinute(int mMinute) {
        this.mMinute = mMinute;
    }

    public int getmNumbering() {
        return mNumbering;
    }

    public void setmNumbering(int mNumbering) {
        this.mNumbering = mNumbering;
    }

    public boolean getmIsReminder() {
        return mIsReminder;
    }

    public void setmIsReminder(boolean mIsReminder) {
        this.mIsReminder = mIsReminder;
    }

    public byte[] getmContent() {
        return mContent;
    }

    public void setmContent(byte[] mContent) {
        this.mContent = mContent;
    }
}
