/*
 * Shows the weather screen by inflating R.layout.activity_weather when the activity is created;
 * onCreate does nothing beyond that.
 */
package com.smile.android.wristbanddemo.WeatherForecast;

import android.app.Activity;
import android.os.Bundle;

import com.smile.android.wristbanddemo.R;

public class WeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
    }

    /**
     * 初始化界面数据
     */
    private void initialUI() {

    }

    /**
     * 添加界面的显示
     */
    private void setUI() {

    }

}
