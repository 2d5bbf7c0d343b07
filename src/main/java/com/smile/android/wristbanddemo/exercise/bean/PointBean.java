/*
 * Mutable holder for one recorded track point: a calendar date with minute and second, a flag
 * byte, longitude and latitude as doubles, and integer altitude and speed. The constructor fills
 * every field at once, and each getter or setter reads or replaces one field with no check or
 * conversion.
 */
package com.smile.android.wristbanddemo.exercise.bean;

public class PointBean {

    private int mYear;   //年
    private int mMonth;  //月
    private int mDay;    //日
    private int mMinute;
    private int mSecond;
    /**
     * Kept as a raw byte; nothing here interprets its bits.
     */
    private byte mFlag; //标志

    //GPS经纬度
    private double mLON;  //经度
    private double mLAT;  //纬度
    /**
     * Altitude and speed are whole numbers, and this class applies no unit or range check to them.
     */
    private int mAltitude; //海拔高度
    private int mSpeed; //速度

    /**
     * Arguments follow field order, with longitude before latitude, so swapping the two doubles
     * still compiles but stores the point at mirrored coordinates.
     */
    public PointBean(int mYear, int mMonth, int mDay, int mMinute, int mSecond, byte mFlag, double mLON, double mLAT, int mAltitude, int mSpeed) {
        this.mYear = mYear;
        this.mMonth = mMonth;
        this.mDay = mDay;
        this.mMinute = mMinute;
        this.mSecond = mSecond;
        this.mFlag = mFlag;
        this.mLON = mLON;
        this.mLAT = mLAT;
        this.mAltitude = mAltitude;
        this.mSpeed = mSpeed;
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

    public void setmMinute(int mMinute) {
        this.mMinute = mMinute;
    }

    public int getmSecond() {
        return mSecond;
    }

    public void setmSecond(int mSecond) {
        this.mSecond = mSecond;
    }

    public byte getmFlag() {
        return mFlag;
    }

    public void setmFlag(byte mFlag) {
        this.mFlag = mFlag;
    }

    public double getmLON() {
        return mLON;
    }

    public void setmLON(double mLON) {
        this.mLON = mLON;
    }

    public double getmLAT() {
        return mLAT;
    }

    public void setmLAT(double mLAT) {
        this.mLAT = mLAT;
    }

    public int getmAltitude() {
        return mAltitude;
    }

    public void setmAltitude(int mAltitude) {
        this.mAltitude = mAltitude;
    }

    public int getmSpeed() {
        return mSpeed;
    }

    public void setmSpeed(int mSpeed) {
        this.mSpeed = mSpeed;
    }
}
