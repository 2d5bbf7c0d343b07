/*
 * Carries one blood-pressure reading to and from a Bmob cloud table, and the Bmob SDK maps each
 * field by its name to a column. The fields are boxed, so a column that a fetched row lacks stays
 * null, and unboxing it into an int would throw a NullPointerException.
 */
package com.smile.android.wristbanddemo.bmob.bean;

import cn.bmob.v3.BmobObject;

/**
 * 血压数据: one blood-pressure sample (minute of the day, low and high value), of user uid; date is yyyyMMdd.
 */
public class BloodPressure extends BmobObject {
    private String uid;
    private Integer date;
    private Integer minute;
    private Integer lowValue;
    private Integer highValue;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    public Integer getMinute() {
        return minute;
    }

    public void setMinute(Integer minute) {
        this.minute = minute;
    }

    public Integer getLowValue() {
        return lowValue;
    }

    public void setLowValue(Integer lowValue) {
        this.lowValue = lowValue;
    }

    public Integer getHighValue() {
        return highValue;
    }

    public void setHighValue(Integer highValue) {
        this.highValue = highValue;
    }
}
