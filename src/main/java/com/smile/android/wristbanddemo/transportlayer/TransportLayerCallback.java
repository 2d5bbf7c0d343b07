/*
 * Receives transport-layer events. Every method has an empty body, so subclasses override only
 * what they need.
 */
package com.smile.android.wristbanddemo.transportlayer;

public abstract class TransportLayerCallback {
    public void onConnectionStateChange(boolean isConnected, boolean isInDfu) {}
    public void onDataReceive(byte[] data) {}
    public void onDataSend(boolean status, byte[] data) {}
    public void onNameReceive(String name) {}
}
