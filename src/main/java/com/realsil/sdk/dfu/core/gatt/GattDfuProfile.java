package com.realsil.sdk.dfu.core.gatt;

import com.realsil.sdk.core.bluetooth.BluetoothUuid;

import java.util.UUID;

/**
 * The DFU service (control point and image data characteristics) and the standard descriptors
 * and device information service the engine reads.
 */
public class GattDfuProfile {
    public static final UUID DFU_SERVICE = UUID.fromString("0000d0ff-3c17-d293-8e48-14fe2e4da212");
    public static final UUID DFU_DATA_UUID = UUID.fromString("0000d0f1-3c17-d293-8e48-14fe2e4da212");
    public static final UUID DFU_CONTROL_POINT_CHARACTERISTIC = UUID.fromString("0000d0f2-3c17-d293-8e48-14fe2e4da212");

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = BluetoothUuid.fromShortValue(0x2902);
    public static final UUID DEVICE_INFORMATION_SERVICE = BluetoothUuid.fromShortValue(0x180A);
    public static final UUID DIS_PNP_ID_CHARACTERISTIC = BluetoothUuid.fromShortValue(0x2A50);
    public static final UUID BATTERY_SERVICE = BluetoothUuid.fromShortValue(0x180F);
    public static final UUID BATTERY_LEVEL_CHARACTERISTIC = BluetoothUuid.fromShortValue(0x2A19);
}
