/*
 * Parses the forecast array of a weather JSON object into one ForecastBean per entry, in array
 * order, each keeping the code, day, high and low fields as strings. Parsing is all or nothing: a
 * missing "forecast" key, or a missing field in any entry, throws JSONException out of
 * objectFromData.
 */
package com.smile.android.wristbanddemo.WeatherForecast.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "item" object of the weather answer: the forecast list, one entry per day.
 */
public class WeatherOrginalBean {
    private List<ForecastBean> forecast;

    /**
     * str must be the JSON text of the object that holds "forecast"; an empty array gives an empty
     * list.
     */
    public static WeatherOrginalBean objectFromData(String str) throws JSONException {
        JSONArray array = new JSONObject(str).getJSONArray("forecast");
        WeatherOrginalBean bean = new WeatherOrginalBean();
        bean.forecast = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            bean.forecast.add(ForecastBean.objectFromData(array.getJSONObject(i)));
        }
        return bean;
    }

    public List<ForecastBean> getForecast() {
        return forecast;
    }

    public static class ForecastBean {
        private String code;
        private String day;
        private String high;
        private String low;

        static ForecastBean objectFromData(JSONObject object) throws JSONException {
            ForecastBean bean = new ForecastBean();
            // getString turns numbers into their text, so a numeric high of 25 comes back as "25".
            bean.code = object.getString("code");
            bean.day = object.getString("day");
            bean.high = object.getString("high");
            bean.low = object.getString("low");
            return bean;
        }

        public String getCode() {
            return code;
        }

        public String getDay() {
            return day;
        }

        public String getHigh() {
            return high;
        }

        public String getLow() {
            return low;
        }
    }
}
