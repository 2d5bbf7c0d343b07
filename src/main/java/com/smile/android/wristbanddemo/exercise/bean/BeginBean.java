package com.smile.android.wristbanddemo.exercise.bean;

/**
 * Holds the start time of one exercise as the band sends it: the packet's date plus the minute of the
 * day and the second. Values are stored as given, with no range checks.
 */
public class BeginBean {

    private int mYear;   //年
    private int mMonth;  //月
    private int mDay;    //日
    private int mMinute;
    private int mSecond;

    public BeginBean(int mYear, int mMonth, int mDay, int mMinute, int mSecond) {
        this.mYear = mYear;
        this.mMonth = mMonth;
        this.mDay = mDay;
        this.mMinute = mMinute;
        this.mSecond = mSecond;
    }

    public int getmYear() {
        return mYear;
    }

    public int getmMonth() {
        return mMonth;
    }

    public int getmDay() {
        return mDay;
    }

    public int getmMinute() {
        return mMinute;
    }

    public int getmSecond() {
        return mSecond;
    }
}
