package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * One quarter-hour of step data from the band: the offset (0..95) is the quarter of the day.
 * Stored by GlobalGreenDAO; the id is filled in when the row is saved.
 */
public class SportData {
    private Long id;
    private int year;
    private int month;
    private int day;
    private int offset;
    private int mode;
    private int stepCount;
    private int activeTime;
    private int calory;
    private int distance;
    private Date date;

    public SportData(Long id, int year, int month, int day, int offset, int mode, int stepCount, int activeTime, int calory, int distance, Date date) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
        this.offset = offset;
        this.mode = mode;
        this.stepCount = stepCount;
        this.activeTime = activeTime;
        this.calory = calory;
        this.distance = distance;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getOffset() {
        return offset;
    }

    public int getMode() {
        return mode;
    }

    public int getStepCount() {
        return stepCount;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public int getCalory() {
        return calory;
    }

    public int getDistance() {
        return distance;
    }

    public Date getDate() {
        return date;
    }
}
