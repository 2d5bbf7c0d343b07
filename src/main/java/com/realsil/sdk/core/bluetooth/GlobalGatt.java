package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one GATT client per remote address, so the connection opened by one user can be fetched
 * and closed by address from another.
 */
public class GlobalGatt {
    private static volatile GlobalGatt instance;
    private Context mContext;
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();

    public static void initial(Context context) {
        getInstance().mContext = context.getApplicationContext();
    }

    public static GlobalGatt getInstance() {
        if (instance == null) {
            synchronized (GlobalGatt.class) {
                if (instance == null) {
                    instance = new GlobalGatt();
                }
            }
        }
        return instance;
    }

    /**
     * Opens a new client for the address; a client still held for it is closed first, so its
     * callback receives nothing more.
     */
    public synchronized void connect(String address, BluetoothGattCallback callback) {
        closeGatt(address);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        BluetoothGatt gatt = device.connectGatt(mContext, false, callback);
        if (gatt != null) {
            mGatts.put(address, gatt);
        }
    }

    public synchronized BluetoothGatt getBluetoothGatt(String address) {
        return mGatts.get(address);
    }

    public synchronized void closeGatt(String address) {
        BluetoothGatt gatt = mGatts.remove(address);
        if (gatt != null) {
            gatt.close();
        }
    }
}
