/*
 * Builds the outgoing weather byte array from a list of WeatherTransBean entries. getPacket writes
 * a one-byte entry count, then asks getItemPacket for a six-byte block per entry and places the
 * blocks in list order. The list is read on every getPacket call, so changes made to it after
 * construction appear in the next packet.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import com.smile.android.wristbanddemo.WeatherForecast.bean.WeatherTransBean;
import com.smile.android.wristbanddemo.utility.StringByteTrans;

import java.util.List;

public class ApplicationLayerWeatherPacket {

    private static final String TAG = "ApplicationLayerWeatherPacket";
    private static final boolean D = true;

    private List<WeatherTransBean> weatherList;
    private int itemCount;
    private static final int ITEM_CONTENT_LENGTH = 6;

    public ApplicationLayerWeatherPacket(List<WeatherTransBean> weatherList) {
        this.weatherList = weatherList;
    }

    public byte[] getPacket() {
        itemCount = weatherList.size();
        // One count byte plus six per entry: three entries give 1 + 18 = 19 bytes, and an empty
        // list gives the single byte 0.
        byte data[] = new byte[1 + ITEM_CONTENT_LENGTH * itemCount];
        // Only the low 8 bits of the count are stored, so 256 entries would be sent as 0.
        data[0] = (byte) (itemCount & 0xFF);           //总的天数
        for (int i = 0; i < itemCount; i++) {
            byte itemData[] = getItemPacket(weatherList.get(i));
            System.arraycopy(itemData, 0, data, 1 + i * ITEM_CONTENT_LENGTH, ITEM_CONTENT_LENGTH);
            System.arraycopy(data, 1 + i * ITEM_CONTENT_LENGTH, itemData, 0, ITEM_CONTENT_LENGTH);
            if (D) Log.e(TAG, "data = " + StringByteTrans.byte2HexStr(data));
        }
        return data;
    }

    private byte[] getItemPacket(WeatherTransBean bean) {
        byte data[] = new byte[ITEM_CONTENT_LENGTH];
        if (D)
            Log.e(TAG, "week = " + bean.getWeek() + "code = " + bean.getWeatherCode() + "high = " + bean.getTempHigh() + "low = " + bean.getTempLow());
        data[0] = (byte) (bean.getWeek() & 0xFF);  // 星期
        data[1] = (byte) (bean.getWeatherCode() & 0xFF);    //天气现象代码
        // Each temperature keeps only its low byte, so a negative value goes out in two's
        // complement: -5 becomes 0xFB.
        data[2] = (byte) (bean.getTempHigh() & 0xFF);   //最高温度（有符号）
        data[3] = (byte) (bean.getTempLow() & 0xFF);    //最低温度（有符号）
        data[4] = 0;
        data[5] = 0;
        return data;
    }
}
