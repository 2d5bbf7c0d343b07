package com.smile.android.wristbanddemo.bmob.bean;

import cn.bmob.v3.BmobObject;

/**
 * 睡眠数据: one sleep-mode change of a day (minute of the day, mode), of user uid; date is yyyyMMdd.
 */
public class Sleep extends BmobObject {
    private String uid;
    private Integer date;
    private Integer minute;
    private Integer mode;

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

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }
}
