/*
 * Stores one heart-rate sample with its date, minute of day, value and two times. Unlike the other
 * stored beans, it has a no-argument constructor and a setter for every field, so it can be built
 * field by field or changed after loading.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * One heart-rate sample: minutes is the minute of the day, dateStampByRealSample the time the band took it.
 * Stored by GlobalGreenDAO; the id is filled in when the row is saved.
 */
public class HrpData {
    private Long id;
    private int year;
    private int month;
    private int day;
    private int minutes;
    /**
     * Stored as given; unlike HrpBean, which masks the band's byte to 0..255, this class checks no
     * range.
     */
    private int value;
    /**
     * A long time stamp kept beside the Date field; nothing here keeps the two or the year, month
     * and day fields consistent.
     */
    private long dateStampByRealSample;
    private Date date;

    /**
     * Leaves id and date null and every number 0 until setters run.
     */
    public HrpData() {
    }

    public HrpData(Long id, int year, int month, int day, int minutes, int value, long dateStampByRealSample, Date date) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
        this.minutes = minutes;
        this.value = value;
        this.dateStampByRealSample = dateStampByRealSample;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    /**
     * Needed with the no-argument constructor, since a row built that way has no id until one is
     * set.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getDateStampByRealSample() {
        return dateStampByRealSample;
    }

    public void setDateStampByRealSample(long dateStampByRealSample) {
        this.dateStampByRealSample = dateStampByRealSample;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
