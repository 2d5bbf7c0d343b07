package com.smile.android.wristbanddemo.utility;

import android.bluetooth.BluetoothDevice;

/**
 * A row of the band list: the device, the name to show, the signal strength it was seen with
 * (-1000 for a row that did not come from a scan) and whether it is the bonded or the connected
 * band.
 */
public class ExtendedBluetoothDevice {
    private final BluetoothDevice device;
    private final String name;
    private final int rssi;
    private final boolean isBonded;
    private final boolean isConnected;

    public ExtendedBluetoothDevice(BluetoothDevice device, String name, int rssi, boolean isBonded, boolean isConnected) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
        this.isBonded = isBonded;
        this.isConnected = isConnected;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isBonded() {
        return isBonded;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
