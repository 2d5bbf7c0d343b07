/*
 * Splits a received payload into 5-byte records, parses each into an
 * ApplicationLayerMemorandumPacket and appends it to a list that size and getAlarms expose.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import java.util.ArrayList;

/**
 * 存储备忘录内容
 */

public class ApplicationLayerAlarmContentsPacket {
    private ArrayList<ApplicationLayerMemorandumPacket> mAlarms = new ArrayList<>();

    public int size() {
        return mAlarms.size();
    }

    /**
     * 解析数据
     */
    public boolean parseData(byte[] ble_payload) {
        // Accepts only a non-empty payload whose length is a multiple of 5; e.g. 15 bytes yields
        // three records, while 12 bytes returns false and adds nothing. Records are appended, so a
        // second call adds to those already held.
        if (ble_payload.length >= 5 && ble_payload.length % 5 == 0) {
            int num = ble_payload.length / 5;
            // The same 5-byte buffer is refilled for each record before it is handed to parseData.
            byte[] singlePayload = new byte[5];
            for (int i = 0; i < num; i++) {
                ApplicationLayerMemorandumPacket memorandumPacket = new ApplicationLayerMemorandumPacket();
                System.arraycopy(ble_payload, i * 5, singlePayload, 0, 5);
                memorandumPacket.parseData(singlePayload);
                mAlarms.add(memorandumPacket);
            }
            return true;
        }
        return false;
    }

    public ArrayList<ApplicationLayerMemorandumPacket> getAlarms() {
        return mAlarms;
    }
}
