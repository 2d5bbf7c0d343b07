package com.realsil.sdk.core.bluetooth.scanner;

/**
 * Receives scan results; subclasses override what they need.
 */
public abstract class ScannerCallback {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SCANNING = 1;

    public void onNewDevice(ExtendedBluetoothDevice device) {
    }

    public void onScanStateChanged(int state) {
    }
}
