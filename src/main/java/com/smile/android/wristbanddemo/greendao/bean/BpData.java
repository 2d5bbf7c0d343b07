/*
 * Stores one blood-pressure reading: its date, minute of day, low and high values, and two
 * separate times. Only the id can change after construction.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * One blood-pressure sample: minutes is the minute of the day.
 * Stored by GlobalGreenDAO; the id is filled in when the row is saved.
 */
public class BpData {
    private Long id;
    private int year;
    private int month;
    private int day;
    private int minutes;
    /**
     * Stored as given; nothing checks that lowValue is below highValue or that either lies in any
     * range.
     */
    private int lowValue;
    private int highValue;
    /**
     * A long time stamp kept alongside the Date field below. Nothing here keeps the two consistent
     * with each other or with the year, month and day fields.
     */
    private long dateStampByRealSample;
    private Date date;

    public BpData(Long id, int year, int month, int day, int minutes, int lowValue, int highValue, long dateStampByRealSample, Date date) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
        this.minutes = minutes;
        this.lowValue = lowValue;
        this.highValue = highValue;
        this.dateStampByRealSample = dateStampByRealSample;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    /**
     * The only setter, so correcting a reading means building a new object.
     */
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

    public int getMinutes() {
        return minutes;
    }

    public int getLowValue() {
        return lowValue;
    }

    public int getHighValue() {
        return highValue;
    }

    public long getDateStampByRealSample() {
        return dateStampByRealSample;
    }

    public Date getDate() {
        return date;
    }
}
