/*
 * Holds one day's weather values (a weather code, high and low temperatures and a week value), all
 * set once by the constructor, with no accessors.
 */
package com.smile.android.wristbanddemo.applicationlayer;

public class ApplicationLayerWeatherItemPacket {

    private int weatherCode;
    private int tempHigh;
    private int tempLow;
    private int week;

    public ApplicationLayerWeatherItemPacket(int weatherCode, int tempHigh, int tempLow, int week) {
        this.weatherCode = weatherCode;
        this.tempHigh = tempHigh;
        this.tempLow = tempLow;
        this.week = week;
    }
}
