package com.smile.android.wristbanddemo.bmob.bean;

import cn.bmob.v3.BmobObject;

/**
 * 心率数据: one heart-rate sample (time in seconds since 1970, value in bpm), of user uid; date is yyyyMMdd.
 */
public class Hrp extends BmobObject {
    private String uid;
    private Integer date;
    private Long time;
    private Integer value;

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

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
