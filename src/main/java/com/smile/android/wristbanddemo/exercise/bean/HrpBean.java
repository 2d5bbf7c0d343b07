package com.smile.android.wristbanddemo.exercise.bean;

/**
 * Holds one heart-rate sample of an exercise with its timestamp fields. The band sends the rate
 * as one unsigned byte, so it is kept as 0 to 255.
 */
public class HrpBean {

    private int mYear;   //年
    private int mMonth;  //月
    private int mDay;    //日
    private int mMinute;
    private int mSecond;
    private byte mFlag; //标志
    private int mHrpValue; //心率

    public HrpBean(int mYear, int mMonth, int mDay, int mMinute, int mSecond, byte mFlag, byte mHrpValue) {
        this.mYear = mYear;
        this.mMonth = mMonth;
        this.mDay = mDay;
        this.mMinute = mMinute;
        this.mSecond = mSecond;
        this.mFlag = mFlag;
        this.mHrpValue = mHrpValue & 0xFF;
    }

    public int getmYear() {
        return mYear;
    }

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

    public int getmMinute() {
        return mMinute;
    }

    public int getmSecond() {
        return mSecond;
    }

    public byte getmFlag() {
        return mFlag;
    }

    public int getmHrpValue() {
        return mHrpValue;
    }
}
