package com.smile.android.wristbanddemo.greendao.bean;

/**
 * One day of the weather forecast sent to the band.
 * Stored by GlobalGreenDAO; the id is filled in when the row is saved.
 */
public class WeatherData {
    private Long id;
    private int week;
    private int weatherCode;
    private int tempHigh;
    private int tempLow;

    public WeatherData(Long id, int week, int weatherCode, int tempHigh, int tempLow) {
        this.id = id;
        this.week = week;
        this.weatherCode = weatherCode;
        this.tempHigh = tempHigh;
        this.tempLow = tempLow;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getWeek() {
        return week;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public int getTempHigh() {
        return tempHigh;
    }

    public int getTempLow() {
        return tempLow;
    }
}
