package com.realsil.sdk.core.bluetooth.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * A scanned device with the name and raw advertising record it was seen with.
 */
public class ExtendedBluetoothDevice {
    private final BluetoothDevice device;
    private final String name;
    private final byte[] scanRecord;

    public ExtendedBluetoothDevice(BluetoothDevice device, String name, byte[] scanRecord) {
        this.device = device;
        this.name = name;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
