/*
 * Holds no-op callbacks for GATT-layer events; subclasses override only the events they handle.
 */
package com.smile.android.wristbanddemo.gattlayer;

public abstract class GattLayerCallback {
	public void onConnectionStateChange(boolean isConnected, boolean isInDfu) {}
	public void onDataReceive(byte[] dataValue) {}
	public void onDataSend(boolean isSuccess) {}
	public void onDataLengthChanged(int mtuSize) {}
	public void onNameReceive(String name) {}
}
