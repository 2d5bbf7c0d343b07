/*
 * Singleton that reads a device's OTA details over a short-lived GATT link and then starts an
 * update thread. connectDevice opens the link through GlobalGatt with mGattCallback. That callback
 * discovers services and queues characteristics, then reads them one by one, and when the queue
 * empties it publishes the collected OtaDeviceInfo and posts state 512. startOtaProcess closes
 * that link and runs a GATT or SPP engine, whose events mDfuThreadCallback forwards to the
 * adapter's notify methods. mUserDisconnect is shared between the public calls and the GATT
 * callback, so drops the caller caused are neither retried nor reported.
 */
package com.realsil.sdk.dfu.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.realsil.sdk.core.bluetooth.BluetoothUuid;
import com.realsil.sdk.core.bluetooth.GlobalGatt;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.core.BaseDfuThread;
import com.realsil.sdk.dfu.core.DfuThreadCallback;
import com.realsil.sdk.dfu.core.gatt.GattDfuProfile;
import com.realsil.sdk.dfu.core.gatt.GattDfuTask;
import com.realsil.sdk.dfu.core.gatt.OtaProfile;
import com.realsil.sdk.dfu.core.spp.SppDfuTask;
import com.realsil.sdk.dfu.model.CharacteristicInfo;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Connects to the chosen device to read what it reports about OTA (state 512 when done), and
 * runs an update with the engine that fits the link: GATT for LE devices, SPP for classic ones.
 */
public class DfuHelper extends DfuAdapter {
    /**
     * Volatile, together with the double-checked lock in getInstance, so another thread never sees
     * a half-built instance.
     */
    private static volatile DfuHelper instance;

    private String mAddress;
    private BluetoothGatt mBluetoothGatt;
    private OtaDeviceInfo mOtaDeviceInfo;
    /**
     * Filled while the read chain runs and copied to mOtaDeviceInfo only when the last read
     * finishes, so getOtaDeviceInfo does not return a half-read object from this chain.
     */
    private OtaDeviceInfo mReadingDeviceInfo;
    private final LinkedList<BluetoothGattCharacteristic> mReadQueue = new LinkedList<>();
    /**
     * Collects, in read order, the raw bytes of every read whose UUID applyValue does not
     * recognise, such as the 0xFFE0-based characteristics.
     */
    private final ByteArrayOutputStream mImageVersionValues = new ByteArrayOutputStream();
    private int mMaxReconnectTimes;
    private int mReconnectTimes;
    /**
     * disconnect, startOtaProcess and close set this before they drop the link, and connectDevice
     * clears it. While it is set, the GATT callback ignores disconnections instead of reconnecting
     * or reporting them.
     */
    private volatile boolean mUserDisconnect;
    private BaseDfuThread mDfuThread;

    private DfuHelper(Context context) {
        super(context);
        GlobalGatt.initial(context);
    }

