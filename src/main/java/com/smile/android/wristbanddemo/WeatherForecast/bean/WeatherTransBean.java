/*
 * Plain holder for one day's weather: high and low temperature, weather code and day of week, each
 * an int with a getter and setter and no checks on the values.
 */
package com.smile.android.wristbanddemo.WeatherForecast.bean;

public class WeatherTransBean {
    private int tempHigh;
    private int weatherCode;
    private int tempLow;
    private int week;

    public int getTempHigh() {
        return tempHigh;
    }

    public void setTempHigh(int tempHigh) {
        this.tempHigh = tempHigh;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
    }

    public int getTempLow() {
        return tempLow;
    }

    public void setTempLow(int tempLow) {
        this.tempLow = tempLow;
    }

    /**
     * @return 星期几
     */
    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }
}
