/*
 * Keeps one shared GATT connection per band address and a list of callbacks per address, and
 * forwards the connection's events to every callback in that list. connect closes any older
 * connection to the address, registers the caller and opens a new one whose DispatchCallback does
 * the forwarding; events from a connection that is no longer in the map are dropped. The adapter
 * is looked up once, when the lazily created singleton is built.
 */
package com.smile.android.wristbanddemo.backgroundscan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the phone's Bluetooth adapter and one GATT connection per band address, so the band
 * protocol (GattLayer) and the side channels (battery, version, AGPS in WristbandManager) share
 * a connection. Every event of a connection goes to all callbacks registered for its address.
 */
public class BluetoothGlobalGatt {
    private static final String TAG = "BluetoothGlobalGatt";

    /**
     * Created on the first getInstance call; it is returned even when no adapter was found, with
     * getBluetoothAdapter then giving null.
     */
    private static BluetoothGlobalGatt mInstance;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Current connection per address; DispatchCallback compares against this map by identity to
     * tell live connections from stale ones.
     */
    private final HashMap<String, BluetoothGatt> mBluetoothGatts = new HashMap<>();
    /**
     * Callback lists outlive connections: close does not touch them, so a listener stays
     * registered across reconnects until unRegisterCallback.
     */
    private final HashMap<String, List<BluetoothGattCallback>> mCallbacks = new HashMap<>();

    public static synchronized BluetoothGlobalGatt getInstance() {
        if (mInstance == null) {
            mInstance = new BluetoothGlobalGatt();
            mInstance.initialize();
        }
        return mInstance;
    }

    public boolean initialize() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * Opens the connection to address (closing an older one to it) and registers callback on it.
     */
    public synchronized boolean connect(Context context, String address, BluetoothGattCallback callback) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Closing first removes the old gatt from the map, so events still arriving from it fail
        // the identity check in callbacksOf.
        close(address);
        // Registering before connectGatt is enough for early events: connect holds the lock until
        // the put below, so a DispatchCallback that fires sooner blocks in callbacksOf and then
        // finds the new gatt in the map.
        registerCallback(address, callback);
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false asks for a direct connection; the dispatcher is bound to this address
        // rather than looked up from the gatt.
        BluetoothGatt gatt = device.connectGatt(context, false, new DispatchCallback(address));
        // On null nothing is stored and false is returned; the callback registered above stays in
        // the list.
        if (gatt == null) {
            return false;
        }
        mBluetoothGatts.put(address, gatt);
        return true;
    }

    public synchronized BluetoothGatt getBluetoothGatt(String address) {
        return mBluetoothGatts.get(address);
    }

    public synchronized void registerCallback(String address, BluetoothGattCallback callback) {
        List<BluetoothGattCallback> callbacks = mCallbacks.get(address);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            mCallbacks.put(address, callbacks);
        }
        // A callback already in the list is not added twice, so it gets each event once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unRegisterCallback(String address, BluetoothGattCallback callback) {
        List<BluetoothGattCallback> callbacks = mCallbacks.get(address);
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    /**
     * Ends the connection; no more events come from it.
     */
    public synchronized void close(String address) {
        // Removing from the map before disconnecting means the disconnect event, if it still
        // arrives, is not forwarded.
        BluetoothGatt gatt = mBluetoothGatts.remove(address);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Returns a copy so listeners run outside the lock and may register or unregister while being
     * called; an empty list means the event is dropped.
     */
    private synchronized List<BluetoothGattCallback> callbacksOf(String address, BluetoothGatt gatt) {
        // events of a connection that was closed or replaced are dropped
        if (mBluetoothGatts.get(address) != gatt || !mCallbacks.containsKey(address)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(mCallbacks.get(address));
    }

    /**
     * One instance per connectGatt call. Only the events overridden here are forwarded; any other
     * event falls to the empty BluetoothGattCallback defaults.
     */
    private class DispatchCallback extends BluetoothGattCallback {
        private final String mAddress;

        DispatchCallback(String address) {
            mAddress = address;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Listeners hear the disconnect first, while the gatt is still in the map.
            for (BluetoothGattCallback callback : callbacksOf(mAddress, gatt)) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
            // Only the current connection is removed and closed here; one already replaced or
            // closed through close is left alone.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BluetoothGlobalGatt.this) {
                    if (mBluetoothGatts.get(mAddress) == gatt) {
                        mBluetoothGatts.remove(mAddress);
                        gatt.close();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback callback : callbacksOf(mAddress, gatt)) {
                callback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : callbacksOf(mAddress, gatt)) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : callbacksOf(mAddress, gatt)) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BluetoothGattCallback callback : callbacksOf(mAddress, gatt)) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : callbacksOf(mAddress, gatt)) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            for (BluetoothGattCallback callback : callbacksOf(mAddress, gatt)) {
                callback.onMtuChanged(gatt, mtu, status);
            }
        }
    }
}
