/*
 * Holds the weather refresh interval: one day, 86400 seconds.
 */
package com.smile.android.wristbanddemo.WeatherForecast;

public class WeatherConstant {
    public static final int REQUEST_TIME_INTERVAL = 24 * 60 * 60; // 请求天气的时间间隔 现在为1天  单位:秒
}
