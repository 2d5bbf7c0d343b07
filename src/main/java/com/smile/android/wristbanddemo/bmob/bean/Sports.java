/*
 * Carries one step record, the steps, distance and calory of one offset slot of a day, to and from
 * a Bmob cloud table. Together, uid, date and offset place the record. The Bmob SDK writes each
 * field under its own name as a column, so renaming a field changes the column. Boxed fields stay
 * null where a row lacks the column.
 */
package com.smile.android.wristbanddemo.bmob.bean;

import cn.bmob.v3.BmobObject;

/**
 * 运动数据: one step record of a day (offset = the record's slot in the day), of user uid; date is yyyyMMdd.
 */
public class Sports extends BmobObject {
    private String uid;
    private Integer date;
    private Integer offset;
    private Integer steps;
    private Integer distance;
    private Integer calory;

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

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getCalory() {
        return calory;
    }

    public void setCalory(Integer calory) {
        this.calory = calory;
    }
}
