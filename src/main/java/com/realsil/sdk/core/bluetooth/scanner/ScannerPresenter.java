package com.realsil.sdk.core.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.realsil.sdk.core.logger.ZLogger;

/**
 * Runs one scan as the params describe (LE scan or classic discovery) and stops it after the
 * scan period; every device that passes the filters goes to the callback.
 */
public class ScannerPresenter {
    private final Context mContext;
    private final ScannerParams mScannerParams;
    private final ScannerCallback mScannerCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private volatile boolean mScanning;

    public ScannerPresenter(Context context, ScannerParams params, ScannerCallback callback) {
        this.mContext = context.getApplicationContext();
        this.mScannerParams = params != null ? params : new ScannerParams(ScannerParams.SCAN_MECHANISM_LE);
        this.mScannerCallback = callback;
    }

    public void init() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void scanDevice(boolean enable) {
        if (mBluetoothAdapter == null) {
            ZLogger.w(true, "BluetoothAdapter not initialized");
            return;
        }
        mHandler.removeCallbacks(mStopRunnable);
        if (enable) {
            if (mScanning) {
                stopScan();
            }
            mScanning = true;
            if (mScannerParams.getScanMechanism() == ScannerParams.SCAN_MECHANISM_CLASSIC) {
                mContext.registerReceiver(mDiscoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
                mBluetoothAdapter.startDiscovery();
            } else {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
            notifyScanState(ScannerCallback.STATE_SCANNING);
            mHandler.postDelayed(mStopRunnable, mScannerParams.getScanPeriod());
        } else if (mScanning) {
            stopScan();
        }
    }

    private void stopScan() {
        mScanning = false;
        if (mScannerParams.getScanMechanism() == ScannerParams.SCAN_MECHANISM_CLASSIC) {
            mBluetoothAdapter.cancelDiscovery();
            try {
                mContext.unregisterReceiver(mDiscoveryReceiver);
            } catch (IllegalArgumentException e) {
                ZLogger.w("receiver not registered");
            }
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        notifyScanState(ScannerCallback.STATE_IDLE);
    }

    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            scanDevice(false);
        }
    };

    private void notifyScanState(int state) {
        if (mScannerCallback != null) {
            mScannerCallback.onScanStateChanged(state);
        }
    }

    private void onDeviceFound(BluetoothDevice device, byte[] scanRecord) {
        if (!mScanning || device == null) {
            return;
        }
        String name = device.getName();
        if (!mScannerParams.isNameNullable() && TextUtils.isEmpty(name)) {
            return;
        }
        String addressFilter = mScannerParams.getAddressFilter();
        if (addressFilter != null && !addressFilter.equalsIgnoreCase(device.getAddress())) {
            return;
        }
        if (mScannerCallback != null) {
            mScannerCallback.onNewDevice(new ExtendedBluetoothDevice(device, name, scanRecord));
        }
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onDeviceFound(device, scanRecord);
        }
    };

    private final BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            onDeviceFound(device, null);
        }
    };
}
