/*
 * Decodes a six-byte sensor reading into three signed axis values, which parseData fills and
 * toString reports. Input shorter than PACKET_LENGTH returns false and leaves the fields
 * unchanged.
 */
package com.smile.android.wristbanddemo.applicationlayer;

/**
 * Factory-test sensor reading: the X, Y and Z axes as signed 16-bit big-endian values.
 */
public class ApplicationLayerFacSensorPacket {
    public static final int PACKET_LENGTH = 6;

    private int mX;
    private int mY;
    private int mZ;

    public boolean parseData(byte[] data) {
        if (data.length < PACKET_LENGTH) return false;
        // Casting to short sign-extends the 16-bit value: bytes 0xFF 0xFE give 0xFFFE, which
        // becomes -2.
        mX = (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
        mY = (short) (((data[2] & 0xFF) << 8) | (data[3] & 0xFF));
        mZ = (short) (((data[4] & 0xFF) << 8) | (data[5] & 0xFF));
        return true;
    }

    @Override
    public String toString() {
        return "ApplicationLayerFacSensorPacket{mX=" + mX + ", mY=" + mY + ", mZ=" + mZ + '}';
    }
}
