/*
 * Serialises a step target as the low 32 bits of the long in big-endian order; for example, 10000
 * (0x2710) becomes 00 00 27 10.
 */
package com.smile.android.wristbanddemo.applicationlayer;

public class ApplicationLayerStepPacket {
    private static final int STEP_HEADER_LENGTH = 4;
    private long mStepTarget;

    public ApplicationLayerStepPacket(long stepTarget){
        mStepTarget = stepTarget;
    }

    public byte[] getPacket(){
        byte[] data = new byte[STEP_HEADER_LENGTH];
        data[0] = (byte) ((mStepTarget >> 24) & 0xFF);
        data[1] = (byte) ((mStepTarget >> 16) & 0xFF);
        data[2] = (byte) ((mStepTarget >> 8) & 0xFF);
        data[3] = (byte) (mStepTarget & 0xFF);
        return data;
    }

}
