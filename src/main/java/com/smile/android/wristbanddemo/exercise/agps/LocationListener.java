/*
 * Forwards each fix from the Baidu location SDK to the LocationCallBack given at construction,
 * passing latitude, longitude, altitude and the accuracy radius. It also keeps the latest values
 * for the getters, which return 0 until the first fix.
 */
package com.smile.android.wristbanddemo.exercise.agps;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public class LocationListener extends BDAbstractLocationListener {

    private double latitude,longitude,altitude;
    private float acc;

    private LocationCallBack mLocationCallBack;

    public LocationListener(LocationCallBack mLocationCallBack) {
        this.mLocationCallBack = mLocationCallBack;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
        //以下只列举部分获取经纬度相关（常用）的结果信息
        latitude = location.getLatitude();    //获取纬度信息
        longitude = location.getLongitude();    //获取经度信息
        altitude = location.getAltitude();
        acc = location.getRadius();    //获取定位精度，默认值为0.0f
        // This is called for every fix, including ones with radius 0; AGPSTransFragment's callback
        // is what drops those.
        mLocationCallBack.getDataFromBaidu(latitude,longitude,altitude,acc);
    }

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }

    public double getAltitude(){
        return altitude;
    }

    public float getAcc(){
        return acc;
    }

    public interface LocationCallBack{
        void getDataFromBaidu(double latitude, double longitude, double altitude, float acc);
    }
}
