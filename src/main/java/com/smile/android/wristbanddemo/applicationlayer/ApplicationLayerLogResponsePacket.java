/*
 * Keeps its own copy of a log response payload, so later writes to the caller's array do not
 * change it.
 */
package com.smile.android.wristbanddemo.applicationlayer;

public class ApplicationLayerLogResponsePacket {


    private byte[] mData;

    public boolean parseData(byte[] data){
        mData = new byte[data.length];
        System.arraycopy(data, 0, mData, 0, data.length);
        return true;
    }

    /**
     * Returns the internal array itself; it is null until parseData runs.
     */
    public byte[] getData() {
        return mData;
    }
}
