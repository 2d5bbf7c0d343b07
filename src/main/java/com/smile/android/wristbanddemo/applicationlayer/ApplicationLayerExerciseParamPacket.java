/*
 * Parses a three-byte exercise parameter message into code, type and state fields, which the
 * getters read back.
 */
package com.smile.android.wristbanddemo.applicationlayer;

public class ApplicationLayerExerciseParamPacket {
    public static final int PACKET_LENGTH = 3;

    private int exerciseCode;

    private byte exerciseType;

    private byte exericseState;


    public boolean parseData(byte[] data){
        // Shorter input returns false and leaves the previous fields in place, while longer input
        // is accepted and its extra bytes are ignored.
        if(data.length<PACKET_LENGTH) return  false;

        // Masking reads the byte as unsigned, so 0xFF gives 255 rather than -1; type and state
        // stay signed bytes.
        exerciseCode =data[0] & 0x00FF;
        exerciseType =data[1];
        exericseState =data[2];
        return true;
    }

    public int getExerciseCode() {
        return exerciseCode;
    }

    public byte getExerciseType() {
        return exerciseType;
    }

    public byte getExericseState() {
        return exericseState;
    }
}
