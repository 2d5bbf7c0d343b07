package com.realsil.sdk.dfu.core.gatt;

import com.realsil.sdk.core.bluetooth.BluetoothUuid;

import java.util.UUID;

/**
 * The OTA service the running device offers: its OTA device info, MAC, versions, and the
 * characteristic that switches it into OTA mode. Image version characteristics follow from
 * 0xFFE0 upwards.
 */
public class OtaProfile {
    public static final UUID OTA_SERVICE = BluetoothUuid.fromShortValue(0xFFD0);
    public static final UUID OTA_CONTROL_ENTER_OTA_MODE_CHARACTERISTIC = BluetoothUuid.fromShortValue(0xFFD1);
    public static final UUID OTA_DEVICE_MAC_CHARACTERISTIC_UUID = BluetoothUuid.fromShortValue(0xFFD2);
    public static final UUID OTA_PATCH_VERSION_CHARACTERISTIC_UUID = BluetoothUuid.fromShortValue(0xFFD3);
    public static final UUID OTA_APP_VERSION_CHARACTERISTIC_UUID = BluetoothUuid.fromShortValue(0xFFD4);
    public static final UUID OTA_PATCH_EXTENSION_VERSION_CHARACTERISTIC_UUID = BluetoothUuid.fromShortValue(0xFFD5);
    public static final UUID OTA_DEVICE_INFO_CHARACTERISTIC_UUID = BluetoothUuid.fromShortValue(0xFFF1);

    public static final byte[] OPCODE_ENTER_OTA_MODE = new byte[]{0x01};
}
