/*
 * Holds a list of ApplicationLayerAlarmPacket entries in both directions: getPacket packs them
 * into one payload of 5 bytes each for the device, and parseData splits a received payload back
 * into entries. Both add and parseData append, so entries accumulate across calls.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import java.util.ArrayList;

/**
 * 发送闹钟列表的数据到设备端
 */
public class ApplicationLayerAlarmsPacket {
    private ArrayList<ApplicationLayerAlarmPacket> mAlarms = new ArrayList<>();

    public byte[] getPacket() {
        // An empty list yields null rather than a zero-length array, so callers must check before
        // sending.
        if (mAlarms.size() == 0) {
            return null;
        }
        // The payload holds one 5-byte slot per alarm in list order; e.g. three alarms give 15
        // bytes, with the second alarm at offsets 5 to 9.
        byte[] ble_payload = new byte[5 * mAlarms.size()];
        int i = 0;
        for (ApplicationLayerAlarmPacket packet : mAlarms) {
            // Only the first 5 bytes of each alarm's packet are copied into its slot.
            System.arraycopy(packet.getPacket(), 0, ble_payload, i * 5, 5);
            i++;
        }
        return ble_payload;
    }

    public void add(ApplicationLayerAlarmPacket alarmPacket) {
        mAlarms.add(alarmPacket);
    }

    public void add(ArrayList<ApplicationLayerAlarmPacket> alarmPackets) {
        for (ApplicationLayerAlarmPacket alarmPacket : alarmPackets) {
            mAlarms.add(alarmPacket);
        }
    }

    public int size() {
        return mAlarms.size();
    }

    /**
     * 解析数据
     */
    public boolean parseData(byte[] ble_payload) {
        // Same rule as on the sending side: a non-empty length that is a multiple of 5, e.g. 10
        // bytes gives two alarms and 7 bytes returns false.
        if (ble_payload.length >= 5
                && ble_payload.length % 5 == 0) {
            int num = ble_payload.length / 5;
            byte[] singlePayload = new byte[5];
            for (int i = 0; i < num; i++) {
                ApplicationLayerAlarmPacket alarmPacket = new ApplicationLayerAlarmPacket();
                System.arraycopy(ble_payload, i * 5, singlePayload, 0, 5);
                alarmPacket.parseData(singlePayload);
                mAlarms.add(alarmPacket);
            }
            return true;
        }
        return false;
    }

    public ArrayList<ApplicationLayerAlarmPacket> getAlarms() {
        return mAlarms;
    }
}
