/*
 * Holds no state: the constructor takes a camera setting byte and discards it.
 */
package com.smile.android.wristbanddemo.applicationlayer;

public class ApplicationLayerCameraPacket {

    public ApplicationLayerCameraPacket(byte cameraSetting){

    }
}
