package com.realsil.sdk.dfu.core.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

/**
 * Tells whether a remote device is an input (HID) device, from the class it reports.
 */
public class BluetoothInputDeviceManager {
    private static volatile BluetoothInputDeviceManager instance;

    public static BluetoothInputDeviceManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothInputDeviceManager.class) {
                if (instance == null) {
                    instance = new BluetoothInputDeviceManager();
                }
            }
        }
        return instance;
    }

    public boolean isHidDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        return bluetoothClass != null
                && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL;
    }
}
