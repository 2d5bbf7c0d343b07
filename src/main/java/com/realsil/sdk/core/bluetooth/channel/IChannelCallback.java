package com.realsil.sdk.core.bluetooth.channel;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the events of a data channel; users override what they need.
 */
public abstract class IChannelCallback {
    /**
     * @param state 512 when connected, 0 when disconnected, 256 while connecting
     */
    public void onConnectionStateChanged(BluetoothDevice device, boolean isSupportedDevice, int state) {
    }

    public void onDataReceive(byte[] data) {
    }
}