    public static DfuHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DfuHelper.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls return the same helper
                    // whatever context they pass.
                    instance = new DfuHelper(context);
                }
            }
        }
        return instance;
    }

    public OtaDeviceInfo getOtaDeviceInfo() {
        return mOtaDeviceInfo;
    }

    /**
     * @param isHid              whether the device is an input device (only logged)
     * @param maxReconnectTimes  reconnects tried when the link drops before the info is read
     */
    public void connectDevice(String address, boolean isHid, int maxReconnectTimes) {
        ZLogger.d(true, "connectDevice: " + address + ", isHid=" + isHid);
        // Any earlier link is dropped first. The counters, the user flag and the cached info are
        // then reset, so the new device starts with a full reconnect budget and no stale info.
        closeConnection();
        mAddress = address;
        mMaxReconnectTimes = maxReconnectTimes;
        mReconnectTimes = 0;
        mUserDisconnect = false;
        mOtaDeviceInfo = null;
        notifyStateChanged(STATE_CONNECTING);
        GlobalGatt.getInstance().connect(address, mGattCallback);
        mBluetoothGatt = GlobalGatt.getInstance().getBluetoothGatt(address);
    }

    public void disconnect() {
        mUserDisconnect = true;
        // This is checked before closeConnection clears the handle, so state 1024 is posted only
        // when a link existed. The user flag is set first, so the callback ignores the
        // disconnection this call causes.
        boolean wasConnected = mBluetoothGatt != null;
        closeConnection();
        mOtaDeviceInfo = null;
        if (wasConnected) {
            notifyStateChanged(STATE_DISCONNECTED);
        }
    }

    private void closeConnection() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            GlobalGatt.getInstance().closeGatt(mAddress);
            mBluetoothGatt = null;
        }
    }

    /**
     * Closes the info link and starts the update thread. Returns false while an update still runs.
     */
    public boolean startOtaProcess(DfuConfig config) {
        if (mDfuThread != null && mDfuThread.isAlive()) {
            ZLogger.w(true, "dfu process already running");
            return false;
        }
        // The info link is closed with the user flag set, so its drop is not treated as a failure.
        // The address comes from the last connectDevice, so that call must come first.
        mUserDisconnect = true;
        closeConnection();
        config.setAddress(mAddress);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
        // Only devices the adapter reports as classic-only use SPP; LE, dual-mode and unknown
        // types use GATT.
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            mDfuThread = new SppDfuTask(mContext, mDfuThreadCallback, config);
        } else {
            mDfuThread = new GattDfuTask(mContext, mDfuThreadCallback, config);
        }
        mDfuThread.start();
        return true;
    }

    /**
     * Activates (or, with false, drops) an image the update left waiting in state 522. Runs the
     * link work on the calling thread.
     */
    public boolean activeImage(boolean active) {
        // Returns false when no update thread has been started, since instanceof is false for
        // null.
        if (mDfuThread instanceof GattDfuTask) {
            return ((GattDfuTask) mDfuThread).activeImage(active);
        } else if (mDfuThread instanceof SppDfuTask) {
            return ((SppDfuTask) mDfuThread).activeImage(active);
        }
        return false;
    }

    public void abort() {
        if (mDfuThread != null) {
            mDfuThread.abort();
        }
    }

    /**
     * Drops the link and every registered callback and releases the helper; the next
     * getInstance() makes a new one.
     */
    public void close() {
        mUserDisconnect = true;
        closeConnection();
        mOtaDeviceInfo = null;
        clearCallbacks();
        synchronized (DfuHelper.class) {
            // Clears the singleton only if it is still this object, so closing a stale reference
            // cannot drop a newer helper.
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Engine events are passed to the notify methods, which move them to the main thread. Device
     * info from the engine replaces the cached value directly and posts no event.
     */
    private final DfuThreadCallback mDfuThreadCallback = new DfuThreadCallback() {
        @Override
        public void onStateChanged(int state, Throughput throughput) {
            notifyProcessStateChanged(state, throughput);
        }

        @Override
        public void onError(int errorCode) {
            notifyError(ERROR_TYPE_OTA, errorCode);
        }

        @Override
        public void onProgressChanged(DfuProgressInfo progressInfo) {
            notifyProgressChanged(progressInfo);
        }

        @Override
        public void onDeviceInfoChanged(OtaDeviceInfo otaDeviceInfo) {
            mOtaDeviceInfo = otaDeviceInfo;
        }
    };

    private void queueRead(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic characteristic = service != null ? service.getCharacteristic(uuid) : null;
        if (characteristic != null) {
            mReadQueue.add(characteristic);
        }
    }

    private void readNext(BluetoothGatt gatt) {
        // Reads are chained: this call starts one read, and the next call comes from
        // onCharacteristicRead, since Android's BluetoothGatt runs one request at a time. A read
        // the stack refuses to start is skipped by recursing to the next entry. When the queue is
        // empty, the image version bytes (or null if none were collected) are attached, the info
        // is published and state 512 is posted.
        BluetoothGattCharacteristic characteristic = mReadQueue.poll();
        if (characteristic == null) {
            mReadingDeviceInfo.setImageVersionValues(mImageVersionValues.size() > 0 ? mImageVersionValues.toByteArray() : null);
            mOtaDeviceInfo = mReadingDeviceInfo;
            ZLogger.d(true, mOtaDeviceInfo.toString());
            notifyStateChanged(STATE_CONNECTED);
        } else if (!gatt.readCharacteristic(characteristic)) {
            ZLogger.w(true, "read failed: " + characteristic.getUuid());
            readNext(gatt);
        }
    }

    private static int shortValue(UUID uuid) {
        // Takes bits 32 to 47 of the UUID, which hold the 16-bit short form in a Bluetooth base
        // UUID; for 0000FFE1-0000-1000-8000-00805F9B34FB it gives 0xFFE1.
        return (int) ((uuid.getMostSignificantBits() >> 32) & 0xFFFF);
    }

    private static int littleEndian(byte[] value, int length) {
        int result = 0;
        // Builds the number from the highest used index down, so byte 0 ends up lowest: {0x34,
        // 0x12, 0xAA} with length 2 gives 0x1234. A value shorter than length uses all its bytes,
        // and an empty value gives 0.
        for (int i = Math.min(length, value.length) - 1; i >= 0; i--) {
            result = (result << 8) | (value[i] & 0xFF);
        }
        return result;
    }

    private void applyValue(UUID uuid, byte[] value) {
        OtaDeviceInfo info = mReadingDeviceInfo;
        // The version width depends on icType, which comes from the device info value. That
        // characteristic is queued first, so it is parsed before the version reads use this width.
        int versionLength = info.icType == DfuConstants.IC_TYPE_BEE2 ? 4 : 2;
        if (OtaProfile.OTA_DEVICE_INFO_CHARACTERISTIC_UUID.equals(uuid)) {
            info.parse(value);
        } else if (OtaProfile.OTA_DEVICE_MAC_CHARACTERISTIC_UUID.equals(uuid) && value.length >= 6) {
            info.setDeviceMac(java.util.Arrays.copyOf(value, 6));
        } else if (OtaProfile.OTA_PATCH_VERSION_CHARACTERISTIC_UUID.equals(uuid)) {
            info.setPatchVersion(littleEndian(value, versionLength));
        } else if (OtaProfile.OTA_APP_VERSION_CHARACTERISTIC_UUID.equals(uuid)) {
            info.setAppVersion(littleEndian(value, versionLength));
        } else if (OtaProfile.OTA_PATCH_EXTENSION_VERSION_CHARACTERISTIC_UUID.equals(uuid)) {
            info.setPatchExtensionVersion(littleEndian(value, 2));
        } else if (GattDfuProfile.DIS_PNP_ID_CHARACTERISTIC.equals(uuid)) {
            info.setPnpId(value);
        } else if (GattDfuProfile.BATTERY_LEVEL_CHARACTERISTIC.equals(uuid) && value.length > 0) {
            info.setBatteryLevel(value[0] & 0xFF);
        } else {
            mImageVersionValues.write(value, 0, value.length);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            ZLogger.d(true, "info link: status=" + status + ", newState=" + newState);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
                return;
            }
            if (newState != BluetoothProfile.STATE_DISCONNECTED || mUserDisconnect) {
                return;
            }
            // An unexpected drop first releases the handle. Before the info is read, the helper
            // retries until mReconnectTimes reaches the maximum; with a maximum of 2, the third
            // drop fails. A failure posts a connection error of 0x800 | status and then state
            // 1024. A drop after the info was read clears the info and posts 1024 only.
            GlobalGatt.getInstance().closeGatt(mAddress);
            mBluetoothGatt = null;
            if (mOtaDeviceInfo == null && mReconnectTimes < mMaxReconnectTimes) {
                mReconnectTimes++;
                ZLogger.d(true, "reconnect " + mReconnectTimes + "/" + mMaxReconnectTimes);
                // The same callback object is reused, so the reconnect goes through discovery and
                // the full read chain again.
                GlobalGatt.getInstance().connect(mAddress, this);
                mBluetoothGatt = GlobalGatt.getInstance().getBluetoothGatt(mAddress);
            } else if (mOtaDeviceInfo == null) {
                notifyError(ERROR_TYPE_CONNECTION, 0x800 | status);
                notifyStateChanged(STATE_DISCONNECTED);
            } else {
                mOtaDeviceInfo = null;
                notifyStateChanged(STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // The link is left open and no state change is posted; only the error reaches the
                // callbacks.
                notifyError(ERROR_TYPE_CONNECTION, 0x800 | status);
                return;
            }
            // Each discovery gets a fresh info object and empty buffers, so a reconnect does not
            // mix in values from an earlier attempt. Silent OTA support is inferred from whether
            // the DFU service exists.
            mReadingDeviceInfo = new OtaDeviceInfo(2);
            mReadingDeviceInfo.silentOtaSupported = gatt.getService(GattDfuProfile.DFU_SERVICE) != null;
            mImageVersionValues.reset();
            mReadQueue.clear();
            BluetoothGattService otaService = gatt.getService(OtaProfile.OTA_SERVICE);
            queueRead(otaService, OtaProfile.OTA_DEVICE_INFO_CHARACTERISTIC_UUID);
            queueRead(otaService, OtaProfile.OTA_DEVICE_MAC_CHARACTERISTIC_UUID);
            queueRead(otaService, OtaProfile.OTA_PATCH_VERSION_CHARACTERISTIC_UUID);
            queueRead(otaService, OtaProfile.OTA_APP_VERSION_CHARACTERISTIC_UUID);
            queueRead(otaService, OtaProfile.OTA_PATCH_EXTENSION_VERSION_CHARACTERISTIC_UUID);
            // Probes the short UUIDs from 0xFFE0 up to 0xFFEE and stops at the first one the OTA
            // service lacks, so only a run of consecutive characteristics is queued. Without an
            // OTA service nothing is queued.
            for (int index = 0xFFE0; index < 0xFFEF && otaService != null
                    && otaService.getCharacteristic(BluetoothUuid.fromShortValue(index)) != null; index++) {
                queueRead(otaService, BluetoothUuid.fromShortValue(index));
            }
            // Queued after all OTA reads. queueRead skips a missing service or characteristic, so
            // absent ones just shorten the chain.
            queueRead(gatt.getService(GattDfuProfile.DEVICE_INFORMATION_SERVICE), GattDfuProfile.DIS_PNP_ID_CHARACTERISTIC);
            queueRead(gatt.getService(GattDfuProfile.BATTERY_SERVICE), GattDfuProfile.BATTERY_LEVEL_CHARACTERISTIC);
            readNext(gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            // A failed read, or one with no value, is dropped without stopping the chain. A
            // successful value is also kept with its short UUID as a debug entry.
            if (status == BluetoothGatt.GATT_SUCCESS && value != null) {
                applyValue(characteristic.getUuid(), value);
                mReadingDeviceInfo.addDebugCharacteristicInfo(
                        new CharacteristicInfo(shortValue(characteristic.getUuid()), value));
            }
            readNext(gatt);
        }
    };
}
