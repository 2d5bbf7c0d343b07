/*
 * Runs one BLE link to the band on top of BluetoothGlobalGatt. connect registers mGattCallback,
 * and its events then run strictly in order: a connected state starts discovery, discovery enables
 * notifications, and a successful descriptor write sets isConnected and then asks for a larger
 * MTU. Any drop, any failed discovery and any failed descriptor write ends in a disconnected
 * report. sendData and the name methods read the characteristic and link fields that the callback
 * and close() fill and clear.
 */
package com.smile.android.wristbanddemo.gattlayer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.smile.android.wristbanddemo.backgroundscan.BluetoothGlobalGatt;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The band's GATT service: connects, discovers the service, enables notifications on the
 * receive characteristic, writes data to the send characteristic and reads or writes the GAP
 * device name. Reports through GattLayerCallback; connected means notifications are on.
 */
public class GattLayer {
    private static final String TAG = "GattLayer";
    private static final boolean D = true;

    /**
     * The band's own service. TX is the characteristic this class writes to, and RX is the one
     * whose notifications it passes on.
     */
    public static final UUID BAND_SERVICE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID BAND_TX_CHARACTERISTIC_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID BAND_RX_CHARACTERISTIC_UUID = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Bluetooth 16-bit UUIDs expanded with the base UUID: the Generic Access service, its
     * Device Name characteristic, and the Client Characteristic Configuration descriptor that
     * switches notifications on.
     */
    public static final UUID GAP_SERVICE_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_NAME_UUID = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * 23 is the default ATT MTU of BLE; onMtuChanged ignores any result below it.
     */
    public static final int DEFAULT_MTU = 23;
    public static final int REQUEST_MTU = 247;

    private Context mContext;
    private GattLayerCallback mCallback;
    private String mAddress;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mTxCharacteristic;
    /**
     * Declared volatile so that a change made in the GATT callback is seen by callers of
     * isConnected and sendData on other threads.
     */
    private volatile boolean isConnected;

    public GattLayer(Context context, GattLayerCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public boolean connect(String address) {
        if (D) Log.d(TAG, "connect, address: " + address);
        // Releases any earlier link first, so at most one address has mGattCallback registered.
        close();
        // Set before the attempt, so close() can still unregister and close this address if the
        // connect call fails.
        mAddress = address;
        if (!BluetoothGlobalGatt.getInstance().connect(mContext, address, mGattCallback)) {
            return false;
        }
        // The handle is fetched from the global holder. It is usable for disconnect and name
        // access even while isConnected is still false.
        mBluetoothGatt = BluetoothGlobalGatt.getInstance().getBluetoothGatt(address);
        return true;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Only a request. The result arrives in onConnectionStateChange, which clears the send
            // characteristic and reports the disconnect.
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Drops the connection at once; a connected link is reported as disconnected.
     */
    public void close() {
        // Nothing was ever connected through this instance, so there is nothing to release.
        if (mAddress == null) {
            return;
        }
        // Unregistering first keeps later events of the closed link from reaching this layer.
        BluetoothGlobalGatt.getInstance().unRegisterCallback(mAddress, mGattCallback);
        BluetoothGlobalGatt.getInstance().close(mAddress);
        mBluetoothGatt = null;
        mTxCharacteristic = null;
        // Reports only a link that had reached the connected state; an attempt still in progress
        // is dropped without a report.
        if (isConnected) {
            isConnected = false;
            mCallback.onConnectionStateChange(false, false);
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Writes one piece (at most the data length); onDataSend tells when it went out.
     */
    public boolean sendData(byte[] data) {
        // Copied to locals, so a concurrent close() that nulls the fields cannot leave a null
        // between the check and the write.
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = mTxCharacteristic;
        if (!isConnected || gatt == null || characteristic == null) {
            return false;
        }
        // Write with response, so onCharacteristicWrite fires and onDataSend reports its status. A
        // false return means the stack did not queue the write, and then no onDataSend follows.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    public void setDeviceName(String name) {
        BluetoothGattCharacteristic characteristic = getNameCharacteristic();
        if (characteristic != null) {
            characteristic.setValue(name.getBytes(Charset.forName("UTF-8")));
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public void getDeviceName() {
        BluetoothGattCharacteristic characteristic = getNameCharacteristic();
        if (characteristic != null) {
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    private BluetoothGattCharacteristic getNameCharacteristic() {
        BluetoothGatt gatt = mBluetoothGatt;
        // Null when there is no link object, or when discovery has not found the GAP service; both
        // name methods then do nothing.
        BluetoothGattService service = gatt == null ? null : gatt.getService(GAP_SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(DEVICE_NAME_UUID);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (D) Log.d(TAG, "onConnectionStateChange, status: " + status + ", newState: " + newState);
            // A connected state only starts discovery; isConnected stays false until notifications
            // are enabled.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else {
                // a dropped link or a failed connection attempt
                mTxCharacteristic = null;
                isConnected = false;
                // Reported even when the link never reached the connected state, as after a failed
                // first attempt.
                mCallback.onConnectionStateChange(false, false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(BAND_SERVICE_UUID);
            // Both characteristics must exist. Otherwise the link is dropped, and that comes back
            // here as a disconnected state change.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null
                    || service.getCharacteristic(BAND_TX_CHARACTERISTIC_UUID) == null
                    || service.getCharacteristic(BAND_RX_CHARACTERISTIC_UUID) == null) {
                Log.e(TAG, "band service not found");
                gatt.disconnect();
                return;
            }
            mTxCharacteristic = service.getCharacteristic(BAND_TX_CHARACTERISTIC_UUID);
            BluetoothGattCharacteristic rx = service.getCharacteristic(BAND_RX_CHARACTERISTIC_UUID);
            gatt.setCharacteristicNotification(rx, true);
            BluetoothGattDescriptor descriptor = rx.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The band sends notifications only after this descriptor write; its completion
            // arrives in onDescriptorWrite.
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // This class writes only the receive characteristic's descriptor, so results for any
            // other descriptor are ignored.
            if (!BAND_RX_CHARACTERISTIC_UUID.equals(descriptor.getCharacteristic().getUuid())) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                return;
            }
            isConnected = true;
            mCallback.onConnectionStateChange(true, false);
            // The MTU is requested only after the connection is announced, so sends made before
            // onDataLengthChanged arrives use the default payload of 20 bytes.
            gatt.requestMtu(REQUEST_MTU);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && mtu >= DEFAULT_MTU) {
                // Each ATT packet carries 3 header bytes, so the payload per write is mtu - 3: 247
                // gives 244, and the default 23 gives 20.
                mCallback.onDataLengthChanged(mtu - 3);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (BAND_TX_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                // Gives one result per sendData write; a failed send reports false and is not
                // retried here.
                mCallback.onDataSend(status == BluetoothGatt.GATT_SUCCESS);
            } else if (DEVICE_NAME_UUID.equals(characteristic.getUuid()) && status == BluetoothGatt.GATT_SUCCESS) {
                // read the new name back, so onNameReceive reports what the band now holds
                gatt.readCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (BAND_RX_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                // Notifications from any other characteristic are dropped.
                mCallback.onDataReceive(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (DEVICE_NAME_UUID.equals(characteristic.getUuid()) && status == BluetoothGatt.GATT_SUCCESS) {
                // Decoded as UTF-8, the same charset that setDeviceName encodes with. A failed
                // read produces no callback.
                mCallback.onNameReceive(new String(characteristic.getValue(), Charset.forName("UTF-8")));
            }
        }
    };
}
